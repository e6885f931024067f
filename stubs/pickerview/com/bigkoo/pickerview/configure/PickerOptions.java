// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves:
// the settings a builder collects for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public String submitText = "确定";
    public String cancelText = "取消";
    public int submitColor = Color.BLUE;
    public int dividerColor = Color.LTGRAY;
    public int textColorCenter = Color.BLACK;
    /** Time columns shown: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    /** Text after each time column (null: none). */
    public String[] labels = new String[6];
    /** Where the picker is placed; null shows it in a dialog. */
    public ViewGroup decorView;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
