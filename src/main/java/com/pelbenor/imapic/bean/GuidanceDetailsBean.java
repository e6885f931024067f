/*
 * Holds the reply for one strategy case page: Code and Message around a DataBean. The DataBean
 * carries the case image, links, counts and flags, the designer, a run of Strategy text fields,
 * the guide parts with their sized images, four attribute numbers, products, install remarks and a
 * group-buying block. The group-buying block nests the offered products, the programme and the
 * current group. Of all the types here only GroupBuyProductBean can be written to a Parcel, so it
 * is the one part that can travel as a Parcelable.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a renovation guide (strategy case): author, guide parts, products and group buying.
 */
public class GuidanceDetailsBean {

    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {

        public int caseId;
        public String CaseName;
        public String CaseDescription;
        public String CaseImage;
        public int ImageWidth;
        public int ImageHeight;
        public String Link;
        public String PanoramaImgUrl;
        public String ShareLink;
        public int ShareCount;
        public int CommentCount;
        public int CollectionCount;
        public int IsCollection;
        public int DesingerId;
        public String DesignerName;
        public String DesignerFace;
        public int IsFollow;
        public String StrategyTip;
        public String StrategySpace;
        public String StrategySize;
        public String StrategyStyle;
        public String StrategyBudget;
        public String StrategyJob;
        public String StrategyAge;
        public String StrategyDistrict;
        public String StrategyIntroduce;
        /**
         * Guide sections in list order, each with a name, a text and its own list of images with
         * their pixel sizes.
         */
        public List<PartsBean> Parts;
        public CaseAttributeBean CaseAttribute;
        /** Price of the whole-house custom work; 0 when there is none. */
        public double CustomQuote;
        public ProductsBean products;
        /**
         * Three parts: the products on offer, the programme with its name and discount, and the
         * current group with its code, amounts, member count, begin and end times, my join flag
         * and my order state.
         */
        public GroupbuyingInfoBean GroupbuyingInfo;
        public List<InstallRemarkBean> installRemark;

        /** Same shape as a work's product list, so the work adapters show it. */
        public static class ProductsBean extends WorkDetailsBean.DataBean.ProductsBean {
        }
    }

    public static class PartsBean {

        public String PartName;
        public String Description;
        public List<ImagePartsBean> ImageParts;
    }

    public static class ImagePartsBean {

        public String Url;
        public int Width;
        public int Height;
    }

    public static class CaseAttributeBean {

        public int HouseTypeAttribute;
        public int ColorAttribute;
        public int FunctionAttribute;
        public int BudgetAttribute;
    }

    public static class GroupbuyingInfoBean {

        public List<GroupBuyProductBean> productlist;
        public GroupbuyingProgrammeBean GroupbuyingProgramme;
        public CurrentGroupbuyingBean CurrentGroupbuying;
    }

    public static class GroupbuyingProgrammeBean {

        public String ProgrammeName;
        public double GBDiscount;
    }

    public static class CurrentGroupbuyingBean {

        public String code;
        public double orginAmount;
        public double discountAmount;
        public int CurGroupBuyNum;
        public String BeginTime;
        public String EndTime;
        public boolean isJoinGroupbuying;
        /** 0 unpaid, 1 paid. */
        public int orderStatu;
    }

    /**
     * A product of the group buying. The cart screen reads the list as parcelables; the list
     * travels in the Intent as a Serializable ArrayList, so it is both.
     */
    public static class GroupBuyProductBean implements Parcelable, Serializable {

        public int Id;
        public int BrandId;
        public String ProductName;
        public String PhotoUrl;
        public String ParaIds;
        public String ParaNames;
        public double Price;
        public double Amount;
        public int Qty;

        public GroupBuyProductBean() {
        }

        /**
         * Reads the nine fields back in exactly the order writeToParcel writes them: Id, BrandId,
         * the four strings, Price, Amount, then Qty. Adding, removing or moving a field on only
         * one side shifts every later read onto the wrong bytes.
         */
        protected GroupBuyProductBean(Parcel in) {
            Id = in.readInt();
            BrandId = in.readInt();
            ProductName = in.readString();
            PhotoUrl = in.readString();
            ParaIds = in.readString();
            ParaNames = in.readString();
            Price = in.readDouble();
            Amount = in.readDouble();
            Qty = in.readInt();
        }

        /**
         * Writes in the order the Parcel constructor reads; any change here must be made there at
         * the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(Id);
            dest.writeInt(BrandId);
            dest.writeString(ProductName);
            dest.writeString(PhotoUrl);
            dest.writeString(ParaIds);
            dest.writeString(ParaNames);
            dest.writeDouble(Price);
            dest.writeDouble(Amount);
            dest.writeInt(Qty);
        }

        /**
         * Returns 0 because no field is a file descriptor, the one content kind this flag reports.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks this public static final field up by the name CREATOR to unparcel the
         * items; newArray gives a typed array of the requested size.
         */
        public static final Creator<GroupBuyProductBean> CREATOR = new Creator<GroupBuyProductBean>() {
            @Override
            public GroupBuyProductBean createFromParcel(Parcel in) {
                return new GroupBuyProductBean(in);
            }

            @Override
            public GroupBuyProductBean[] newArray(int size) {
                return new GroupBuyProductBean[size];
            }
        };
    }

    /** Same shape as a work's install remark. */
    public static class InstallRemarkBean extends WorkDetailsBean.InstallRemarkBean {
    }
}
