/*
 * Holds the reply for one case detail view: a status code and message around a DataBean with the
 * case, its user and designer, a priced product list and install remarks. The product part forms a
 * two-level expandable list, with category rows at level 0 and type 0 and product rows at level 1
 * and type 1, so one adapter can tell headers from children by either value. Fields are public,
 * and the nested beans hold no logic beyond those fixed values.
 */
package com.pelbenor.imapic.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class WorkDetailsBean {

    public int Code;
    public String Message;
    public DataBean Data;
    public Object NewData;
    public int success;

    public static class DataBean {

        public String Link;
        public String Requsert_tag;
        public String ShareLink;
        public int ShareCount;
        public String CaseDescription;
        public String UserName;
        public String UserTags;
        public int UserAge;
        public int UserSex;
        public String UserFace;
        public int CommentCount;
        public int IsCollection;
        public int CollectionCount;
        public int DesingerId;
        public int IsFollow;
        public String DesignerName;
        public int DesignerSex;
        public int DesignerAge;
        public String DesignerFace;
        public String CaseImage;
        public int caseId;
        /**
         * Groups the case's products by category, together with their total price.
         */
        public ProductsBean products;
        /**
         * Its element type is declared on the outer class, not inside DataBean, but Java lets
         * DataBean name it directly as a sibling member.
         */
        public List<InstallRemarkBean> installRemark;

        public static class ProductsBean {

            public double PriceCount;
            public List<ProductListBean> ProductList;

            /**
             * Category header row; pros is an ordinary field, separate from the sub-item list that
             * the expandable base class keeps.
             */
            public static class ProductListBean extends AbstractExpandableItem<ProductListBean.ProsBean> implements MultiItemEntity {

                /**
                 * Type 0 marks a category row and ProsBean returns 1, so an adapter can map each
                 * value to its own layout.
                 */
                @Override
                public int getItemType() {
                    return 0;
                }

                public int CategoryId;
                public String CategoryAmount;
                public String CategoryName;
                public List<ProsBean> pros;

                /**
                 * Level 0 is the top of the expansion tree; product rows sit one level below.
                 */
                @Override
                public int getLevel() {
                    return 0;
                }

                /**
                 * One product row; being expandable itself, it could carry further child rows of
                 * any multi-item type.
                 */
                public static class ProsBean extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity{

                    public int Id;
                    public double Price;
                    public double Discount;
                    public String ProductName;
                    public String PhotoUrl;
                    public String ParaIds;
                    public String ParaImg;
                    public double Amount;
                    public int Ctype;
                    public int BrandId;
                    public int ParentId;
                    public double Size;
                    public String ParaNames;
                    public double ParaPrice;
                    public int Qty;
                    public String CategoryName;
                    public int dw;
                    public String DiscountStr;
                    public double DiscountPrice;
                    public double SizePrice;
                    public boolean IsCollection;
                    public String zhonggaoduan;// 中高端
                    public String gaoduan;// 高端
                    public String zhongduan;// 中端
                    public String zhongdiduan;// 中低端
                    public String diduan;// 低端

                    @Override
                    public int getLevel() {
                        return 1;
                    }

                    @Override
                    public int getItemType() {
                        return 1;
                    }
                }
            }
        }
    }

    public static class InstallRemarkBean {

        public int Id;
        public int PropertyId;
        public String Title;
        public String Remark;
        public String ImgUrl;
        public int ImageWidth;
        public int ImageHeight;
        public String InsertTime;
        public int SortNum;
    }
}
