package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * Boards I follow, or boards following mine.
 */
public class MyFollowBoardBean {

    public boolean success;
    public String msg;
    public List<ResultBean> result;

    public static class ResultBean {

        public int id;
        public String boardName;
        public String nickName;
        /** Comma-separated photo URLs. */
        public String photos;
        public boolean isFollowing;
    }
}
