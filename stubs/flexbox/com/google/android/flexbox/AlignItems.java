// Stand-in for Flexbox (com.google.android.flexbox), which no registry here serves in an android.support build.
package com.google.android.flexbox;

/** Where an item sits across its row: at the row's top or its bottom. */
public final class AlignItems {
    public static final int FLEX_START = 0;
    public static final int FLEX_END = 1;

    private AlignItems() {
    }
}
