// Stand-in for PictureSelector (com.luck.picture.lib), which no registry here serves in an android.support build.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Selection modes: one picture, or several. */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    /** The request code the app passes to forResult and looks for in onActivityResult. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
