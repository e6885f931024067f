/*
 * Groups picture entries under an album id; the list starts empty rather than null.
 */
package com.pelbenor.imapic.bean;

import java.util.ArrayList;

public class ZZPics {
    public String albumId;
    public ArrayList<ZZPicsBean> pics = new ArrayList<>();
}
