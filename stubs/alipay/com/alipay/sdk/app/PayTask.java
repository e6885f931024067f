// Stand-in for the Alipay SDK's PayTask (not served here). No payment is made: payV2 answers at once as if the
// user had left the Alipay flow without paying (resultStatus 6001), unless a test's own call to
// StandInPayment.setPaid(true) made the next answers paid (9000). A blank order fails (4000).
package com.alipay.sdk.app;

import android.app.Activity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final Pattern TRADE_NO = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern AMOUNT = Pattern.compile("\"total_amount\"\\s*:\\s*\"?([0-9.]+)");

    public PayTask(Activity activity) {
    }

    /** The outcome under the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> outcome = new HashMap<>();
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            outcome.put("resultStatus", "4000");
            outcome.put("result", "");
            outcome.put("memo", "订单支付失败");
        } else if (StandInPayment.isPaid()) {
            String order = decoded(orderInfo);
            outcome.put("resultStatus", "9000");
            outcome.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                    + found(TRADE_NO, order) + "\",\"total_amount\":\"" + found(AMOUNT, order) + "\"}}");
            outcome.put("memo", "");
        } else {
            outcome.put("resultStatus", "6001");
            outcome.put("result", "");
            outcome.put("memo", "用户中途取消");
        }
        return outcome;
    }

    private static String decoded(String orderInfo) {
        try {
            return URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return orderInfo;
        }
    }

    private static String found(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
