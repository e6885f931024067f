package com.pelbenor.imapic.store

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.ACCESS_TOKEN
import com.pelbenor.imapic.config.TOKEN
import com.pelbenor.imapic.config.USER_ID
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp

/** Starts the stand-in backend and stores what a login of [userId] stores, with a token the server issued. */
fun serverLoggedInAs(userId: Int): ImapicServer {
    val server = startServerForApp()
    val token = server.store.issueToken(userId)
    SPUtils.getInstance().put(ACCESS_TOKEN, token)
    SPUtils.getInstance().put(TOKEN, token)
    SPUtils.getInstance().put(USER_ID, userId.toString())
    RetrofitManager.getInstance().afreshBuilder()
    return server
}
