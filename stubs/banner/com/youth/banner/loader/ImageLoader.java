// Stand-in for Banner (com.youth.banner), which no registry here serves in an android.support build:
// shows one banner image; the app supplies the loading.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Loads {@code path} (whatever the banner was given as an image) into {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view that shows one page's image. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
