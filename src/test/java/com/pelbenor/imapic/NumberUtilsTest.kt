/*
 * Checks three countdown formatters of NumberUtils against one duration, each showing a different
 * set of units.
 */
package com.pelbenor.imapic

import com.pelbenor.imapic.utils.NumberUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The countdown texts that order payment and group buying show. */
@RunWith(RobolectricTestRunner::class)
class NumberUtilsTest {
    @Test
    fun countdownsDropTheLargerUnitsTheyDoNotShow() {
        // 90,061,000 ms is 90,061 s, which is one day (86,400 s) plus 3,661 s, or 1 h 1 min 1 s.
        // Only formatTimeGroup keeps the day.
        val dayHourMinuteSecond = 90_061_000L
        assertEquals("01小时01分钟", NumberUtils.formatTime(dayHourMinuteSecond))
        assertEquals("01:01", NumberUtils.formatTimeStr(dayHourMinuteSecond))
        assertEquals("1天  01:01:01", NumberUtils.formatTimeGroup(dayHourMinuteSecond))
    }
}
