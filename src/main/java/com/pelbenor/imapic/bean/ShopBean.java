package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/** Store home page: banners and videos, category icons, sections, recommended cases, buy lists. */
public class ShopBean {

    public int success;
    public DataBean Data;

    public static class DataBean {
        public List<VideoBean> video;
        public List<BannerBean> banner;
        public List<CategoryBean> category;
        public List<LsBean> ls;
        public List<CaseListBean> caselist;
        public List<BuyListBean> buyList;
    }

    public static class VideoBean {
        public String apkLink;
        public String indexPic;
    }

    /**
     * A banner page. jumpPage picks the screen a tap opens; -1 marks a video wrapped as a banner,
     * with the video link in indexPic and its cover in coverPic.
     */
    public static class BannerBean implements Serializable {
        public int id;
        public int jumpPage;
        public String indexPic;
        public String coverPic;
        public int shipinCategories;
        public String productId;
    }

    public static class CategoryBean {
        public String parentName;
        public String icon;
    }

    /** A store section; the section adapter shows every section with view type 0. */
    public static class LsBean implements MultiItemEntity {
        public String name;
        public List<ListBean> list;

        @Override
        public int getItemType() {
            return 0;
        }
    }

    public static class ListBean {
        public int Id;
        public String ProductId;
        public String Title;
        public String SubTitle;
        public String IndexPic;
        public String Price;
    }

    public static class CaseListBean {
        public String CaseId;
        public String Title;
        public String IndexPic;
        public List<IsProductBean> lstProduct;
    }

    public static class IsProductBean {
        public String ProductId;
        public String ProductName;
        public String PhotoUrl;
        public String Price;
    }

    /** A buy list; currentIndex is the child category shown, kept on the device. */
    public static class BuyListBean {
        public String parentName;
        public String image;
        public List<CategorylstBean> categorylst;
        public int currentIndex;
    }

    public static class CategorylstBean {
        public String childCategory;
        public List<ListTBean> list;
    }

    public static class ListTBean {
        public String ProductId;
        public String ProductName;
        public String PhotoUrl;
        public String Price;
    }
}
