// Stand-in for Flexbox (com.google.android.flexbox), which no registry here serves in an android.support build.
package com.google.android.flexbox;

/** Where each row's items sit along the main axis. */
public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int FLEX_END = 1;

    private JustifyContent() {
    }
}
