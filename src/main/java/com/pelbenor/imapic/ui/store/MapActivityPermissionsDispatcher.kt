/*
 * Guards MapActivity.callPhone behind the CALL_PHONE permission. callPhoneWithPermissionCheck
 * dials at once when the permission is held; otherwise it parks the number in PENDING_CALLPHONE
 * and asks the system. MapActivity must then pass its permission result to
 * onRequestPermissionsResult so that the parked call runs.
 */
@file:JvmName("MapActivityPermissionsDispatcher")

package com.pelbenor.imapic.ui.store

import android.Manifest
import android.support.v4.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_CALLPHONE = 6

internal val PERMISSION_CALLPHONE = arrayOf(Manifest.permission.CALL_PHONE)

private var PENDING_CALLPHONE: GrantableRequest? = null


fun MapActivity.callPhoneWithPermissionCheck(phoneNumber: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CALLPHONE)) {
        callPhone(phoneNumber)
    } else {
        PENDING_CALLPHONE = MapActivityCallPhonePermissionRequest(this, phoneNumber)
        ActivityCompat.requestPermissions(this, PERMISSION_CALLPHONE, REQUEST_CALLPHONE)
    }
}


fun MapActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CALLPHONE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_CALLPHONE?.grant()
            }
            // Cleared after both grant and denial, so a later result cannot dial an old number.
            PENDING_CALLPHONE = null
        }
    }
}
