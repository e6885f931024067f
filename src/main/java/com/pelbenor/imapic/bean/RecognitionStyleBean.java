package com.pelbenor.imapic.bean;

import java.util.List;

/** Style photos to choose from on the recognition screen. */
public class RecognitionStyleBean {

    public int Code;
    public String Message;
    public List<DataBean> Data;

    public static class DataBean {
        public int PhotoId;
        public String Color;
        public String Image;
        public int Width;
        public int Height;
    }
}
