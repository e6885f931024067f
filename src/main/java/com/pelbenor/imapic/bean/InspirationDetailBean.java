/*
 * Models the reply for one inspiration photo: success and msg around a ResultBean with the photo's
 * URLs and pixel size, its author and follow state, counts, a lastBoardId, lastNickName and
 * lastFaceImage trio, tagged products and board photos. ResultBean, ProductsBean, BoardPhotosBean
 * and AbortTagsBean are all Parcelable and nest. Writing a ResultBean writes its products and
 * photos, and each photo writes its tags, so the whole tree fits in one extra. Reading it back
 * goes through each type's CREATOR in turn.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Detail of an inspiration photo: author, tagged products and the boards that saved it. Its
 * nested photo, product and tag rows are the shapes every inspiration list reads.
 */
public class InspirationDetailBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    /** The photo; passed to the region screen as the Parcelable extra "inspirationDetailBean". */
    public static class ResultBean implements Parcelable {

        public int id;
        public String photoName;
        public String description;
        public String photoLocalUrl;
        public String photo3DUrl;
        public String andriodCaseUrl;
        public int width;
        public int height;
        /** 1 when the photo has tappable areas. */
        public int isHotArea;
        public int userId;
        public String createdName;
        public String createdFaceImage;
        public String createdDate;
        public int sex;
        public int age;
        public int isFollow;
        public int commentCount;
        public int savedCount;
        public int sharedCount;
        public int lastBoardId;
        public String lastNickName;
        public String lastFaceImage;
        /**
         * Written and read as a typed list through ProductsBean.CREATOR; a null list stays null
         * across the Parcel.
         */
        public List<ProductsBean> products;
        /**
         * Parcelled the same way through BoardPhotosBean.CREATOR; InspirationAboutBean's photo
         * list uses this same row type.
         */
        public List<BoardPhotosBean> boardPhotos;

        public ResultBean() {
        }

        /**
         * Reads the 24 fields back in the order writeToParcel writes them, ending with the
         * products list and then the board-photo list. A field added to only one side shifts every
         * later read onto the wrong bytes.
         */
        protected ResultBean(Parcel in) {
            id = in.readInt();
            photoName = in.readString();
            description = in.readString();
            photoLocalUrl = in.readString();
            photo3DUrl = in.readString();
            andriodCaseUrl = in.readString();
            width = in.readInt();
            height = in.readInt();
            isHotArea = in.readInt();
            userId = in.readInt();
            createdName = in.readString();
            createdFaceImage = in.readString();
            createdDate = in.readString();
            sex = in.readInt();
            age = in.readInt();
            isFollow = in.readInt();
            commentCount = in.readInt();
            savedCount = in.readInt();
            sharedCount = in.readInt();
            lastBoardId = in.readInt();
            lastNickName = in.readString();
            lastFaceImage = in.readString();
            products = in.createTypedArrayList(ProductsBean.CREATOR);
            boardPhotos = in.createTypedArrayList(BoardPhotosBean.CREATOR);
        }

        /**
         * Writes the photo's own fields, then its products, then its board photos. Each nested row
         * writes itself, and a board photo also writes its tags, so one call flattens the whole
         * tree.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(photoName);
            dest.writeString(description);
            dest.writeString(photoLocalUrl);
            dest.writeString(photo3DUrl);
            dest.writeString(andriodCaseUrl);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(isHotArea);
            dest.writeInt(userId);
            dest.writeString(createdName);
            dest.writeString(createdFaceImage);
            dest.writeString(createdDate);
            dest.writeInt(sex);
            dest.writeInt(age);
            dest.writeInt(isFollow);
            dest.writeInt(commentCount);
            dest.writeInt(savedCount);
            dest.writeInt(sharedCount);
            dest.writeInt(lastBoardId);
            dest.writeString(lastNickName);
            dest.writeString(lastFaceImage);
            dest.writeTypedList(products);
            dest.writeTypedList(boardPhotos);
        }

        /**
         * Returns 0 because no field is a file descriptor; the nested types return 0 for the same
         * reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks this public static final field up by name when the region screen takes the
         * extra back out; newArray gives a typed array of the requested size.
         */
        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        /** A product tagged on the photo at (x, y) in photo pixels. */
        public static class ProductsBean implements Parcelable {

            public int id;
            public String productName;
            public String photoUrl;
            public String categoryName;
            public String brandName;
            public double price;
            public boolean isCollect;
            public float x;
            public float y;

            public ProductsBean() {
            }

            /**
             * Reads the nine fields in the order written: id, the four strings, price as a double,
             * the collect byte, then x and y as floats.
             */
            protected ProductsBean(Parcel in) {
                id = in.readInt();
                productName = in.readString();
                photoUrl = in.readString();
                categoryName = in.readString();
                brandName = in.readString();
                price = in.readDouble();
                isCollect = in.readByte() != 0;
                x = in.readFloat();
                y = in.readFloat();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(productName);
                dest.writeString(photoUrl);
                dest.writeString(categoryName);
                dest.writeString(brandName);
                dest.writeDouble(price);
                // The boolean travels as one byte: true is written as 1 and false as 0, and the
                // constructor reads any nonzero byte back as true.
                dest.writeByte((byte) (isCollect ? 1 : 0));
                dest.writeFloat(x);
                dest.writeFloat(y);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ProductsBean> CREATOR = new Creator<ProductsBean>() {
                @Override
                public ProductsBean createFromParcel(Parcel in) {
                    return new ProductsBean(in);
                }

                @Override
                public ProductsBean[] newArray(int size) {
                    return new ProductsBean[size];
                }
            };
        }

        /** A photo in a grid of inspiration photos. */
        public static class BoardPhotosBean implements Parcelable {

            public int id;
            public String photoLocalUrl;
            public int width;
            public int height;
            public String brandLogo;
            public int createdBy;
            public String createdName;
            public String createdFaceImage;
            public int sex;
            public int age;
            /**
             * Written inside the photo's parcel as a typed list and rebuilt through
             * AbortTagsBean.CREATOR.
             */
            public List<AbortTagsBean> tags;
            /** Next page of related photos to insert under this one; the app's own counter. */
            public int pageIndex = 1;

            /**
             * Leaves pageIndex at its default of 1, so a row made without a Parcel starts its
             * counter at page 1.
             */
            public BoardPhotosBean() {
            }

            /**
             * Reads the tags before pageIndex, as they are written, and overwrites the default 1
             * with the sent value. A photo parcelled with pageIndex 3 therefore comes back with 3,
             * not 1.
             */
            protected BoardPhotosBean(Parcel in) {
                id = in.readInt();
                photoLocalUrl = in.readString();
                width = in.readInt();
                height = in.readInt();
                brandLogo = in.readString();
                createdBy = in.readInt();
                createdName = in.readString();
                createdFaceImage = in.readString();
                sex = in.readInt();
                age = in.readInt();
                tags = in.createTypedArrayList(AbortTagsBean.CREATOR);
                pageIndex = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(photoLocalUrl);
                dest.writeInt(width);
                dest.writeInt(height);
                dest.writeString(brandLogo);
                dest.writeInt(createdBy);
                dest.writeString(createdName);
                dest.writeString(createdFaceImage);
                dest.writeInt(sex);
                dest.writeInt(age);
                dest.writeTypedList(tags);
                // Written last because the constructor reads it last; the counter survives a trip
                // between screens only because it is parcelled.
                dest.writeInt(pageIndex);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by ResultBean's Parcel constructor, through createTypedArrayList, to rebuild
             * each board photo.
             */
            public static final Creator<BoardPhotosBean> CREATOR = new Creator<BoardPhotosBean>() {
                @Override
                public BoardPhotosBean createFromParcel(Parcel in) {
                    return new BoardPhotosBean(in);
                }

                @Override
                public BoardPhotosBean[] newArray(int size) {
                    return new BoardPhotosBean[size];
                }
            };
        }

        /** A tag of a photo; tagType 0 marks the tags shown as filter chips. */
        public static class AbortTagsBean implements Parcelable {

            public int id;
            public String tagName;
            public int tagType;

            public AbortTagsBean() {
            }

            /**
             * Reads id, tagName and tagType in the order writeToParcel writes them.
             */
            protected AbortTagsBean(Parcel in) {
                id = in.readInt();
                tagName = in.readString();
                tagType = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(tagName);
                dest.writeInt(tagType);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Rebuilds each tag when a BoardPhotosBean is read back from a Parcel.
             */
            public static final Creator<AbortTagsBean> CREATOR = new Creator<AbortTagsBean>() {
                @Override
                public AbortTagsBean createFromParcel(Parcel in) {
                    return new AbortTagsBean(in);
                }

                @Override
                public AbortTagsBean[] newArray(int size) {
                    return new AbortTagsBean[size];
                }
            };
        }
    }
}
