// Stand-in for Flexbox (com.google.android.flexbox), which no registry here serves in an android.support build.
package com.google.android.flexbox;

/** Main axis of a flex container. Items flow in rows, left to right. */
public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
