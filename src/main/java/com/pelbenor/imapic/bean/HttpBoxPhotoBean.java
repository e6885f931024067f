package com.pelbenor.imapic.bean;

import java.io.Serializable;

/**
 * Holder of PicsBean, a rendered picture of my box cases, as the album and timeline lists read it.
 */
public class HttpBoxPhotoBean {

    public static class DataBean {

        /** One rendering; passed to the photo screens as the Serializable extra "boxPhoto". */
        public static class PicsBean implements Serializable {

            /** -1 for an entry the app adds itself (the 720 sample or a rendering-count row). */
            public int Id;
            public int CaseID;
            public int HouseTypeID;
            public String Image;
            public String Url;
            public String NewPelbenor;
            public String ClearName;
            public String Createdate;
            /** Kind of the rendering-count row: 1 or 2. */
            public int type;
            /** Renderings still waiting, on a rendering-count row. */
            public int count;
            /** Set by the screens for a picked picture; not part of the response. */
            public boolean isSelect;
        }
    }
}
