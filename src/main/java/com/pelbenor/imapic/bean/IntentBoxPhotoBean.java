package com.pelbenor.imapic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The day, month and year lists of my renderings, handed to the picking screens as one extra.
 */
public class IntentBoxPhotoBean implements Serializable {

    public List<MyBoxPhoto> dayList;
    public List<MyBoxPhoto> monthList;
    public List<MyBoxPhoto> yearList;

    public IntentBoxPhotoBean(List<MyBoxPhoto> dayList, List<MyBoxPhoto> monthList, List<MyBoxPhoto> yearList) {
        this.dayList = dayList;
        this.monthList = monthList;
        this.yearList = yearList;
    }
}
