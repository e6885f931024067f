/*
 * Runs MapCommunityActivity.initMap only when both the coarse and fine location permissions are
 * held. If they are missing, it asks for them under request code 7, and the result callback runs
 * initMap only when every permission was granted.
 */
@file:JvmName("MapCommunityActivityPermissionsDispatcher")

package com.pelbenor.imapic.ui.map

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_INITMAP = 7

private val PERMISSION_INITMAP = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

fun MapCommunityActivity.initMapWithPermissionCheck() {

    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_INITMAP)) {
        initMap()

    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_INITMAP, REQUEST_INITMAP)
    }
}


fun MapCommunityActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

    when (requestCode) {
        REQUEST_INITMAP -> {
            // When any permission is denied nothing happens, so the map shows without location
            // tracking.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initMap()


            }
        }
    }

}
