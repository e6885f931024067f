/*
 * Runs saveImage only when both storage permissions are held, and otherwise requests them and
 * resumes the save once the result arrives. The pending save is kept in one file-level variable.
 * The result handler grants it only if every permission was given and then clears it whatever the
 * outcome, so at most one save waits at a time.
 */
@file:JvmName("PhotoViewActivityPermissionsDispatcher")

package com.pelbenor.imapic.ui.album

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private var PENDING_SAVEIMAGE: GrantableRequest? = null

const val REQUEST_SAVEIMAGE = 9

val PERMISSION_SAVEIMAGE: Array<String> = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

fun PhotoViewActivity.saveImageWithPermissionCheck(imageUrl: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SAVEIMAGE)) {
        saveImage(imageUrl)
    } else {
        // A second tap before the result arrives replaces the earlier pending request.
        PENDING_SAVEIMAGE = PhotoViewActivitySaveImagePermissionRequest(this, imageUrl)
        ActivityCompat.requestPermissions(this, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE)
    }
}

fun PhotoViewActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) = when (requestCode) {
    REQUEST_SAVEIMAGE -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            PENDING_SAVEIMAGE?.grant()
        }
        PENDING_SAVEIMAGE = null
    }
    else -> {}
}
