package com.pelbenor.imapic.utils

import android.content.Context
import com.pelbenor.imapic.ImapicApplication

/** Small string values kept across starts, in the app's own preferences file. */
object PreferencesUtil {
    private val preferences
        get() = ImapicApplication.application.getSharedPreferences("imapic_preferences", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)
}
