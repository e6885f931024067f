/*
 * Holds a board's detail reply. Its ResultBean writes its scalar fields to a Parcel in one fixed
 * order, and the Parcel constructor reads them back in that same order. A field added to one of
 * the two methods must be added to the other at the same position.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of a board's detail. ResultBean is also the row of my board lists and goes to the board
 * edit screen as a Parcelable extra.
 */
public class BoardDetailsBean {

    public ResultBean result;

    public static class ResultBean implements Parcelable {

        public int id;
        public int userId;
        public int userType;
        public String faceImage;
        public String boardName;
        public String description;
        public String imageLocalUrl;
        public String categoryName;
        public String modifiedDate;
        public boolean isOpened;
        public int photoCount;
        /**
         * After a trip through a Parcel, both photo lists come back null, so the receiving side
         * has to check them before iterating.
         */
        public List<BoardPhotosBean> boardPhotos;
        public List<InspirationDetailBean.ResultBean.BoardPhotosBean> photos;

        public ResultBean() {
        }

        /**
         * Only the board's own fields are parcelled; the photo lists stay behind, as the screen
         * that receives a board edits those fields alone.
         */
        protected ResultBean(Parcel in) {
            // The reads follow writeToParcel field by field; one read out of place shifts every
            // value after it.
            id = in.readInt();
            userId = in.readInt();
            userType = in.readInt();
            faceImage = in.readString();
            boardName = in.readString();
            description = in.readString();
            imageLocalUrl = in.readString();
            categoryName = in.readString();
            modifiedDate = in.readString();
            // The flag travels as a single byte written as 1 or 0; any nonzero byte reads back as
            // true.
            isOpened = in.readByte() != 0;
            photoCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(userId);
            dest.writeInt(userType);
            dest.writeString(faceImage);
            dest.writeString(boardName);
            dest.writeString(description);
            dest.writeString(imageLocalUrl);
            dest.writeString(categoryName);
            dest.writeString(modifiedDate);
            dest.writeByte((byte) (isOpened ? 1 : 0));
            dest.writeInt(photoCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks this static field up by name to rebuild the bean; newArray only allocates
         * an empty typed array of the given size.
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

        public static class BoardPhotosBean {

            public String photoLocalUrl;
        }
    }
}
