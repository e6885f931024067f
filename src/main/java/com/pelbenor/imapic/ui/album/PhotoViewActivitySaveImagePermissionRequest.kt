/*
 * Remembers the image URL of a save that is waiting on the permission dialog. grant runs saveImage
 * and proceed requests the permissions again. Only a weak reference to the activity is kept, so
 * both do nothing once the activity has been collected.
 */
package com.pelbenor.imapic.ui.album

import android.support.v4.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class PhotoViewActivitySaveImagePermissionRequest(target: PhotoViewActivity, private val imageUrl: String) : GrantableRequest {
    private val weakTarget: WeakReference<PhotoViewActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SAVEIMAGE, REQUEST_SAVEIMAGE)
    }

    override fun cancel() {

    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.saveImage(imageUrl)
    }
}
