// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves:
// picks one item in each of up to three linked columns (the second column lists the items under the first
// column's choice, the third those under the second's).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private volatile List<? extends T> options1 = Collections.emptyList();
    private volatile List<? extends List<? extends T>> options2;
    private volatile List<? extends List<? extends List<? extends T>>> options3;
    private final int[] chosen = new int[3];
    private NumberPicker column1;
    private NumberPicker column2;
    private NumberPicker column3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** The columns' items; the picker may be given them from any thread, before it is shown. */
    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
        chosen[0] = chosen[1] = chosen[2] = 0;
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            Object item = items.get(i);
            out[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return out;
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private List<?> second(int i1) {
        return at(options2, i1);
    }

    private List<?> third(int i1, int i2) {
        List<? extends List<? extends T>> thirds = at(options3, i1);
        return at(thirds, i2);
    }

    @Override
    protected void addColumns(LinearLayout row) {
        column1 = addColumn(row, texts(options1), chosen[0], null);
        column2 = options2 == null ? null : addColumn(row, texts(second(chosen[0])), chosen[1], null);
        column3 = options3 == null ? null : addColumn(row, texts(third(chosen[0], chosen[1])), chosen[2], null);
        column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the first column here sends the second and third back to their first
                // item. Android-PickerView by default keeps the second column's index and caps it
                // at the new last item.
                if (column2 != null) setValues(column2, texts(second(newVal)), 0);
                if (column3 != null) setValues(column3, texts(third(newVal, 0)), 0);
            }
        });
        if (column2 != null) {
            column2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (column3 != null) setValues(column3, texts(third(column1.getValue(), newVal)), 0);
                }
            });
        }
    }

    @Override
    protected void onSubmit(View submit) {
        if (options1.isEmpty()) return;
        chosen[0] = column1.getValue();
        chosen[1] = column2 == null ? 0 : column2.getValue();
        chosen[2] = column3 == null ? 0 : column3.getValue();
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(chosen[0], chosen[1], chosen[2], submit);
        }
    }
}
