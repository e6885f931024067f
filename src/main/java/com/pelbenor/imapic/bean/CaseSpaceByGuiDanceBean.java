package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the guide spaces, each with its layouts.
 */
public class CaseSpaceByGuiDanceBean {

    public List<DataBean> Data;

    public static class DataBean {

        public String SpaceName;
        public List<SpaceLayoutsBean> SpaceLayouts;

        public static class SpaceLayoutsBean {

            public int Id;
            /**
             * The space this layout belongs to.
             */
            public int ParentId;
            public String ImageUrl;
        }
    }
}
