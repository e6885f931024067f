package com.pelbenor.imapic.bean;

import java.util.List;

/** One product line of an order sent to the server. Parameter holds specification value ids. */
public class SubmitOrderProductBean {

    public int ProductId;
    public int Number;
    public List<Integer> Parameter;
    public double Price;
    public String ProductImage;
    public String ProductName;
    public String BrandId;
    public String BrandName;
}
