// Part of the stand-in backend (see ImapicServer.kt): designers, design requests (invitations of a designer for a
// house type), the designer's side of them, design orders, a designer's works, case comments and layout plans.
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import com.pelbenor.imapic.server.Store.Companion.page
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
private fun JsonObject.strs(k: String): List<String> = (get(k) as? JsonArray)?.map { it.asString } ?: emptyList()
private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
/** "yyyy-MM-dd HH:mm:ss" as the ISO form some screens parse ("yyyy-MM-dd'T'HH:mm:ss"). */
private fun iso(time: String) = time.replace(' ', 'T')
private fun fail(msg: String) = ok(obj("success" to 0, "Message" to msg))

/** Status of a design request: 1 sent, 2 taken by the designer, 3 works delivered. */
private val requestStates = mapOf(1 to "待接单", 2 to "设计中", 3 to "已完成")

private fun ImapicServer.designers() = store.table("users").filter { it.i("userType") == 2 }
private fun ImapicServer.houseTypeRow(id: Int) = store.find("houseTypes", "id", id)
private fun ImapicServer.communityRow(id: Int) = store.find("communities", "id", id)

/** Stores base64 images posted comma-separated as objects of this server; their paths. */
private fun ImapicServer.saveImages(prefix: String, csv: String?): List<String> =
    csv.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.mapIndexed { n, b64 ->
        "design/$prefix-$n.png".also { objects[it] = Base64.getMimeDecoder().decode(b64.substringAfter("base64,")) }
    }

/** A design request from the JSON the invitation screens post, after the checks they rely on. */
private fun ImapicServer.invite(req: Req, withProducts: Boolean): Res {
    val me = me(req) ?: return fail("请先登录")
    val designer = user(req.jsonStr("DesingerId")?.toIntOrNull())?.takeIf { it.i("userType") == 2 } ?: return fail("设计师不存在")
    val huxing = houseTypeRow(req.jsonStr("HuXingId")?.toIntOrNull() ?: 0) ?: return fail("户型不存在")
    if (req.jsonStr("UserPhone").isNullOrBlank()) return fail("请填写联系方式")
    if (req.jsonStr("Request").isNullOrBlank()) return fail("请填写详细的描述")
    val id = store.nextId("designRequests")
    store.insert("designRequests", obj("id" to id, "userId" to me.i("id"), "designerId" to designer.i("id"), "huxingId" to huxing.i("id"),
        "images" to saveImages("request-$id", req.jsonStr("ImgUrls")), "request" to req.jsonStr("Request"), "phone" to req.jsonStr("UserPhone"),
        "productIds" to if (withProducts) req.jsonStr("importCollProdcutIds").orEmpty() else "", "status" to 1, "created" to now(), "updated" to now(),
        "caseIds" to JsonArray()))
    return ok(obj("success" to 1, "Message" to "", "Data" to id))
}

private fun ImapicServer.requestImages(r: JsonObject) = r.strs("images").joinToString(",") { url(it)!! }
private fun ImapicServer.huxingImage(r: JsonObject) = url(houseTypeRow(r.i("huxingId"))?.s("image"))

fun designRoutes(s: ImapicServer) = with(s) {
    // ---- invite a designer
    get("box/api/IpadShow/GetDesignerList") { req ->
        ok(obj("Data" to designers().map { d ->
            obj("userId" to d.i("id"), "nickName" to d.s("nickName"), "imgUrl" to url(d.s("faceImage")), "marketName" to d.s("marketName"),
                "jobName" to d.s("jobName"), "experience" to d.s("experience"),
                "isInvitation" to store.table("designRequests").any { it.i("userId") == req.userId && it.i("designerId") == d.i("id") && it.i("status") < 3 })
        }))
    }
    get("box/api/Decoration/XiaoQuList") { req ->
        val name = req.str("name").orEmpty()
        val rows = store.table("communities").filter { it.s("city") == req.str("city") && it.s("name").contains(name) }
        ok(obj("success" to 1, "Data" to page(rows, req.int("page", 1), 10).map { c ->
            obj("xiaoquId" to c.i("id").toString(), "name" to c.s("name"), "district" to c.s("district"),
                "huxingCount" to store.table("houseTypes").count { it.i("communityId") == c.i("id") })
        }))
    }
    get("box/api/Decoration/HuXingList") { req ->
        val community = communityRow(req.int("xiaoquId")) ?: return@get ok(obj("success" to 0, "Data" to emptyList<Any>()))
        var rows = store.table("houseTypes").filter { it.i("communityId") == community.i("id") && (req.int("room") == 0 || it.i("rooms") == req.int("room")) }
        if (req.int("order") == 1) rows = rows.sortedBy { it.i("rooms") }
        ok(obj("success" to 1, "Data" to (if (req.int("size") > 0) rows.take(req.int("size")) else rows).map { h ->
            obj("huxingId" to h.i("id"), "imgUrl" to url(h.s("image")), "struct" to h.s("name"), "name" to community.s("name"), "district" to community.s("district"))
        }))
    }
    post("box/api/Decoration/InvitationDesign") { req -> invite(req, false) }
    post("box/api/Decoration/InvitationDesign_New") { req -> invite(req, true) }

    // ---- my requests (the client) and my invitations (the designer)
    get("box/api/Decoration/MyRequestList") { req ->
        if (req.userId == null) return@get fail("请先登录")
        ok(obj("success" to 1, "Data" to store.table("designRequests").filter { it.i("userId") == req.userId }.sortedByDescending { it.i("id") }.map { r ->
            val d = user(r.i("designerId"))
            obj("CreateTime" to r.s("created"), "Request" to r.s("request"), "FaceImage" to url(d?.s("faceImage")), "Nickname" to d?.s("nickName"),
                "LastTime" to r.s("updated"), "Status" to requestStates[r.i("status")], "HuxingImg" to huxingImage(r), "ImgUrls" to requestImages(r),
                "works" to (r.get("caseIds") as JsonArray).mapNotNull { store.find("cases", "id", it.asInt) }.map { c -> obj("caseId" to c.i("id"), "case_image" to url(c.s("cover"))) })
        }))
    }
    get("box/api/Decoration/InvitationList") { req ->
        if (req.userId == null) return@get fail("请先登录")
        ok(obj("success" to 1, "Data" to store.table("designRequests").filter { it.i("designerId") == req.userId }.sortedByDescending { it.i("id") }.map { r ->
            val u = user(r.i("userId"))
            obj("orderid" to r.i("id").toString(), "createTime" to iso(r.s("created")), "FaceImage" to url(u?.s("faceImage")), "Nickname" to u?.s("nickName"),
                "xiaoquName" to houseTypeRow(r.i("huxingId"))?.let { communityRow(it.i("communityId"))?.s("name") }, "userPhone" to r.s("phone"), "request" to r.s("request"),
                "status" to r.i("status").toString(), "huxingImg" to huxingImage(r), "imgUrls" to requestImages(r))
        }))
    }
    get("box/api/Decoration/InvitationDetail") { req ->
        val r = store.find("designRequests", "id", req.str("orderid"))?.takeIf { it.i("designerId") == req.userId || it.i("userId") == req.userId }
            ?: return@get fail("没有该邀请")
        val u = user(r.i("userId"))
        val h = houseTypeRow(r.i("huxingId"))
        val c = h?.let { communityRow(it.i("communityId")) }
        ok(obj("success" to 1, "Data" to obj(
            "Table" to listOf(obj("createTime" to iso(r.s("created")), "FaceImage" to url(u?.s("faceImage")), "Nickname" to u?.s("nickName"),
                "huxingImg" to url(h?.s("image")), "huxingName" to h?.s("name"), "xiaoquName" to c?.s("name"), "district" to c?.s("district"),
                "userPhone" to r.s("phone"), "request" to r.s("request"), "imgUrls" to requestImages(r))),
            "Table1" to (r.get("caseIds") as JsonArray).mapNotNull { store.find("cases", "id", it.asInt) }.map { cs -> obj("case_image" to url(cs.s("cover")), "link" to url(cs.s("link"))) })))
    }
    post("box/api/Decoration/UpdateDesignStauts") { req ->
        val r = store.find("designRequests", "id", req.str("orderid"))?.takeIf { it.i("designerId") == req.userId } ?: return@post fail("没有该邀请")
        if (r.i("status") == 1) { r.addProperty("status", 2); r.addProperty("updated", now()) }
        ok(obj("success" to 1, "Message" to ""))
    }
    get("box/api/Decoration/DesingerAll3DWorks") { req ->
        ok(obj("success" to 1, "Message" to "", "Data" to store.table("cases").filter { it.i("designerId") == req.int("userid") && it.s("kind") == "guide" }
            .map { c -> obj("id" to c.i("id"), "case_image" to url(c.s("cover")), "isSelect" to false) }))
    }
    post("box/api/Decoration/UploadDesigner3DWorks") { req ->
        val r = store.find("designRequests", "id", req.str("orderId"))?.takeIf { it.i("designerId") == req.userId } ?: return@post fail("没有该邀请")
        val ids = req.str("caseIds").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
            .filter { id -> store.find("cases", "id", id)?.i("designerId") == req.userId }
        if (ids.isEmpty()) return@post fail("请选择作品")
        r.add("caseIds", JsonArray().apply { ids.forEach { add(it) } })
        r.addProperty("status", 3); r.addProperty("updated", now())
        ok(obj("success" to 1, "Message" to ""))
    }

    // ---- 2D works: photos a designer publishes (the photos table), tagged by space, style and house shape
    get("box/api/Decoration/Get2DCaseTags") { _ ->
        fun tags(rows: List<Pair<Int, String>>) = rows.map { (id, name) -> obj("Id" to id, "TagName" to name, "IsSelect" to false) }
        ok(obj("success" to 1, "Data" to listOf(
            obj("ParentName" to "空间", "Key" to "spaceId", "TagList" to tags(store.table("caseSpaces").map { it.i("id") to it.s("name") })),
            obj("ParentName" to "风格", "Key" to "styleId", "TagList" to tags(store.table("caseStyles").map { it.i("id") to it.s("name") })),
            obj("ParentName" to "户型", "Key" to "shapeId", "TagList" to tags(listOf(1 to "一居", 2 to "两居", 3 to "三居", 4 to "四居"))))))
    }
    post("box/api/Decoration/AddDesigner2DCase") { req ->
        val me = me(req) ?: return@post fail("请先登录")
        if (me.i("userType") != 2) return@post fail("只有设计师可以上传作品")
        if (req.jsonStr("caseName").isNullOrBlank()) return@post fail("请填写标题")
        val community = communityRow(req.jsonStr("xiaoquId")?.toIntOrNull() ?: 0) ?: return@post fail("请选择小区")
        val id = store.nextId("photos")
        val image = saveImages("work2d-$id", req.jsonStr("imgUrl")).firstOrNull() ?: return@post fail("请选择图片")
        store.insert("photos", obj("id" to id, "photoName" to req.jsonStr("caseName"), "description" to req.jsonStr("description").orEmpty(),
            "photoLocalUrl" to image, "photo3DUrl" to "", "andriodCaseUrl" to "", "typeId" to 1,
            "width" to (req.jsonStr("img_width")?.toIntOrNull() ?: 0), "height" to (req.jsonStr("img_height")?.toIntOrNull() ?: 0), "isHotArea" to 0,
            "userId" to me.i("id"), "createdDate" to now().substring(0, 10), "brandLogo" to "", "tagIds" to JsonArray(), "products" to JsonArray(), "sharedCount" to 0,
            "spaceId" to req.jsonStr("spaceId")?.toIntOrNull(), "styleId" to req.jsonStr("styleId")?.toIntOrNull(), "shapeId" to req.jsonStr("shapeId")?.toIntOrNull(),
            "communityId" to community.i("id")))
        ok(obj("success" to 1, "Message" to "", "Data" to id))
    }
    get("box/api/Decoration/MyWorks_2D") { req ->
        if (req.userId == null) return@get fail("请先登录")
        ok(obj("success" to 1, "Data" to works2d(req.userId)))
    }
    get("box/api/Decoration/DesingerWorks_2D") { req -> ok(obj("Data" to works2d(req.int("desingerId")))) }
    // ---- design orders: a client's orders and a designer's, grouped by status (1 waiting, 2 designing, 3 done, 4 cancelled)
    get("box/api/design/MyDesignOrder") { req -> orderList(req, "userId") }
    get("box/api/design/MyInvitedOrder") { req -> orderList(req, "designerId") }
    get("box/api/design/OrderDetail") { req ->
        val o = myOrder(req, req.str("orderId")) ?: return@get ok(obj("Code" to 404, "Message" to "没有该订单", "Data" to null))
        val c = store.find("cases", "id", o.i("caseId"))
        val u = user(o.i("userId"))
        val d = user(o.i("designerId"))
        val loved = store.find("cases", "id", o.i("lovedCaseId"))
        val link = c?.s("link")?.ifEmpty { null } ?: "ios3/case/editor.html?caseId=${o.i("caseId")}"
        ok(obj("Code" to 200, "Message" to "", "Data" to obj("OrderId" to o.i("id"), "Link" to url(link), "Status" to o.i("status"),
            "CreateTime" to o.s("created"), "UserFace" to url(u?.s("faceImage")), "UserName" to u?.s("nickName"), "UserSex" to u?.i("sex"), "UserAge" to u?.i("age"),
            "Follower" to store.table("follows").count { it.i("followId") == o.i("userId") }, "Following" to store.table("follows").count { it.i("userId") == o.i("userId") },
            "WorksNum" to store.table("cases").count { it.i("designerId") == o.i("userId") }, "UserTags" to u?.s("tags"), "Requsert_tag" to o.s("tags"),
            "LoveCaseId" to o.i("lovedCaseId"), "LovedCaseImage" to url(loved?.s("cover")), "DesignerFace" to url(d?.s("faceImage")), "DesignerName" to d?.s("nickName"),
            "DesignerSex" to d?.i("sex"), "DesignerAge" to d?.i("age"), "IsCollection" to if (caseCollected(req, o.i("caseId"))) 1 else 0,
            "CollectionCount" to store.table("caseCollects").count { it.i("caseId") == o.i("caseId") }, "CommentCount" to store.table("caseComments").count { it.i("caseId") == o.i("caseId") },
            "ShareCount" to c?.i("shareCount"), "ShareLink" to url("ios3/case/editor.html?caseId=${o.i("caseId")}"), "DesignCaseId" to o.i("caseId"),
            "DesignImg" to url(c?.s("cover")), "DesignDescription" to c?.s("description"))))
    }
    post("box/api/design/CancelOrder") { req -> orderStep(req, setOf(1, 2), 4, designerOnly = false) }
    post("box/api/design/StartDesign") { req -> orderStep(req, setOf(1, 2), 2, designerOnly = true) }
    post("box/api/design/DesignDone") { req -> orderStep(req, setOf(2), 3, designerOnly = true) }
    post("box/api/design/DeleteOrder") { req ->
        val o = myOrder(req, req.str("OrderId")) ?: return@post ok(obj("Code" to 404, "Message" to "没有该订单"))
        if (o.i("status") < 3) return@post ok(obj("Code" to 400, "Message" to "进行中的订单不能删除"))
        o.getAsJsonArray("hiddenFor").add(req.userId)
        ok(obj("Code" to 200, "Message" to ""))
    }
    post("box/api/Design/UpdateCaseDescription") { req ->
        val c = store.find("cases", "id", req.str("DesignCaseId"))?.takeIf { it.i("designerId") == req.userId } ?: return@post ok(obj("Code" to 404, "Message" to "没有该作品"))
        c.addProperty("description", req.str("CaseDescription").orEmpty())
        ok(obj("Code" to 200, "Message" to ""))
    }
    // ---- a designer's case: the guided-case detail plus the client it was designed for
    get("box/api/design/DesignCaseDetailV3") { req ->
        val c = store.find("cases", "id", req.int("caseId")) ?: return@get ok(obj("Code" to 404, "Message" to "没有该作品", "Data" to null))
        val o = store.table("designOrders").firstOrNull { it.i("caseId") == c.i("id") }
        val u = user(o?.i("userId"))
        val d = user(c.i("designerId"))
        ok(obj("Code" to 200, "Message" to "", "Data" to caseDetail(c, req).apply {
            addProperty("DesignerSex", d?.i("sex")); addProperty("DesignerAge", d?.i("age"))
            addProperty("UserName", u?.s("nickName")); addProperty("UserFace", url(u?.s("faceImage"))); addProperty("UserSex", u?.i("sex"))
            addProperty("UserAge", u?.i("age")); addProperty("UserTags", u?.s("tags")); addProperty("Requsert_tag", o?.s("tags"))
        }))
    }
    get("box/api/Decoration/DesingerWorks_3D") { req ->
        ok(obj("Data" to store.table("cases").filter { it.i("designerId") == req.int("desingerId") && it.s("kind") == "guide" }.map { c ->
            obj("id" to c.i("id"), "Description" to c.s("description"), "imgUrl" to url(c.s("cover")), "width" to c.i("width"), "height" to c.i("height"),
                "ShareLink" to url("ios3/case/editor.html?caseId=${c.i("id")}"), "IsCollection" to if (caseCollected(req, c.i("id"))) 1 else 0,
                "collectioncount" to store.table("caseCollects").count { it.i("caseId") == c.i("id") },
                "commentcount" to store.table("caseComments").count { it.i("caseId") == c.i("id") }, "fabulouscount" to c.i("fabulous"))
        }))
    }
    // ---- a community's house types, their layouts and the 3D layout plans made on them (plans; typeId 0 a designer's, 1 a user's)
    get("box/api/house/GetHouseType") { req ->
        val all = store.table("houseTypes").filter { it.i("communityId") == req.int("communityId") }
        val rows = all.filter { req.int("structure") == 0 || it.i("rooms") == req.int("structure") }
        ok(obj("success" to true, "msg" to "", "result" to obj(
            "houseType" to page(rows, req.int("pageIndex", 1), req.int("pagesize", 20)).map { h ->
                obj("id" to h.i("id"), "typeName" to h.s("name").substringBefore(' '), "size" to h.s("name").substringAfterLast(' '),
                    "photoUrl" to url(h.s("image")), "videoUrl" to url(h.s("video")))
            },
            "roomList" to all.map { it.i("rooms") }.distinct().sorted().map { obj("id" to it, "name" to roomNames[it], "isSelect" to false) })))
    }
    get("box/api/house/GetHouseDetail3D") { req ->
        val layouts = store.table("houseLayouts").filter { it.i("houseTypeId") == req.int("id") }
        if (layouts.isEmpty()) return@get ok(obj("success" to false, "msg" to "户型不存在", "result" to null))
        ok(obj("success" to true, "msg" to "", "result" to obj("houseLayouts" to layouts.map { obj("id" to it.i("id"), "photoUrl" to url(it.s("photoUrl"))) },
            "caseListInfos" to plans(req) { it.i("houseTypeId") == req.int("id") && it.i("layoutId") == layouts[0].i("id") })))
    }
    get("box/api/house/GetCaseList") { req ->
        val rows = plans(req) { p ->
            p.i("houseTypeId") == req.int("houseTypeId") && (req.int("layoutId") <= 0 || p.i("layoutId") == req.int("layoutId")) &&
                (req.str("typeId") == null || p.i("typeId") == req.int("typeId")) && (req.int("styleId") == 0 || p.i("styleId") == req.int("styleId"))
        }.let { if (req.int("sortId") == 1) it.sortedByDescending { p -> p.i("fabulousCount") + p.i("collectionCount") } else it.sortedByDescending { p -> p.s("createDate") } }
        ok(obj("success" to true, "msg" to "", "result" to page(rows, req.int("pageindex", 1), req.int("pagesize", 20))))
    }
    get("box/api/house/getstyle") { _ -> ok(obj("success" to true, "result" to store.table("caseStyles").map { obj("id" to it.i("id"), "name" to it.s("name")) })) }
    get("box/api/house/more") { req ->
        val plan = store.find("plans", "id", req.int("caseId")) ?: return@get ok(obj("success" to false, "msg" to "方案不存在", "result" to emptyList<Any>()))
        ok(obj("success" to true, "msg" to "", "result" to plans(req) { it.i("houseTypeId") == plan.i("houseTypeId") && it.i("id") != plan.i("id") }))
    }
    post("box/api/activity/fabulous") { req -> like(req, "plans", true) }
    post("box/api/activity/cancelfabulous") { req -> like(req, "plans", false) }
    // ---- my own 3D layout plans, released (statusId 1) or not (0)
    get("box/api/case3d/getmy") { req ->
        if (req.userId == null) return@get ok(obj("Code" to 401, "Message" to "请先登录", "Data" to emptyList<Any>()))
        val rows = store.table("plans").filter { it.i("userId") == req.userId && it.i("released") == req.int("statusId") }.sortedByDescending { it.s("created") }
        ok(obj("Code" to 200, "Message" to "", "Data" to page(rows, req.int("pageIndex", 1), req.int("pageSize", 30)).map { p ->
            val info = planInfo(p, req)
            obj("CaseId" to p.i("id"), "CaseName" to p.s("name"), "Image" to info["image"], "andriodCaseUrl" to info["andriodCaseUrl"], "UserId" to p.i("userId"),
                "NickName" to info["nickname"], "Avatar" to info["avatar"], "FabulousCount" to info["fabulousCount"], "CollectionCount" to info["collectionCount"],
                "CommentCount" to info["commentCount"], "CreateDate" to p.s("created"), "CommunityName" to info["communityName"], "BuildArea" to info["buildArea"],
                "HouseInfo" to info["houseInfo"], "Description" to p.s("description"))
        }))
    }
    post("box/api/case3d/release") { req ->
        val p = store.find("plans", "id", req.str("id"))?.takeIf { it.i("userId") == req.userId } ?: return@post ok(obj("Code" to 404, "Message" to "没有该方案", "Data" to null))
        p.addProperty("released", 1)
        ok(obj("Code" to 200, "Message" to "", "Data" to null))
    }
    get("box/api/case3d/mydetail") { req ->
        val p = store.find("plans", "id", req.str("caseId"))?.takeIf { it.i("userId") == req.userId } ?: return@get ok(obj("Code" to 404, "Message" to "没有该方案", "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "Data" to obj("detail" to obj("HouseTypeImage" to url(houseTypeRow(p.i("houseTypeId"))?.s("image"))))))
    }
    post("box/api/case3d/updatemycase") { req ->
        val p = store.find("plans", "id", req.str("Id"))?.takeIf { it.i("userId") == req.userId } ?: return@post ok(obj("Code" to 404, "Message" to "没有该方案"))
        if (req.str("Name").isNullOrBlank() || req.str("Description").isNullOrBlank()) return@post ok(obj("Code" to 400, "Message" to "方案名称和描述不能为空"))
        p.addProperty("name", req.str("Name")); p.addProperty("description", req.str("Description"))
        ok(obj("Code" to 200, "Message" to ""))
    }
    // ---- a designer's cases, to label one of them
    get("box/api/design/DesignerCaseList") { req ->
        val d = user(req.str("designerId")?.toIntOrNull()) ?: return@get ok(obj("Data" to emptyList<Any>()))
        ok(obj("Data" to store.table("cases").filter { it.i("designerId") == d.i("id") && it.s("kind") == "guide" }.map { c ->
            obj("CaseId" to c.i("id"), "CaseName" to c.s("name"), "CaseImage" to url(c.s("cover")), "Link" to url(c.s("link")), "Nickname" to d.s("nickName"),
                "FaceImage" to url(d.s("faceImage")), "Sex" to d.i("sex"), "Age" to d.i("age"),
                "CommentCount" to store.table("caseComments").count { it.i("caseId") == c.i("id") },
                "CollectionCount" to store.table("caseCollects").count { it.i("caseId") == c.i("id") }, "ShareCount" to c.i("shareCount"))
        }))
    }
    // ---- comments on cases (caseComments; typeId 3) and on designers (designerComments; typeId 2), with replies and likes
    get("box/api/activity/casecomment") { req -> commentList(req, "caseComments") }
    get("box/api/activity/commentreply") { req -> replyList(req, "caseComments") }
    post("box/api/activity/addcomment") { req -> addComment(req, "caseComments", "caseId") }
    post("box/api/activity/commentfabulous") { req -> like(req, "caseComments", true) }
    post("box/api/activity/cancelcommentfabulous") { req -> like(req, "caseComments", false) }
    get("box/api/Decoration/Comments") { req -> commentList(req, "designerComments") }
    get("box/api/Decoration/CommentReply") { req -> replyList(req, "designerComments") }
    post("box/api/Decoration/AddDesignerComment") { req -> addComment(req, "designerComments", "CaseId") }
    post("box/api/Decoration/AddCompanyComment") { req -> addComment(req, "designerComments", "CaseId") }
    post("box/api/Decoration/CommentFabulous") { req -> like(req, "designerComments", true) }
    post("box/api/Decoration/CancelCommentFabulous") { req -> like(req, "designerComments", false) }
}

private val roomNames = mapOf(1 to "一居", 2 to "两居", 3 to "三居", 4 to "四居")

/** A layout plan in HouseTypeDetailBean's CaseListInfosBean shape. */
private fun ImapicServer.planInfo(p: JsonObject, req: Req): JsonObject {
    val u = user(p.i("userId"))
    val h = houseTypeRow(p.i("houseTypeId"))
    val comments = store.table("caseComments").filter { it.i("caseId") == p.i("id") && it.i("parentId") == 0 }
    return obj("caseId" to p.i("id"), "caseName" to p.s("name"), "image" to url(p.s("image")), "width" to p.i("width"), "height" to p.i("height"),
        "andriodCaseUrl" to url(p.s("caseUrl")), "userId" to p.i("userId"), "nickname" to u?.s("nickName"), "avatar" to url(u?.s("faceImage")),
        "createDate" to p.s("created"), "communityName" to h?.let { communityRow(it.i("communityId"))?.s("name") }, "houseInfo" to h?.s("name")?.substringBefore(' '),
        "buildArea" to h?.s("name")?.substringAfterLast(' '), "description" to p.s("description"), "fabulousCount" to p.likers().size(),
        "collectionCount" to store.table("caseCollects").count { it.i("caseId") == p.i("id") }, "commentCount" to comments.size,
        "isFabulous" to if (p.likers().any { it.asInt == req.userId }) 1 else 0, "isCollect" to if (caseCollected(req, p.i("id"))) 1 else 0,
        "commentTop3" to comments.take(3).map { c -> user(c.i("userId")).let { cu -> obj("nickName" to cu?.s("nickName"), "faceImage" to url(cu?.s("faceImage")), "content" to c.s("content")) } })
}

/** The released plans that pass [filter], as CaseListInfosBean rows. */
private fun ImapicServer.plans(req: Req, filter: (JsonObject) -> Boolean) =
    store.table("plans").filter { it.i("released") == 1 && filter(it) }.map { planInfo(it, req) }

private fun JsonObject.likers(): JsonArray = getAsJsonArray("fabulous") ?: JsonArray().also { add("fabulous", it) }

private fun ImapicServer.comment(c: JsonObject, table: String, me: Int?): JsonObject {
    val u = user(c.i("userId"))
    val replies = store.table(table).filter { it.i("parentId") == c.i("id") }
    return obj("CommentId" to c.i("id"), "UserId" to c.i("userId"), "NickName" to u?.s("nickName"), "Avatar" to url(u?.s("faceImage")), "Content" to c.s("content"),
        "Createdate" to c.s("created"), "FabulousCount" to c.likers().size(), "IsFabulous" to if (c.likers().any { it.asInt == me }) 1 else 0,
        "ReplyCount" to replies.size, "ReNickName" to replies.lastOrNull()?.let { user(it.i("userId"))?.s("nickName") })
}

private fun ImapicServer.commentList(req: Req, table: String): Res {
    val rows = store.table(table).filter { it.i("caseId") == req.int("caseId") && it.i("parentId") == 0 }
        .let { if (req.int("sortid") == 1) it.sortedByDescending { c -> c.s("created") } else it.sortedByDescending { c -> c.likers().size() } }
    return ok(obj("Code" to 200, "Message" to "", "Data" to obj("List" to page(rows, req.int("pageIndex", 1), req.int("pageSize", 30)).map { comment(it, table, req.userId) })))
}

/** The replies under a comment, and replies to those replies, oldest first. */
private fun ImapicServer.replyList(req: Req, table: String): Res {
    val root = store.find(table, "id", req.int("commentId")) ?: return ok(obj("Code" to 404, "Message" to "评论不存在", "Data" to obj("List" to emptyList<Any>())))
    val ids = mutableSetOf(root.i("id"))
    store.table(table).sortedBy { it.i("id") }.forEach { if (it.i("parentId") in ids) ids += it.i("id") }
    val rows = store.table(table).filter { it.i("id") in ids && it !== root }.sortedBy { it.i("id") }
    return ok(obj("Code" to 200, "Message" to "", "Data" to obj("List" to page(rows, req.int("pageIndex", 1), req.int("pageSize", 30)).map { comment(it, table, req.userId) })))
}

private fun ImapicServer.addComment(req: Req, table: String, target: String): Res {
    if (req.userId == null) return ok(obj("Code" to 401, "Message" to "请先登录"))
    val content = req.str("Content")?.trim()
    if (content.isNullOrEmpty()) return ok(obj("Code" to 400, "Message" to "评论内容不能为空"))
    val parent = req.int("ParentId").takeIf { it > 0 }?.let { store.find(table, "id", it) ?: return ok(obj("Code" to 404, "Message" to "评论不存在")) }
    val id = store.nextId(table)
    store.insert(table, obj("id" to id, "caseId" to (parent?.i("caseId") ?: req.int(target)), "userId" to req.userId, "parentId" to (parent?.i("id") ?: 0),
        "content" to content, "created" to now(), "fabulous" to JsonArray()))
    return ok(obj("Code" to 200, "Message" to "", "Data" to id))
}

private fun ImapicServer.like(req: Req, table: String, on: Boolean): Res {
    if (req.userId == null) return ok(obj("Code" to 401, "Message" to "请先登录"))
    val c = store.find(table, "id", req.str("id") ?: req.str("Id")) ?: return ok(obj("Code" to 404, "Message" to "评论不存在"))
    val likers = c.likers()
    val has = likers.any { it.asInt == req.userId }
    if (on && !has) likers.add(req.userId)
    if (!on && has) likers.remove(likers.indexOfFirst { it.asInt == req.userId })
    return ok(obj("Code" to 200, "Message" to "", "Data" to likers.size()))
}

private val orderStates = mapOf(1 to "待设计", 2 to "设计中", 3 to "已完成", 4 to "已取消")
private fun ImapicServer.caseCollected(req: Req, caseId: Int) = store.table("caseCollects").any { it.i("caseId") == caseId && it.i("userId") == req.userId }

/** An order the caller is the client or the designer of, and has not deleted. */
private fun ImapicServer.myOrder(req: Req, id: String?) = store.find("designOrders", "id", id)
    ?.takeIf { (it.i("userId") == req.userId || it.i("designerId") == req.userId) && req.userId !in it.getAsJsonArray("hiddenFor").map { h -> h.asInt } }

private fun ImapicServer.orderStep(req: Req, from: Set<Int>, to: Int, designerOnly: Boolean): Res {
    val o = myOrder(req, req.str("OrderId")) ?: return ok(obj("Code" to 404, "Message" to "没有该订单"))
    if (designerOnly && o.i("designerId") != req.userId) return ok(obj("Code" to 403, "Message" to "只有设计师可以操作"))
    if (o.i("status") !in from) return ok(obj("Code" to 400, "Message" to "订单${orderStates[o.i("status")]}"))
    o.addProperty("status", to)
    return ok(obj("Code" to 200, "Message" to ""))
}

private fun ImapicServer.orderList(req: Req, side: String): Res {
    if (req.userId == null) return ok(obj("Code" to 401, "Message" to "请先登录", "Data" to emptyList<Any>()))
    val mine = store.table("designOrders").filter { it.i(side) == req.userId && req.userId !in it.getAsJsonArray("hiddenFor").map { h -> h.asInt } }
    return ok(obj("Code" to 200, "Message" to "", "Data" to mine.groupBy { it.i("status") }.toSortedMap().map { (status, orders) ->
        obj("OrderStatus" to orderStates[status], "OrderList" to orders.sortedByDescending { it.s("created") }.map { o ->
            val c = store.find("cases", "id", o.i("caseId"))
            val u = user(o.i("userId"))
            val d = user(o.i("designerId"))
            obj("OrderId" to o.i("id").toString(), "Status" to status, "StatusStr" to orderStates[status], "DesignCaseId" to o.i("caseId"),
                "CaseDescription" to c?.s("description"), "CaseImage" to url(c?.s("cover")), "CreateTime" to o.s("created"), "Requsert_tag" to o.s("tags"),
                "UserName" to u?.s("nickName"), "UserAge" to u?.i("age"), "UserSex" to u?.i("sex"), "UserFace" to url(u?.s("faceImage")),
                "DesignerName" to d?.s("nickName"), "DesignerAge" to d?.i("age"), "DesignerSex" to d?.i("sex"), "DesignerFace" to url(d?.s("faceImage")))
        })
    }))
}

private fun ImapicServer.works2d(userId: Int) = store.table("photos").filter { it.i("userId") == userId }.sortedByDescending { it.i("id") }
    .map { p -> obj("photoId" to p.i("id"), "imgUrl" to url(p.s("photoLocalUrl")), "width" to p.i("width"), "height" to p.i("height")) }
