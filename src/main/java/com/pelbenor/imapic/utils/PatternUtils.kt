package com.pelbenor.imapic.utils

object PatternUtils {
    private val chinaMobile = Regex("^1[3-9]\\d{9}$")

    /** An 11-digit mainland China mobile number: 1, then 3 to 9, then nine digits. */
    fun isChinaPhoneLegal(phone: String?): Boolean = phone != null && chinaMobile.matches(phone)
}
