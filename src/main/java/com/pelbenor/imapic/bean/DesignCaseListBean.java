package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Reply of the design cases grouped by month. A group is an expandable header row (item type 0)
 * whose sub items are its cases (item type 1).
 */
public class DesignCaseListBean {

    public List<DataBean> Data;

    public static class DataBean extends AbstractExpandableItem<DataBean.CaseListBean> implements MultiItemEntity {

        public String Month;
        public String Month_en;
        public List<CaseListBean> CaseList;

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        public static class CaseListBean implements MultiItemEntity {

            public int CaseId;
            public String CaseName;
            public String CaseImage;
            public String Date;
            public String ShareLink;
            /**
             * The designer's user id, as text.
             */
            public String DesingerId;
            public String Nickname;
            public String FaceImage;
            public int Age;
            public int Sex;
            /**
             * 1 collected by me, 0 not.
             */
            public int IsCollection;
            public int CollectionCount;
            public int CommentCount;
            public int ShareCount;

            @Override
            public int getItemType() {
                return 1;
            }
        }
    }
}
