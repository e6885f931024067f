/*
 * Permission helpers for FindPhotoFragment: the check function opens image search at once when
 * read and write storage are both held, otherwise it requests them under code 0. The result
 * handler opens the screen only when code 0 returns with every permission granted; denial does
 * nothing.
 */
package com.pelbenor.imapic.ui.main

import android.Manifest

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY = 0

private val PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY = arrayOf(
  Manifest.permission.READ_EXTERNAL_STORAGE,
  Manifest.permission.WRITE_EXTERNAL_STORAGE
)


fun FindPhotoFragment.skipInspirationByImageActivityWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY)) {
    skipInspirationByImageActivity()
  } else {
    requestPermissions(PERMISSION_SKIPINSPIRATIONBYIMAGEACTIVITY, REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY)
  }
}

fun FindPhotoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_SKIPINSPIRATIONBYIMAGEACTIVITY -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        skipInspirationByImageActivity()
      }
    }
  }
}
