package com.pelbenor.imapic.inspiration

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.ACCESS_TOKEN
import com.pelbenor.imapic.config.USER_ID
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.server.ImapicServer

/** Stores what a login stores, with a token the stand-in server issued for [userId], and rebuilds the client with it. */
fun ImapicServer.logIn(userId: Int) {
    SPUtils.getInstance().put(ACCESS_TOKEN, synchronized(store) { store.issueToken(userId) })
    SPUtils.getInstance().put(USER_ID, userId.toString())
    RetrofitManager.getInstance().afreshBuilder()
}
