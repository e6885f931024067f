package com.pelbenor.imapic.bean;

/**
 * Reply of registering and of the user name check: the new user's id, or whether the name
 * exists.
 */
public class CommonHttpBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public static class ResultBean {

        public int id;
        public boolean isExist;

        public int getId() {
            return id;
        }

        public boolean isIsExist() {
            return isExist;
        }
    }
}
