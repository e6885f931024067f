// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves:
// a panel with cancel and submit buttons over the picker's columns, shown in a dialog at the screen's bottom
// (or at the bottom of a given decor view).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    private Dialog dialog;
    private View panelInDecor;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /** Adds this picker's columns to {@code row}. */
    protected abstract void addColumns(LinearLayout row);

    /** Reports the current choice to the listener; {@code submit} is the button tapped. */
    protected abstract void onSubmit(View submit);

    /**
     * The panel appears and goes without the slide animation that Android-PickerView plays.
     */
    public void show() {
        if (isShowing()) return;
        Context context = options.context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        LinearLayout header = new LinearLayout(context);
        final TextView cancel = button(context, options.cancelText, 0xFF666666, Gravity.START);
        final TextView submit = button(context, options.submitText, options.submitColor, Gravity.END);
        header.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        panel.addView(header);
        View divider = new View(context);
        divider.setBackgroundColor(options.dividerColor);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        addColumns(row);
        panel.addView(row);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dismiss();
            }
        });
        // With no decor view, this stub shows the panel in a Dialog. Android-PickerView instead
        // adds it to the activity window's decor view unless it is set up as a dialog.
        if (options.decorView != null) {
            panelInDecor = panel;
            options.decorView.addView(panel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing()) || panelInDecor != null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (panelInDecor != null) {
            ((ViewGroup) panelInDecor.getParent()).removeView(panelInDecor);
            panelInDecor = null;
        }
    }

    private static TextView button(Context context, String text, int color, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** A column of choices {@code values}, showing {@code selected} first, followed by {@code label} if any. */
    protected NumberPicker addColumn(LinearLayout row, String[] values, int selected, String label) {
        Context context = options.context;
        // Each column is a platform NumberPicker, not the library's WheelView, so the library's
        // wheel text colours, sizes and spacing have nothing to act on.
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setValues(picker, values, selected);
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(options.textColorCenter);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(text);
        }
        return picker;
    }

    /** Replaces a column's choices; an empty column hides itself and stands at index 0. */
    protected static void setValues(NumberPicker picker, String[] values, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.length - 1));
        picker.setDisplayedValues(values.length == 0 ? null : values);
        picker.setValue(Math.max(0, Math.min(selected, values.length - 1)));
        picker.setVisibility(values.length == 0 ? View.GONE : View.VISIBLE);
    }
}
