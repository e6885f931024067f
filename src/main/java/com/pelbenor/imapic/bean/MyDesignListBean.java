package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * My design orders (or the ones I was invited to), grouped by status.
 */
public class MyDesignListBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    /** Status header, item type 0; its orders are added as sub-items. */
    public static class DataBean extends AbstractExpandableItem<DataBean.OrderListBean> implements MultiItemEntity {

        public String OrderStatus;
        public List<OrderListBean> OrderList;

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        /** Order row, item type 1. */
        public static class OrderListBean implements MultiItemEntity {

            public String OrderId;
            /** 1, 2 open; 3 done (has a case); 4 cancelled. */
            public int Status;
            public String StatusStr;
            public int DesignCaseId;
            public String CaseDescription;
            public String CaseImage;
            public String CreateTime;
            public String Requsert_tag;
            public String UserName;
            public int UserAge;
            public int UserSex;
            public String UserFace;
            public String DesignerName;
            public int DesignerAge;
            public int DesignerSex;
            public String DesignerFace;

            @Override
            public int getItemType() {
                return 1;
            }
        }
    }
}
