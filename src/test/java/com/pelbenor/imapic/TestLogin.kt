package com.pelbenor.imapic

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.url

/**
 * Logs in as the seeded user [userId] the way LoginRegisterActivity's login stores it: a token the server issued,
 * the user's SPConfig keys, and RetrofitManager's headers rebuilt. Returns the token.
 */
fun loginAs(server: ImapicServer, userId: Int): String {
    val u = server.store.find("users", "id", userId)!!
    val token = server.store.issueToken(userId).also { u.addProperty("token", it) }
    SPUtils.getInstance().apply {
        put("userId", userId.toString())
        put("USER_ACC", u["userName"].asString)
        put("ACCESS_TOKEN", token)
        put("USER_TYPE", u["userType"].asInt)
        put("USER_NICKNAME", u["nickName"].asString)
        put("USER_NAME", u["userName"].asString)
        put("USER_FACE_IMAGE", server.url(u["faceImage"].asString))
    }
    RetrofitManager.getInstance().afreshBuilder()
    return token
}
