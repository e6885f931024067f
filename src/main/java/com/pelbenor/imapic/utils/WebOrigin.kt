package com.pelbenor.imapic.utils

import android.net.Uri

/** True when both URLs name the same origin: scheme and host (either case) and port; false when either is missing. */
fun isSameOrigin(first: String?, second: String?): Boolean {
    val start = Uri.parse(first ?: return false)
    val page = Uri.parse(second ?: return false)
    return start.host != null && start.host.equals(page.host, true) &&
            start.scheme.equals(page.scheme, true) && start.port == page.port
}
