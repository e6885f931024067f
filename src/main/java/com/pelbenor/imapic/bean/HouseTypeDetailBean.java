/*
 * Carries the 3D house-type reply: success and msg around a result that holds layout pictures,
 * each an id and a photo URL, and design cases. Each case row brings its image and size, a case
 * URL, the author, community and house details, a description, counts with my like and collect
 * flags, and a list of top comments. The case and its comments are Parcelable, so writing a case
 * writes its comments with it; the layouts are neither Parcelable nor Serializable.
 */
package com.pelbenor.imapic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A house type in 3D: its layouts and the design cases made for it.
 */
public class HouseTypeDetailBean {

    public boolean success;
    public String msg;
    public ResultBean result;

    public static class ResultBean {

        public List<HouseLayoutsBean> houseLayouts;
        public List<CaseListInfosBean> caseListInfos;

        public static class HouseLayoutsBean {

            public int id;
            public String photoUrl;
        }

        /**
         * A design case; passed between screens as the Parcelable extra "plan".
         */
        public static class CaseListInfosBean implements Parcelable {

            public int caseId;
            public String caseName;
            public String image;
            public int width;
            public int height;
            public String andriodCaseUrl;
            public int userId;
            public String nickname;
            public String avatar;
            public String createDate;
            public String communityName;
            public String houseInfo;
            public String buildArea;
            public String description;
            public int fabulousCount;
            public int collectionCount;
            public int commentCount;
            public int isFabulous;
            public int isCollect;
            /**
             * Written inside the case's own parcel as a typed list and rebuilt through
             * CommentTop3Bean.CREATOR, so a case moved between screens keeps its comments.
             */
            public List<CommentTop3Bean> commentTop3;

            public CaseListInfosBean() {
            }

            /**
             * Reads the 20 fields in the exact order writeToParcel writes them, ints and strings
             * interleaved (caseId, caseName, image, width, height, andriodCaseUrl, ...), so
             * adding, removing or moving a field on only one side shifts every later read onto the
             * wrong bytes.
             */
            protected CaseListInfosBean(Parcel in) {
                caseId = in.readInt();
                caseName = in.readString();
                image = in.readString();
                width = in.readInt();
                height = in.readInt();
                andriodCaseUrl = in.readString();
                userId = in.readInt();
                nickname = in.readString();
                avatar = in.readString();
                createDate = in.readString();
                communityName = in.readString();
                houseInfo = in.readString();
                buildArea = in.readString();
                description = in.readString();
                fabulousCount = in.readInt();
                collectionCount = in.readInt();
                commentCount = in.readInt();
                isFabulous = in.readInt();
                isCollect = in.readInt();
                // A list written as null is read back as null, not as an empty list; a list of two
                // comments comes back as a new ArrayList of two.
                commentTop3 = in.createTypedArrayList(CommentTop3Bean.CREATOR);
            }

            /**
             * Writes the fields in the order the Parcel constructor reads them, with commentTop3
             * last.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(caseId);
                dest.writeString(caseName);
                dest.writeString(image);
                dest.writeInt(width);
                dest.writeInt(height);
                dest.writeString(andriodCaseUrl);
                dest.writeInt(userId);
                dest.writeString(nickname);
                dest.writeString(avatar);
                dest.writeString(createDate);
                dest.writeString(communityName);
                dest.writeString(houseInfo);
                dest.writeString(buildArea);
                dest.writeString(description);
                dest.writeInt(fabulousCount);
                dest.writeInt(collectionCount);
                dest.writeInt(commentCount);
                dest.writeInt(isFabulous);
                dest.writeInt(isCollect);
                dest.writeTypedList(commentTop3);
            }

            /**
             * Returns 0 because no field is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android looks this public static final field up by name when the "plan" extra is
             * read back; newArray gives a typed array of the requested size.
             */
            public static final Creator<CaseListInfosBean> CREATOR = new Creator<CaseListInfosBean>() {
                @Override
                public CaseListInfosBean createFromParcel(Parcel in) {
                    return new CaseListInfosBean(in);
                }

                @Override
                public CaseListInfosBean[] newArray(int size) {
                    return new CaseListInfosBean[size];
                }
            };

            /**
             * A comment row of three strings, which go to a Parcel in the order nickName,
             * faceImage, content.
             */
            public static class CommentTop3Bean implements Parcelable {

                public String nickName;
                public String faceImage;
                public String content;

                public CommentTop3Bean() {
                }

                /**
                 * Reads the strings in the same order writeToParcel writes them; swapping two
                 * reads would put a name where the content belongs.
                 */
                protected CommentTop3Bean(Parcel in) {
                    nickName = in.readString();
                    faceImage = in.readString();
                    content = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(nickName);
                    dest.writeString(faceImage);
                    dest.writeString(content);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Used by the case's Parcel constructor, through createTypedArrayList, to rebuild
                 * each comment.
                 */
                public static final Creator<CommentTop3Bean> CREATOR = new Creator<CommentTop3Bean>() {
                    @Override
                    public CommentTop3Bean createFromParcel(Parcel in) {
                        return new CommentTop3Bean(in);
                    }

                    @Override
                    public CommentTop3Bean[] newArray(int size) {
                        return new CommentTop3Bean[size];
                    }
                };
            }
        }
    }
}
