// Part of the stand-in backend (see ImapicServer.kt): the start and account endpoints.
package com.pelbenor.imapic.server

import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.json
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import java.util.Base64
import kotlin.random.Random

/** An image or page path of the data files as a URL of this server. */
fun ImapicServer.url(path: String?): String? = if (path.isNullOrEmpty() || path.startsWith("http")) path else baseUrl + path

fun ImapicServer.user(id: Int?): JsonObject? = store.find("users", "id", id)

/** The caller's user row, or null when the request carries no valid token. */
fun ImapicServer.me(req: Req): JsonObject? = user(req.userId)

private fun ImapicServer.loginResult(u: JsonObject) = obj(
    "userType" to u["userType"].asInt, "userName" to u["userName"].asString, "nickName" to u["nickName"].asString,
    "faceImage" to url(u["faceImage"].asString), "token" to u["token"]?.asString,
    "following" to store.table("follows").count { it["userId"].asInt == u["id"].asInt },
    "follower" to store.table("follows").count { it["followId"].asInt == u["id"].asInt })

/** Sends [phone] a new code of [digits] digits by "SMS": kept in store.smsCodes. */
fun ImapicServer.sendCode(phone: String?, digits: Int): Res {
    if (phone.isNullOrBlank()) return ok(obj("success" to false, "msg" to "手机号为空"))
    store.smsCodes[phone] = Random.nextInt(1, 10).toString() + (1 until digits).joinToString("") { Random.nextInt(10).toString() }
    return ok(obj("success" to true, "msg" to ""))
}

/** A code sent by SMS is good for one check or login. */
private fun ImapicServer.codeMatches(phone: String?, code: String?) = phone != null && code != null && store.smsCodes[phone] == code

fun accountRoutes(s: ImapicServer) = with(s) {
    get("box/api/System/GetAppUpToken") { req ->
        ok(obj("success" to true, "result" to obj("accessKeyId" to "local-" + (req.str("bucket") ?: ""), "accessKeySecret" to "local-secret", "securityToken" to store.issueToken(0))))
    }
    get("box/api/System/SendMessage") { req -> sendCode(req.str("mobilephone"), 4) }
    post("box/api/Users/CheckUserName") { req ->
        ok(obj("success" to true, "msg" to "", "result" to obj("id" to (store.find("users", "userName", req.str("username"))?.get("id")?.asInt ?: 0), "isExist" to (store.find("users", "userName", req.str("username")) != null))))
    }
    post("box/api/Users/CheckVerifyCode") { req -> ok(obj("success" to codeMatches(req.str("username"), req.str("code")))) }
    post("box/api/Users/Register") { req ->
        val phone = req.str("username")
        when {
            !codeMatches(phone, req.str("code")) -> ok(obj("success" to false, "msg" to "验证码错误", "result" to null))
            store.find("users", "userName", phone) != null -> ok(obj("success" to false, "msg" to "该手机号已注册", "result" to null))
            else -> {
                val id = store.nextId("users")
                store.insert("users", obj("id" to id, "userName" to phone, "password" to req.str("password"), "nickName" to (req.str("nickname") ?: phone),
                    "faceImage" to "img/face-new.png", "userType" to 1, "sex" to 0, "age" to 0, "birthday" to "", "cityId" to 0, "cityName" to "",
                    "occupation" to "", "affective" to 0, "hobby" to "", "description" to "", "tags" to "", "qqId" to "", "weixinId" to ""))
                ok(obj("success" to true, "msg" to "", "result" to obj("id" to id, "isExist" to false)))
            }
        }
    }
    // OAuth-style password grant. scope "new" logs in with the phone's SMS code (or a third-party open id with the
    // fixed password the app sends for it); any other scope checks the account's password.
    post("box/token") { req ->
        val name = req.str("username")
        val pass = req.str("password")
        val u = store.table("users").firstOrNull { it["userName"].asString == name || (!name.isNullOrEmpty() && (it["qqId"]?.asString == name || it["weixinId"]?.asString == name)) }
        val good = u != null && if (req.str("scope") == "new") codeMatches(u["userName"].asString, pass) || (u["userName"].asString != name && pass == "pelbenor")
            else u["password"].asString == pass || (u["userName"].asString != name && pass.isNullOrEmpty() && req.str("registrationid") != null)
        if (!good) return@post json(400, obj("error" to "invalid_grant", "error_description" to if (u == null) "用户不存在" else "验证码或密码错误"))
        if (req.str("scope") == "new") store.smsCodes.remove(u!!["userName"].asString)
        val token = store.issueToken(u!!["id"].asInt)
        u.addProperty("token", token)
        ok(obj("success" to true, "userId" to u["id"].asInt, "access_token" to token, "token_type" to "bearer", "error_description" to null, "result" to loginResult(u)))
    }
    get("box/api/Users/GetUserInfo/{id}") { req ->
        val u = user(req.vars["id"]?.toIntOrNull())
        if (u == null || req.userId == null) ok(obj("success" to false, "result" to null)) else ok(obj("success" to true, "result" to loginResult(u)))
    }
    get("box/api/System/GetConfig") { req ->
        val c = store.find("configs", "key", req.str("key")) ?: return@get ok(obj("success" to false, "msg" to "没有该配置", "result" to null))
        ok(obj("success" to true, "msg" to "", "result" to obj("configTitle" to c["title"].asString,
            "configValue" to Base64.getEncoder().encodeToString(url(c["page"].asString)!!.toByteArray()))))
    }
    get("box/api/usership/GetUserInfo") { req ->
        val u = user(req.int("id")) ?: return@get json(404, obj("message" to "no such user"))
        ok(obj("info" to obj("Id" to u["id"].asInt, "UserType" to u["userType"].asInt, "NickName" to u["nickName"].asString, "FaceImage" to url(u["faceImage"].asString),
            "Token" to u["token"]?.asString, "Sex" to u["sex"].asInt, "Age" to u["age"].asInt, "Birthday" to u["birthday"].asString.let { if (it.isEmpty()) it else it + "T00:00:00" }, "CityId" to u["cityId"].asInt,
            "CityName" to u["cityName"].asString, "Occupation" to u["occupation"].asString, "Affective" to u["affective"].asInt, "Hobby" to u["hobby"].asString,
            "Description" to u["description"].asString,
            "Follower" to store.table("follows").count { it["followId"].asInt == u["id"].asInt },
            "flwing" to store.table("follows").count { it["userId"].asInt == u["id"].asInt },
            "WorksNum" to store.table("cases").count { it["designerId"].asInt == u["id"].asInt },
            "IsFollow" to if (store.table("follows").any { it["userId"].asInt == req.userId && it["followId"].asInt == u["id"].asInt }) 1 else 0),
            "headimgs" to store.table("headimgs").filter { it["userId"].asInt == u["id"].asInt }.sortedBy { it["sort"].asInt }.map { obj("ID" to it["id"].asInt, "Sort" to it["sort"].asInt, "FaceImage" to url(it["faceImage"].asString)) },
            "tags" to u["tags"].asString, *userCollections(u["id"].asInt, req).toTypedArray()))
    }
    accountMoreRoutes(this)
}
