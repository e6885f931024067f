package com.pelbenor.imapic.bean;

import java.util.List;

/** A user's public profile: facts, head images, tags, latest board, latest work, products. */
public class UserInfoBean {

    public InfoBean info;
    public List<HeadimgsBean> headimgs;
    /** Comma-separated tag names. */
    public String tags;
    public BroadsBean broads;
    /** The latest work, in the shape of a collected design. */
    public UserWorkBean works;
    public List<ProductsBean> products;

    public static class InfoBean {
        public int Id;
        public int UserType;
        public String NickName;
        public String FaceImage;
        public String Token;
        public int Sex;
        public int Age;
        public String Birthday;
        public int CityId;
        public String CityName;
        public String Occupation;
        public int Affective;
        public String Hobby;
        public String Description;
        public int Follower;
        public int flwing;
        public int WorksNum;
        public int IsFollow;
    }

    /** A head image. The editors use ID -1 for the "add" tile and -2 for the profile image. */
    public static class HeadimgsBean {
        public int ID;
        public int Sort;
        public String FaceImage;

        public HeadimgsBean(int ID) {
            this.ID = ID;
        }

        public HeadimgsBean(int ID, int sort, String faceImage) {
            this.ID = ID;
            this.Sort = sort;
            this.FaceImage = faceImage;
        }
    }

    public static class BroadsBean {

        public int Id;
        public List<BoardPhotosBean> BoardPhotos;

        public static class BoardPhotosBean {
            public String PhotoLocalUrl;
        }
    }

    public static class ProductsBean {
        public int Id;
        public String ProductName;
        public String Price;
        public String PhotoUrl;
        public String andriodAr;
        public int isVRGoods;
    }
}
