/*
 * Applies the same check-then-request pattern to InspirationFragment for two actions: image search
 * after both storage permissions and the QR code screen after camera permission. Each action has
 * its own request code, 1 and 2, so the shared result handler can tell which action to resume, and
 * a denial launches nothing. The constants are private to this file, so their names can repeat
 * those in FindPhotoFragment's dispatcher without clashing.
 */
package com.pelbenor.imapic.ui.main

import android.Manifest

import permissions.dispatcher.PermissionUtils

private var REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY = 1

private val PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
)


fun InspirationFragment.skipInspirationByImageActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY)) {
        skipInspirationByImageActivity()
    } else {
        requestPermissions(PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY,
                REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY)
    }
}

private var REQUEST_SKIPQRCODEACTIVITY = 2

/**
 * Camera is the only permission checked for the QR code screen.
 */
private val PERMISSION_SKIPQRCODEACTIVITY = arrayOf(Manifest.permission.CAMERA)


fun InspirationFragment.skipQRCodeActivityWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_SKIPQRCODEACTIVITY)) {
        skipQRCodeActivity()
    } else {
        requestPermissions(PERMISSION_SKIPQRCODEACTIVITY,
                REQUEST_SKIPQRCODEACTIVITY)
    }
}

/**
 * Request codes other than 1 and 2 fall through the when and are ignored.
 */
fun InspirationFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                skipInspirationByImageActivity()
            }
        }
        REQUEST_SKIPQRCODEACTIVITY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                skipQRCodeActivity()
            }
        }
    }
}
