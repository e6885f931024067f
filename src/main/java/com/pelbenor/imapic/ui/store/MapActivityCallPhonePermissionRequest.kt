/*
 * Holds a parked call-phone request for MapActivity: proceed asks again for the CALL_PHONE
 * permission, and grant dials the stored phoneNumber. The activity is held weakly, so both return
 * silently once it is gone.
 */
package com.pelbenor.imapic.ui.store

import android.support.v4.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class MapActivityCallPhonePermissionRequest(target: MapActivity, private val phoneNumber: String) : GrantableRequest {

    private val weakTarget: WeakReference<MapActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE)
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.callPhone(phoneNumber)
    }

    override fun cancel() {
    }
}
