package com.pelbenor.imapic.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

private fun writeBitmap(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): Boolean = try {
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { bitmap.compress(format, 100, it) }
} catch (e: Exception) {
    LogUtils.e(e)
    false
}

/** Saves the app icon bitmap as ic_launcher/ic_launcher.png on external storage. */
@Suppress("UNUSED_PARAMETER")
fun saveBitmap(context: Context, bitmap: Bitmap): Boolean =
    writeBitmap(bitmap, File(Environment.getExternalStorageDirectory(), "ic_launcher/ic_launcher.png"), Bitmap.CompressFormat.PNG)

/**
 * Saves [bitmap] as <fileName>.jpg in the public Pictures folder, tells the media scanner, and
 * reports the outcome to [callback] on the calling thread.
 */
fun saveBmp2Gallery(context: Context, bitmap: Bitmap, fileName: String, callback: (Boolean) -> Unit) {
    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "imapic/$fileName.jpg")
    val saved = writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)
    if (saved) context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    callback(saved)
}

/** Saves a Base64 image (optionally a data: URL) from a web page to the gallery, with a toast. */
fun saveBase64Image(base64Image: String, context: Context) {
    val bytes = try {
        Base64.decode(base64Image.substringAfter("base64,"), Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        null
    }
    val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    if (bitmap == null) {
        ToastUtils.showLong("保存失败")
        return
    }
    saveBmp2Gallery(context, bitmap, System.currentTimeMillis().toString()) {
        ToastUtils.showLong(if (it) "保存成功" else "保存失败")
    }
}

/** The file's bytes in Base64 (no line breaks); "" when the file can't be read. */
fun imageToBase64(path: String?): String {
    val file = path?.let { File(it) }
    if (file == null || !file.isFile) return ""
    return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
}

private const val DECORATION_MAX_SIDE = 1280

/**
 * The image at [path] as Base64 JPEG (no line breaks), scaled down by powers of two until its
 * longer side is at most 1280 px, as sent with design requests and works; "" when it can't be
 * decoded.
 */
fun imageToBase64ForDecoration(path: String?): String {
    if (path.isNullOrEmpty()) return ""
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > DECORATION_MAX_SIDE) sample *= 2
    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        ?: return ""
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

@JvmName("imageToBase64ForDecorationOf")
fun String?.imageToBase64ForDecoration(): String = imageToBase64ForDecoration(this)
