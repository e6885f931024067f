// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves:
// picks a date and time in the columns the options name (year, month, day, hour, minute, second).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int YEARS_AROUND = 100;

    /** The time shown when the picker opens: now, then the last time submitted. */
    private final Calendar chosen = Calendar.getInstance();
    private final NumberPicker[] columns = new NumberPicker[6];
    private int firstYear;

    public TimePickerView(PickerOptions options) {
        super(options);
        chosen.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void addColumns(LinearLayout row) {
        // Years run from 100 before to 100 after the chosen year, so opening in year Y offers
        // Y-100 to Y+100, 201 entries. Android-PickerView's default range is years 1900 to 2100.
        firstYear = chosen.get(Calendar.YEAR) - YEARS_AROUND;
        for (int i = 0; i < 6; i++) {
            columns[i] = null;
            if (i >= options.type.length || !options.type[i]) continue;
            columns[i] = addColumn(row, range(i), indexOf(i, chosen.get(FIELDS[i])), options.labels[i]);
        }
        NumberPicker.OnValueChangeListener refreshDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (columns[2] == null) return;
                Calendar month = current();
                month.set(Calendar.DAY_OF_MONTH, 1);
                String[] days = numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
                setValues(columns[2], days, columns[2].getValue());
            }
        };
        if (columns[0] != null) columns[0].setOnValueChangedListener(refreshDays);
        if (columns[1] != null) columns[1].setOnValueChangedListener(refreshDays);
    }

    private String[] range(int column) {
        switch (column) {
            case 0:
                return numbers(firstYear, firstYear + 2 * YEARS_AROUND);
            case 1:
                return numbers(1, 12);
            case 2:
                return numbers(1, chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
            case 3:
                return numbers(0, 23);
            default:
                return numbers(0, 59);
        }
    }

    /** The column index of a Calendar field value. */
    private int indexOf(int column, int value) {
        switch (column) {
            case 0:
                return value - firstYear;
            case 2:
                return value - 1;
            default:
                return value;
        }
    }

    private static String[] numbers(int from, int to) {
        String[] out = new String[to - from + 1];
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(from + i);
        return out;
    }

    /** The time the columns show; fields without a column keep the chosen time's value. */
    private Calendar current() {
        Calendar c = (Calendar) chosen.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (columns[i] == null || i == 2) continue;
            int index = columns[i].getValue();
            c.set(FIELDS[i], i == 0 ? firstYear + index : index);
        }
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = columns[2] != null ? columns[2].getValue() + 1 : chosen.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
        return c;
    }

    @Override
    protected void onSubmit(View submit) {
        chosen.setTime(current().getTime());
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(chosen.getTime(), submit);
    }
}
