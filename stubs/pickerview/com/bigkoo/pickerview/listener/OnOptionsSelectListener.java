// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The picked index in each of the (up to) three columns, reported when submit button {@code v} is tapped. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
