/*
 * Pairs each permission-gated MainActivity method with a permission list and a request code. The
 * WithPermissionCheck functions call the method at once when all of its permissions are held, and
 * otherwise request them. onRequestPermissionsResult then calls the method later, and only if
 * every permission in the result was granted.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.pelbenor.imapic.ui.main

import android.Manifest
import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * Request codes 4 and 5 must differ so that the result callback can tell the two requests apart.
 */
private var REQUEST_CREATEDIR = 4

private val PERMISSION_CREATEDIR = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

fun MainActivity.createDirWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CREATEDIR)) {
        createDir()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CREATEDIR, REQUEST_CREATEDIR)
    }
}

private var REQUEST_INITLOCATION = 5

private val PERMISSION_INITLOCATION = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MainActivity.initLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_INITLOCATION)) {
        initLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_INITLOCATION, REQUEST_INITLOCATION)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // A denial, or a request code that matches neither branch, does nothing, and the method is
        // simply not run.
        REQUEST_CREATEDIR -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                createDir()
            }
        }
        REQUEST_INITLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initLocation()
            }
        }
    }
}
