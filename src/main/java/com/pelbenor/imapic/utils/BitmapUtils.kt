package com.pelbenor.imapic.utils

import android.graphics.Bitmap

object BitmapUtils {
    /** [bitmap] resized to exactly [width] x [height]; null stays null, as does a size under 1. */
    fun scaleBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null || width < 1 || height < 1) return bitmap
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
