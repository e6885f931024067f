/*
 * Holds a pending call-phone permission request for ProductDetailsActivity together with the
 * number to dial. proceed asks the system for the permission and grant calls callPhone, and both
 * do nothing once the weakly held activity is gone.
 */
package com.pelbenor.imapic.ui.store

import android.support.v4.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class ProductDetailsActivityCallPhonePermissionRequest(target: ProductDetailsActivity,
                                                               private val phoneNumber:String) : GrantableRequest {

private val weakTarget: WeakReference<ProductDetailsActivity> = WeakReference(target)

override fun proceed() {
val target = weakTarget.get() ?: return
ActivityCompat.requestPermissions(target,
PERMISSION_CALLPHONE,
REQUEST_CALLPHONE)
}

override fun cancel() {
}

override fun grant() {
val target = weakTarget.get() ?: return
target.callPhone(phoneNumber)
}
}
