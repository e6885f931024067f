/*
 * Here success is an int, not a boolean; each Data entry holds a product's id, name and photo,
 * with the price as text.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/** Products that have 3D models. */
public class Shop3DBean {

    public int success;
    public List<DataBean> Data;

    public static class DataBean {
        public int Id;
        public String ProductName;
        public String PhotoUrl;
        public String Price;
    }
}
