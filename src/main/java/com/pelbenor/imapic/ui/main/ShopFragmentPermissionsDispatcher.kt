/*
 * Kotlin extensions on ShopFragment that run skipQRCodeActivity only once the camera permission is
 * held. If the permission is missing, they request it under code 11 and proceed when a granted
 * result arrives.
 */
@file:JvmName("ShopFragmentPermissionsDispatcher")

package com.pelbenor.imapic.ui.main

import android.Manifest

import permissions.dispatcher.PermissionUtils

private var REQUEST_SKIPQRCODEACTIVITY = 11

private val PERMISSION_SKIPQRCODEACTIVITY = arrayOf(

    Manifest.permission.CAMERA

)

fun ShopFragment.skipQRCodeActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_SKIPQRCODEACTIVITY)) {
        skipQRCodeActivity()
    } else {

        requestPermissions(PERMISSION_SKIPQRCODEACTIVITY, REQUEST_SKIPQRCODEACTIVITY)
    }
}


fun ShopFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SKIPQRCODEACTIVITY -> {
            // A denied or empty result does nothing, so the QR screen stays closed.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                skipQRCodeActivity()
            }

        }
    }
}
