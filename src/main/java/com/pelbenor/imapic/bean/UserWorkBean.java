package com.pelbenor.imapic.bean;

/** A design (case) with its author, as in the collected-design lists (bare JSON arrays). */
public class UserWorkBean {

    public int CaseId;
    public String CaseName;
    public String Image;
    public int ImageWidth;
    public int ImageHeight;
    public String ShareLink;
    public String CreateDate;
    public String Avatar;
    public String NickName;
    public int Sex;
    public int Age;
    public int CommentCount;
    public int CollectionCount;
    public int FabulousCount;
    public int IsCollection;
}
