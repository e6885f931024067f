/*
 * Runs saveImage only after the write and read storage permissions are held. If they are held, it
 * calls saveImage at once. If not, it keeps the call as a pending request, asks for the
 * permissions under request code 3, and runs or drops that request when the result comes back.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

object LandscapePhotoViewActivityPermissionsDispatcher {
    internal val REQUEST_SAVEIMAGE = 3

    internal val PERMISSION_SAVEIMAGE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    /**
     * There is one shared slot, so a second request made before the result arrives replaces the
     * first.
     */
    private var PENDING_SAVEIMAGE: GrantableRequest? = null

    @JvmStatic
    fun saveImageWithPermissionCheck(target: LandscapePhotoViewActivity, imageUrl: String) {
        if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_SAVEIMAGE)) {
            target.saveImage(imageUrl)
        } else {
            PENDING_SAVEIMAGE = LandscapePhotoViewActivitySaveImagePermissionRequest(target, imageUrl)
            ActivityCompat.requestPermissions(target, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(target: LandscapePhotoViewActivity, requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_SAVEIMAGE -> {
                // The pending save runs only if every requested permission was granted.
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    PENDING_SAVEIMAGE?.grant()
                }
                // The slot is cleared whether the permissions were granted or denied, so a stale
                // request cannot run later.
                PENDING_SAVEIMAGE = null
            }
        }
    }
}
