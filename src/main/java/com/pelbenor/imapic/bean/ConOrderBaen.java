package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of placing an order (the new order ids and the amount to pay) and of the two payment
 * requests (the Alipay order text, or the WeChat request as a JSON string).
 */
public class ConOrderBaen {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public List<Integer> orderId;
        public double amount;
        public String alipayBody;
        /**
         * A JSON string holding a WeiXinBody.
         */
        public String weiXinBody;
    }

    public static class WeiXinBody {

        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
