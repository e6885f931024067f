// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The picked time, reported when the picker's submit button {@code v} is tapped. */
    void onTimeSelect(Date date, View v);
}
