/*
 * Reports whether an app package is installed, with two wrappers for fixed package names.
 */
package com.pelbenor.imapic.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * getPackageInfo throws NameNotFoundException for an unknown package, and that becomes false.
 */
private fun isInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

fun isWeChatAppInstalled(context: Context) = isInstalled(context, "com.tencent.mm")

fun isQQAppInstalled(context: Context) = isInstalled(context, "com.tencent.mobileqq")
