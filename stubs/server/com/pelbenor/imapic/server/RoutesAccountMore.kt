// Part of the stand-in backend (see ImapicServer.kt): password reset, third-party accounts, interests, profile,
// avatars, tags, design preferences and the designer upgrade.
package com.pelbenor.imapic.server

import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.json
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import java.util.Base64

private val NOT_LOGGED_IN = obj("success" to false, "msg" to "请先登录")

private fun ImapicServer.openLoginResult(u: JsonObject) = obj(
    "id" to u["id"].asInt, "token" to store.issueToken(u["id"].asInt).also { u.addProperty("token", it) },
    "userName" to u["userName"].asString, "userType" to u["userType"].asInt, "nickName" to u["nickName"].asString,
    "faceImage" to url(u["faceImage"].asString),
    "cellPhone" to (u["cellPhone"]?.asString ?: u["userName"].asString.takeIf { it.matches(Regex("1\\d{10}")) }))

/** The user's tags (comma-separated in the users row) as a list. */
private fun tagsOf(u: JsonObject) = u["tags"].asString.split(',').map { it.trim() }.filter { it.isNotEmpty() }

private fun ImapicServer.preferenceList(type: Int, userId: Int?) = store.table("preferences").filter { it["type"].asInt == type }.map { p ->
    obj("Id" to p["id"].asInt, "TagName" to p["tagName"].asString, "ImageUrl" to url(p["image"].asString),
        "IsChosen" to if (store.table("preferenceChoices").any { it["userId"].asInt == userId && it["preferenceId"].asInt == p["id"].asInt }) 1 else 0)
}

fun accountMoreRoutes(s: ImapicServer) = with(s) {
    // The code for a password reset: six digits, kept like an SMS code.
    get("box/api/System/GetCode") { req -> sendCode(req.str("mobile"), 6) }
    post("box/api/Users/ForgetPassword") { req ->
        val phone = req.str("username")
        val u = store.find("users", "userName", phone)
        when {
            u == null -> ok(obj("success" to false, "msg" to "该账号未注册"))
            phone == null || store.smsCodes[phone] != req.str("code") -> ok(obj("success" to false, "msg" to "验证码错误"))
            req.str("password").isNullOrBlank() -> ok(obj("success" to false, "msg" to "密码为空"))
            else -> {
                u.addProperty("password", req.str("password"))
                store.smsCodes.remove(phone)
                ok(obj("success" to true, "msg" to ""))
            }
        }
    }
    // A WeChat/QQ account: qqId or weixinId in the form. result is null when no user has that id.
    post("box/api/Users/getUserByOpenId") { req ->
        val key = listOf("qqId", "weixinId").firstOrNull { !req.str(it).isNullOrEmpty() } ?: return@post ok(obj("success" to false, "msg" to "缺少第三方账号", "result" to null))
        val u = store.table("users").firstOrNull { it[key]?.asString == req.str(key) }
        ok(obj("success" to true, "msg" to "", "result" to u?.let { openLoginResult(it) }))
    }
    // Adds a third-party id: to the account of the phone sent, or to a new account.
    post("box/api/Users/AddUser") { req ->
        val key = listOf("qqId", "weixinId").firstOrNull { !req.str(it).isNullOrEmpty() } ?: return@post ok(obj("success" to false, "msg" to "缺少第三方账号", "result" to null))
        val openId = req.str(key)!!
        val phone = req.str("phone")?.takeIf { it.isNotBlank() }
        val u = phone?.let { store.find("users", "userName", it) } ?: store.insert("users", obj("id" to store.nextId("users"),
            "userName" to (phone ?: openId), "password" to "", "nickName" to (req.str("nikeName") ?: openId), "faceImage" to (req.str("face") ?: "img/face-new.png"),
            "userType" to 1, "sex" to 0, "age" to 0, "birthday" to "", "cityId" to 0, "cityName" to "", "occupation" to "", "affective" to 0,
            "hobby" to "", "description" to "", "tags" to "", "qqId" to "", "weixinId" to "", "cellPhone" to phone))
        u.addProperty(key, openId)
        ok(obj("success" to true, "msg" to "", "result" to openLoginResult(u)))
    }
    get("box/api/System/GetSubjectCategoryList") { _ ->
        ok(obj("success" to true, "result" to store.table("subjectCategories").map { obj("id" to it["id"].asInt, "name" to it["name"].asString, "imageLocalUrl" to url(it["image"].asString), "isSelect" to false) }))
    }
    post("box/api/Users/AddUserCategorys") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        val ids = req.json?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt }?.filter { id -> store.find("subjectCategories", "id", id) != null }
            ?: return@post ok(obj("success" to false, "msg" to "参数错误"))
        u.add("categorys", ImapicServer.gson.toJsonTree(ids))
        ok(obj("success" to true, "msg" to ""))
    }
    get("box/api/System/GetCityList") { req ->
        ok(obj("success" to true, "result" to store.table("cities").filter { it["countryId"].asInt == req.int("countryId", 1) }.map { obj("id" to it["id"].asInt, "cityName" to it["cityName"].asString) }))
    }
    post("box/api/Users/UpdateUserInfo") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        if (req.str("nickName").isNullOrBlank()) return@post ok(obj("success" to false, "msg" to "昵称为空"))
        val city = store.find("cities", "id", req.int("cityId"))
        u.addProperty("nickName", req.str("nickName"))
        req.str("faceImage")?.takeIf { it.isNotEmpty() }?.let { u.addProperty("faceImage", it) }
        u.addProperty("birthday", req.str("birthday")?.split('-')?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.size == 3 }?.let { (y, m, d) -> "%04d-%02d-%02d".format(y, m, d) } ?: "")
        u.addProperty("sex", req.int("sex"))
        u.addProperty("cityId", if (city != null) req.int("cityId") else u["cityId"].asInt)
        city?.let { u.addProperty("cityName", it["cityName"].asString) }
        for (k in listOf("occupation", "hobby", "description")) u.addProperty(k, req.str(k) ?: "")
        u.addProperty("affective", req.int("affective"))
        ok(obj("success" to true, "msg" to ""))
    }
    // An avatar posted as {"baseimg": base64}: kept as an image the server serves, appended to the user's avatars.
    post("box/api/usership/AddHeadImg") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        val bytes = try { Base64.getDecoder().decode(req.jsonStr("baseimg") ?: "") } catch (e: IllegalArgumentException) { ByteArray(0) }
        if (bytes.isEmpty()) return@post ok(obj("Data" to null))
        val id = store.nextId("headimgs")
        val path = "img/head-${u["id"].asInt}-$id.png"
        objects[path] = bytes
        val mine = store.table("headimgs").filter { it["userId"].asInt == u["id"].asInt }
        store.insert("headimgs", obj("id" to id, "userId" to u["id"].asInt, "sort" to (mine.maxOfOrNull { it["sort"].asInt }?.plus(1) ?: 0), "faceImage" to path))
        ok(obj("Data" to obj("id" to id, "bimg" to url(path))))
    }
    post("box/api/usership/DeleteHeadImg") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        val removed = store.table("headimgs").removeIf { it["id"].asInt == req.int("imgid") && it["userId"].asInt == u["id"].asInt }
        ok(obj("success" to removed, "msg" to if (removed) "" else "没有该头像"))
    }
    // The avatars in their new order; the first is the face.
    post("box/api/usership/DraftHeadImg") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        val mine = store.table("headimgs").filter { it["userId"].asInt == u["id"].asInt }
        req.all("ids").mapNotNull { it.toIntOrNull() }.forEachIndexed { i, id -> mine.firstOrNull { it["id"].asInt == id }?.addProperty("sort", i) }
        mine.minByOrNull { it["sort"].asInt }?.let { u.addProperty("faceImage", it["faceImage"].asString) }
        ok(obj("success" to true, "msg" to ""))
    }
    // Tag groups: the user's chosen tags first, then each type of the tag table, then the user's own tags.
    get("box/api/usership/GetUserTages") { req ->
        val u = me(req) ?: return@get json(401, NOT_LOGGED_IN)
        val chosen = tagsOf(u)
        fun tag(id: Int, name: String) = obj("ID" to id, "TagName" to name, "IsSelect" to if (name in chosen) 1 else 0)
        val all = store.table("userTags")
        val own = store.table("userOwnTags").filter { it["userId"].asInt == u["id"].asInt }
        val groups = mutableListOf(obj("TagType" to "已选标签", "tags" to chosen.map { n -> tag(all.firstOrNull { it["tagName"].asString == n }?.get("id")?.asInt ?: 0, n) }))
        all.groupBy { it["tagType"].asString }.forEach { (type, rows) -> groups += obj("TagType" to type, "tags" to rows.map { tag(it["id"].asInt, it["tagName"].asString) }) }
        groups += obj("TagType" to "自定义标签", "tags" to own.map { tag(it["id"].asInt, it["tagName"].asString) })
        ok(obj("Data" to obj("tags" to groups)))
    }
    post("box/api/usership/UpdateUserTages") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        u.addProperty("tags", (req.str("tags") ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(","))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/usership/addUserTages") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        val name = req.str("tags")?.trim()
        if (name.isNullOrEmpty()) return@post ok(obj("success" to false, "msg" to "标签名为空"))
        if (store.table("userOwnTags").none { it["userId"].asInt == u["id"].asInt && it["tagName"].asString == name })
            store.insert("userOwnTags", obj("id" to 1000 + store.nextId("userOwnTags"), "userId" to u["id"].asInt, "tagName" to name))
        ok(obj("success" to true, "msg" to ""))
    }
    // Design preferences by type (1 colour cards, 2 styles, 3 materials), each marked if the caller chose it.
    get("box/api/Preference/list") { req -> ok(obj("success" to 1, "Data" to preferenceList(req.int("id"), req.userId))) }
    post("box/api/Preference/chose") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        if (store.find("preferences", "id", req.int("id")) == null) return@post ok(obj("success" to 0, "Data" to "没有该偏好", "NewData" to null))
        if (store.table("preferenceChoices").none { it["userId"].asInt == u["id"].asInt && it["preferenceId"].asInt == req.int("id") })
            store.insert("preferenceChoices", obj("userId" to u["id"].asInt, "preferenceId" to req.int("id")))
        ok(obj("success" to 1, "Data" to "", "NewData" to null))
    }
    post("box/api/Preference/UnChose") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        store.table("preferenceChoices").removeIf { it["userId"].asInt == u["id"].asInt && it["preferenceId"].asInt == req.int("id") }
        ok(obj("success" to 1, "Data" to "", "NewData" to null))
    }
    post("box/api/UserShip/UpgradeSales") { req ->
        val u = me(req) ?: return@post json(401, NOT_LOGGED_IN)
        u.addProperty("userType", 2)
        ok(obj("success" to true, "msg" to ""))
    }
}
