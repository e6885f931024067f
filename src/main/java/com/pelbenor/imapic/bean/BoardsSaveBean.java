package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Reply of the boards that saved a photo, or of a user's boards.
 */
public class BoardsSaveBean {

    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public int userId;
        public String nickName;
        public String faceImage;
        public String boardName;
        public String createdDate;
        public int photoCount;
        public boolean isFollow;
        public List<BoardPhotosBean> boardPhotos;

        public static class BoardPhotosBean {

            public String photoLocalUrl;
        }
    }
}
