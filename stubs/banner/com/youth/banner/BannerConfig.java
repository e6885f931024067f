// Stand-in for Banner (com.youth.banner), which no registry here serves in an android.support build.
package com.youth.banner;

/** Banner styles: with or without the row of page dots. */
public final class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;

    private BannerConfig() {
    }
}
