package com.pelbenor.imapic.store

import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp

/** Starts the stand-in backend and logs [userId] in as the app does. */
fun serverLoggedInAs(userId: Int): ImapicServer = startServerForApp().also { loginAs(it, userId) }
