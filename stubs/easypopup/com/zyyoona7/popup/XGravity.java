// Stand-in for EasyPopup (com.zyyoona7.popup), which no registry here serves in an android.support build.
package com.zyyoona7.popup;

/** Horizontal place of a popup against its anchor view. */
public final class XGravity {
    /** Centred on the anchor's middle. */
    public static final int CENTER = 0;
    /** Left of the anchor. */
    public static final int LEFT = 1;
    /** Right of the anchor. */
    public static final int RIGHT = 2;

    private XGravity() {
    }
}
