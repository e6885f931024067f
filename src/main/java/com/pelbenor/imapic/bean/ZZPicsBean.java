/*
 * Holds one picture entry: its id, case id, house-type id and image text, all set through the
 * constructor.
 */
package com.pelbenor.imapic.bean;

public class ZZPicsBean {
    public int Id;
    public int CaseID;
    public int HouseTypeID;
    public String Image;

    public ZZPicsBean(int id, int caseID, int houseTypeID, String image) {
        Id = id;
        CaseID = caseID;
        HouseTypeID = houseTypeID;
        Image = image;
    }
}
