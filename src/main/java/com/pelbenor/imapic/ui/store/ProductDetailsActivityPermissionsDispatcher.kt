/*
 * Runs callPhone at once when the call-phone permission is already held; otherwise it stores a
 * pending request and asks the system, and onRequestPermissionsResult grants that request only
 * when the results verify.
 */
@file:JvmName("ProductDetailsActivityPermissionsDispatcher")

package com.pelbenor.imapic.ui.store

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

// REQUEST_CALLPHONE and PERMISSION_CALLPHONE are the package's, from MapActivityPermissionsDispatcher.kt

private var PENDING_CALLPHONE: GrantableRequest? = null

fun ProductDetailsActivity.callPhoneWithPermissionCheck(phoneNumber: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CALLPHONE)) {
        callPhone(phoneNumber)
    } else {
        // There is only one file-level slot, so a second call made before the result arrives
        // replaces the first pending request.
        PENDING_CALLPHONE = ProductDetailsActivityCallPhonePermissionRequest(this, phoneNumber)
        ActivityCompat.requestPermissions(this, PERMISSION_CALLPHONE, REQUEST_CALLPHONE)
    }
}

fun ProductDetailsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CALLPHONE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_CALLPHONE?.grant()
            }
            // Cleared whether the permission was granted or denied, so an old request cannot run
            // on a later result.
            PENDING_CALLPHONE = null
        }
    }
}
