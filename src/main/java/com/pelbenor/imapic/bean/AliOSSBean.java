package com.pelbenor.imapic.bean;

/**
 * Reply of the upload token request: the temporary credentials for the OSS client.
 */
public class AliOSSBean {

    public boolean success;
    public ResultBean result;

    public static class ResultBean {

        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
    }
}
