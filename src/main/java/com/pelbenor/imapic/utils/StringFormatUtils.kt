/*
 * Formats byte counts for display.
 */
package com.pelbenor.imapic.utils

import java.util.Locale

object StringFormatUtils {
    /** A byte count as text: "512B", "1.50KB", "2.25MB", "1.00GB". */
    fun getNetFileSizeDescription(size: Long): String {
        if (size < 1024) return "${size}B"
        val units = arrayOf("KB", "MB", "GB")
        var value = size / 1024.0
        var unit = 0
        // Stops at GB, so 5 TB shows as 5120.00GB. For example, 1536 bytes is 1.5, which prints as
        // 1.50KB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
