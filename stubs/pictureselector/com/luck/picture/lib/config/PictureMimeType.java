// Stand-in for PictureSelector (com.luck.picture.lib), which no registry here serves in an android.support build.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    /** File suffix of a PNG camera picture. */
    public static final String PNG = ".png";

    private PictureMimeType() {
    }

    /** Pictures (the only kind the app picks). */
    public static int ofImage() {
        return 1;
    }
}
