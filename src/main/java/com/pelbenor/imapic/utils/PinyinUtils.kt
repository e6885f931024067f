package com.pelbenor.imapic.utils

import java.nio.charset.Charset

/**
 * Pinyin initials for the letter indexes of city and brand lists. It covers the first level of
 * GB2312 (the 3755 common characters, which GB2312 orders by pinyin): each such character maps to
 * the initial of its main reading. Latin letters map to themselves in upper case; anything else
 * (digits, rarer characters) maps to "#".
 */
object PinyinUtils {
    private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

    /** GB2312 code of the first character of each initial in LETTERS, then the end of level one. */
    private val STARTS = intArrayOf(
        45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
        50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290
    )

    private val gb2312 = Charset.forName("GB2312")

    private fun initial(c: Char): Char {
        if (c < '\u0080') return if (c.isLetter()) c.uppercaseChar() else '#'
        val bytes = c.toString().toByteArray(gb2312)
        if (bytes.size < 2) return '#'
        val code = (bytes[0].toInt() and 0xff shl 8) or (bytes[1].toInt() and 0xff)
        for (i in LETTERS.indices) {
            if (code >= STARTS[i] && code < STARTS[i + 1]) return LETTERS[i]
        }
        return '#'
    }

    /** The initial of the first character, e.g. "S" for 上海; "#" for an empty name. */
    fun getPinyinFirstLetter(text: String?): String =
        if (text.isNullOrEmpty()) "#" else initial(text[0]).toString()
}
