// Stand-in for EasyPopup (com.zyyoona7.popup), which no registry here serves in an android.support build.
package com.zyyoona7.popup;

/** Vertical place of a popup against its anchor view. */
public final class YGravity {
    /** Centred on the anchor's middle. */
    public static final int CENTER = 0;
    /** Above the anchor. */
    public static final int ABOVE = 1;
    /** Below the anchor. */
    public static final int BELOW = 2;

    private YGravity() {
    }
}
