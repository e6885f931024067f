package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A page of a community's house types with the room-count tags to filter them.
 */
public class HouseTypeListBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public List<HouseTypeBean> houseType;
        public List<RoomListBean> roomList;

        public static class HouseTypeBean {

            public int id;
            public String typeName;
            public String size;
            public String photoUrl;
            public String videoUrl;
        }

        public static class RoomListBean {

            public int id;
            public String name;
            /** Set by the screen for the chosen tag. */
            public boolean isSelect;

            public RoomListBean() {
            }

            public RoomListBean(int id, String name, boolean isSelect) {
                this.id = id;
                this.name = name;
                this.isSelect = isSelect;
            }
        }
    }
}
