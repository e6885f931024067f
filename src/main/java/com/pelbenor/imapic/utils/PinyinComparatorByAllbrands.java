/*
 * Orders brand entries by the natural order of their index field, so sorting with it lists brands
 * in ascending index order.
 */
package com.pelbenor.imapic.utils;

import com.pelbenor.imapic.bean.ProductFiltrateBean;

import java.util.Comparator;

public class PinyinComparatorByAllbrands implements Comparator<ProductFiltrateBean.ResultBean.BrandsBean> {

    @Override
    public int compare(ProductFiltrateBean.ResultBean.BrandsBean brandsBean, ProductFiltrateBean.ResultBean.BrandsBean t1) {
        return brandsBean.index.compareTo(t1.index);
    }
}
