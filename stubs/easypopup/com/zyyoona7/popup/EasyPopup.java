// Stand-in for EasyPopup (com.zyyoona7.popup), which no registry here serves in an android.support build:
// builds a PopupWindow around a content view and shows it against an anchor view.
package com.zyyoona7.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    private View contentView;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable = true;
    private PopupWindow.OnDismissListener onDismissListener;
    private PopupWindow popupWindow;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup setHeight(int height) {
        this.height = height;
        return this;
    }

    /** With true the popup takes focus and a touch outside it (or Back) closes it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    /** Builds the window from the settings so far. */
    public EasyPopup apply() {
        popupWindow = new PopupWindow(contentView, width, height, focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(onDismissListener);
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        if (popupWindow != null) popupWindow.setOnDismissListener(listener);
        return this;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    /** Shows the popup below the anchor's left edge, moved by the offsets. */
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (popupWindow == null) apply();
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    /** Shows the popup at {@link YGravity}/{@link XGravity} places against the anchor, moved by x and y. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (popupWindow == null) apply();
        int popupWidth = popupWindow.getWidth();
        int popupHeight = popupWindow.getHeight();
        if (popupWidth < 0 || popupHeight < 0) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (popupWidth < 0) popupWidth = contentView.getMeasuredWidth();
            if (popupHeight < 0) popupHeight = contentView.getMeasuredHeight();
        }
        // Offsets count from the anchor's bottom-left corner, as showAsDropDown places them.
        int yOff;
        switch (yGravity) {
            case YGravity.ABOVE:
                yOff = -(anchor.getHeight() + popupHeight);
                break;
            case YGravity.CENTER:
                yOff = -(anchor.getHeight() + popupHeight) / 2;
                break;
            default:
                yOff = 0;
        }
        int xOff;
        switch (xGravity) {
            case XGravity.LEFT:
                xOff = -popupWidth;
                break;
            case XGravity.RIGHT:
                xOff = anchor.getWidth();
                break;
            default:
                xOff = (anchor.getWidth() - popupWidth) / 2;
        }
        popupWindow.showAsDropDown(anchor, xOff + x, yOff + y);
    }
}
