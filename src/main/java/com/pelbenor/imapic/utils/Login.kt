package com.pelbenor.imapic.utils

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.ACCESS_TOKEN

/**
 * True when a user is logged in, i.e. a login has stored the access token that requests send
 * (logging out removes it). Callers open the login screen themselves when it is false.
 */
fun checkLogin(): Boolean = !SPUtils.getInstance().getString(ACCESS_TOKEN).isNullOrBlank()
