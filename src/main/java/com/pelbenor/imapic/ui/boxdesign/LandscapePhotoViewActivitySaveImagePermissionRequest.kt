/*
 * Holds a deferred saveImage call and its image URL until the permission result arrives. The
 * activity is kept through a weak reference, so a pending request does not keep it in memory. Once
 * the activity has been collected, grant and proceed do nothing.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class LandscapePhotoViewActivitySaveImagePermissionRequest(target: LandscapePhotoViewActivity, private val imageUrl: String) : GrantableRequest {
    private val weakTarget: WeakReference<LandscapePhotoViewActivity>

    init {
        this.weakTarget = WeakReference(target)
    }

    override fun proceed() {
        val target = this.weakTarget.get()
        if (target == null) return
        // proceed asks again for the same permissions under the same request code, so the
        // dispatcher's result handling still applies.
        ActivityCompat.requestPermissions(target, LandscapePhotoViewActivityPermissionsDispatcher.PERMISSION_SAVEIMAGE, LandscapePhotoViewActivityPermissionsDispatcher.REQUEST_SAVEIMAGE)
    }

    override fun cancel() {

    }

    override fun grant() {
        val target = this.weakTarget.get()
        if (target == null) return
        // grant runs the save with the URL captured when the request was created.
        target.saveImage(imageUrl)
    }
}
