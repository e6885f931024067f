// Stand-in for CityPicker (com.zaaach.citypicker), which no registry here serves in an android.support build.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** A city was picked: its position in the list shown and the city (null when nothing was picked). */
    void onPick(int position, City data);

    /** The user asked to locate the device again. */
    void onLocate();
}
