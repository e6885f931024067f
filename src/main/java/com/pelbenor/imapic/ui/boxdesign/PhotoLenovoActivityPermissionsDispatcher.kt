/*
 * Runs skipSelectPhoto only once external storage read and write access is held. The check
 * function either calls it right away or asks for both permissions. The result callback then calls
 * it only when this request code returns with the grants approved.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Compared against requestCode in onRequestPermissionsResult, where any other code is ignored.
 */
private var REQUEST_SKIPSELECTPHOTO = 8

private val PERMISSION_SKIPSELECTPHOTO = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * 跳转相册时需要请求权限
 */
fun PhotoLenovoActivity.skipSelectPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SKIPSELECTPHOTO)) {
        skipSelectPhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SKIPSELECTPHOTO, REQUEST_SKIPSELECTPHOTO)
    }
}

/**
 * 跳转相册当请求权限结果
 */
fun PhotoLenovoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // If any permission is denied, nothing happens and no rationale is shown.
        REQUEST_SKIPSELECTPHOTO -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            skipSelectPhoto()
        }
    }
}
