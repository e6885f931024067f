package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/** Product categories: parents, their groups (section headers) and sub-categories. */
public class ProductClassifyBean {

    public boolean success;
    public List<ResultBean> result;

    public static class ResultBean {

        public String parentName;
        public boolean isSelect;
        public List<PcosBean> pcos;

        /**
         * A category group. Read from the server it is a header row; wrapping one of its
         * sub-categories makes a content row holding it in t.
         */
        public static class PcosBean extends SectionEntity<PcosBean.SubCategorysBean> {

            public String categoryName;
            public String eName;
            public List<SubCategorysBean> subCategorys;

            public PcosBean(SubCategorysBean t) {
                super(t);
            }

            public static class SubCategorysBean {
                public String categoryName;
                public String photoUrl;
            }
        }
    }
}
