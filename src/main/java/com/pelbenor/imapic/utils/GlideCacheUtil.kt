package com.pelbenor.imapic.utils

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File

/** Size and clearing of Glide's image disk cache. */
class GlideCacheUtil {

    /** Bytes held in Glide's disk cache folder. */
    fun getCacheSize(context: Context): Long = folderSize(Glide.getPhotoCacheDir(context))

    /** Empties the disk cache (in the background when called on the main thread, as Glide needs). */
    fun clearImageDiskCache(context: Context) {
        val glide = Glide.get(context)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { glide.clearDiskCache() }.start()
        } else {
            glide.clearDiskCache()
        }
    }

    private fun folderSize(file: File?): Long = when {
        file == null || !file.exists() -> 0
        file.isFile -> file.length()
        else -> file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    companion object {
        private val shared by lazy { GlideCacheUtil() }

        fun getInstance() = shared
    }
}
