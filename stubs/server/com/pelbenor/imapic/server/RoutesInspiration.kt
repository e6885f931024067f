// Part of the stand-in backend (see ImapicServer.kt): inspiration photos and tags, photo details, likes, comments,
// boards, follows, shares and the user pages that show them.
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.json
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import com.pelbenor.imapic.server.Store.Companion.page
import java.io.ByteArrayInputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

private fun JsonObject.ints(name: String): List<Int> = (get(name) as? JsonArray)?.map { it.asInt } ?: emptyList()
private fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0
private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

private fun ImapicServer.photo(id: Int?): JsonObject? = store.find("photos", "id", id)
private fun ImapicServer.tag(id: Int) = store.find("tags", "id", id)
private fun ImapicServer.tagRow(t: JsonObject) = obj("id" to t.int("id"), "tagName" to t.str("tagName"), "tagType" to t.int("tagType"))

/** A photo as the grids read it (BoardPhotosBean). */
private fun ImapicServer.gridPhoto(p: JsonObject): JsonObject {
    val u = user(p.int("userId"))
    return obj("id" to p.int("id"), "photoLocalUrl" to url(p.str("photoLocalUrl")), "width" to p.int("width"), "height" to p.int("height"),
        "brandLogo" to url(p.str("brandLogo")), "createdBy" to p.int("userId"), "createdName" to u?.str("nickName"),
        "createdFaceImage" to url(u?.str("faceImage")), "sex" to (u?.int("sex") ?: 0), "age" to (u?.int("age") ?: 0),
        "tags" to p.ints("tagIds").mapNotNull { tag(it) }.map { tagRow(it) })
}

private fun ImapicServer.product(id: Int) = store.find("products", "id", id)
private fun ImapicServer.isFollowing(me: Int?, other: Int) = store.table("follows").any { it.int("userId") == me && it.int("followId") == other }
private fun ImapicServer.boardsWith(photoId: Int) = store.table("boards").filter { photoId in it.ints("photoIds") && it.get("isOpened").asBoolean }
private fun ImapicServer.boardPhotos(b: JsonObject) = b.ints("photoIds").mapNotNull { photo(it) }

/** A board as the board lists read it (BoardsSaveBean / BoardDetailsBean rows). */
private fun ImapicServer.boardRow(b: JsonObject, me: Int?): JsonObject {
    val u = user(b.int("userId"))
    val photos = boardPhotos(b)
    return obj("id" to b.int("id"), "userId" to b.int("userId"), "userType" to (u?.int("userType") ?: 0), "nickName" to u?.str("nickName"),
        "faceImage" to url(u?.str("faceImage")), "boardName" to b.str("boardName"), "description" to b.str("description"),
        "imageLocalUrl" to url(b.str("imageLocalUrl").ifEmpty { photos.firstOrNull()?.str("photoLocalUrl") }),
        "categoryName" to store.table("boardCategories").firstOrNull { it.int("id") == b.int("categoryId") }?.str("categoryName"),
        "createdDate" to b.str("createdDate"), "modifiedDate" to b.str("modifiedDate"), "isOpened" to b.get("isOpened").asBoolean,
        "photoCount" to photos.size, "isFollow" to store.table("boardFollows").any { it.int("userId") == me && it.int("boardId") == b.int("id") },
        "boardPhotos" to photos.map { obj("photoLocalUrl" to url(it.str("photoLocalUrl"))) })
}

private fun ImapicServer.userRow(id: Int, me: Int?): JsonObject? = user(id)?.let {
    obj("id" to id, "nickName" to it.str("nickName"), "faceImage" to url(it.str("faceImage")),
        "isFollow" to if (isFollowing(me, id)) 1 else 0, "isUserFollowed" to !isFollowing(me, id))
}

private fun ImapicServer.commentRow(c: JsonObject, me: Int?): JsonObject {
    val u = user(c.int("userId"))
    val replies = store.table("comments").filter { it.int("parentId") == c.int("id") }
    return obj("CommentId" to c.int("id"), "UserId" to c.int("userId"), "NickName" to u?.str("nickName"), "Avatar" to url(u?.str("faceImage")),
        "Content" to c.str("content"), "Createdate" to c.str("createdDate"), "FabulousCount" to c.ints("fabulous").size,
        "IsFabulous" to if (me != null && me in c.ints("fabulous")) 1 else 0,
        "ReplyCount" to replies.size, "ReNickName" to replies.lastOrNull()?.let { user(it.int("userId"))?.str("nickName") })
}

private val needLogin = obj("success" to false, "msg" to "请先登录", "result" to null)

/** Photos carrying every one of [tagIds] (all photos for none), of the given type when there is one, newest first. */
private fun ImapicServer.photosWithTags(tagIds: List<Int>, typeId: Int?) = store.table("photos")
    .filter { p -> (typeId == null || p.int("typeId") == typeId) && p.ints("tagIds").containsAll(tagIds) }
    .sortedByDescending { it.int("id") }

/** The chip tags (tagType 0) that the found photos carry, the queried ones first. */
private fun ImapicServer.chipTags(photos: List<JsonObject>, first: List<Int>) =
    (first + photos.flatMap { it.ints("tagIds") }).distinct().mapNotNull { tag(it) }.filter { it.int("tagType") == 0 }.map { tagRow(it) }

private fun ImapicServer.photoPage(photos: List<JsonObject>, tagIds: List<Int>, pageIndex: Int, pageSize: Int) =
    ok(obj("success" to true, "msg" to "", "result" to obj("photos" to page(photos, pageIndex, pageSize).map { gridPhoto(it) },
        "abortTags" to chipTags(photos, tagIds), "imageList" to null)))

/** Photos ranked by how many tags they share with [p] (then newest), [p] itself left out. */
private fun ImapicServer.relatedTo(p: JsonObject, typeId: Int?) = store.table("photos")
    .filter { it.int("id") != p.int("id") && (typeId == null || it.int("typeId") == typeId) }
    .map { it to it.ints("tagIds").count { t -> t in p.ints("tagIds") } }.filter { it.second > 0 }
    .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenByDescending { it.first.int("id") }).map { it.first }

/** Mean colour of an image, or null if the bytes are no image. */
private fun meanRgb(bytes: ByteArray?): Triple<Double, Double, Double>? {
    val img = bytes?.let { ImageIO.read(ByteArrayInputStream(it)) } ?: return null
    var r = 0.0; var g = 0.0; var b = 0.0
    for (x in 0 until img.width) for (y in 0 until img.height) { val c = img.getRGB(x, y); r += (c shr 16) and 255; g += (c shr 8) and 255; b += c and 255 }
    val n = (img.width * img.height).toDouble()
    return Triple(r / n, g / n, b / n)
}

/** What a profile shows of a user's collections (UserInfoBean's broads, works and products): the newest open board,
 *  the newest collected design and the collected products. */
fun ImapicServer.userCollections(uid: Int, req: Req): List<Pair<String, Any?>> {
    val board = store.table("boards").filter { it.int("userId") == uid && it.get("isOpened").asBoolean }.maxByOrNull { it.str("modifiedDate") }
    val case = store.table("caseCollects").lastOrNull { it.int("userId") == uid }?.let { cc -> store.find("cases", "id", cc.int("caseId")) }
    val d = case?.let { user(it.int("designerId")) }
    return listOf("broads" to board?.let { b -> obj("Id" to b.int("id"), "BoardPhotos" to boardPhotos(b).map { obj("PhotoLocalUrl" to url(it.str("photoLocalUrl"))) }) },
        "works" to case?.let { c -> obj("CaseId" to c.int("id"), "CaseName" to c.str("name"), "Image" to url(c.str("cover")), "ImageWidth" to c.int("width"),
            "ImageHeight" to c.int("height"), "ShareLink" to url("ios3/case/editor.html?caseId=${c.int("id")}"), "CreateDate" to c.str("created"),
            "Avatar" to url(d?.str("faceImage")), "NickName" to d?.str("nickName"), "Sex" to (d?.int("sex") ?: 0), "Age" to (d?.int("age") ?: 0),
            "CommentCount" to store.table("caseComments").count { it.int("caseId") == c.int("id") },
            "CollectionCount" to store.table("caseCollects").count { it.int("caseId") == c.int("id") }, "FabulousCount" to c.int("shareCount"),
            "IsCollection" to if (store.table("caseCollects").any { it.int("caseId") == c.int("id") && it.int("userId") == req.userId }) 1 else 0) },
        "products" to store.table("productCollects").filter { it.int("userId") == uid }.reversed().mapNotNull { product(it.int("productId")) }.map { p ->
            obj("Id" to p.int("id"), "ProductName" to p.str("productName"), "Price" to p.get("price").asDouble.toString(), "PhotoUrl" to url(p.str("photoUrl")),
                "andriodAr" to url(p.str("androidar")), "isVRGoods" to 0) })
}

fun inspirationRoutes(s: ImapicServer) = with(s) {
    // --- the photo feed and its filters ---
    get("box/api/Photo/GetRecommendPhotos") { req ->
        val list = photosWithTags(emptyList(), req.int("typeid", 1))
        ok(obj("success" to true, "msg" to "", "result" to obj("imageList" to page(list, req.int("pageIndex", 1), req.int("pagesize", 20)).map { gridPhoto(it) })))
    }
    get("box/api/Photo/GetRecommendPhotosByPhotoIdV2") { req ->
        val p = photo(req.int("photoId")) ?: return@get ok(obj("success" to false, "msg" to "图片不存在", "result" to emptyList<Any>()))
        ok(obj("success" to true, "msg" to "", "result" to page(relatedTo(p, req.str("typeid")?.toIntOrNull()), req.int("pageIndex", 1), req.int("pagesize", 20)).map { gridPhoto(it) }))
    }
    get("box/api/wish/list") { req ->
        val cats = req.str("categoryIds").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        ok(obj("success" to true, "msg" to "", "result" to store.table("tags").filter { it.int("tagType") == 0 && (cats.isEmpty() || it.int("id") in cats) }
            .map { tagRow(it).apply { addProperty("type", it.int("tagType")) } }))
    }
    post("box/api/Photo/QueryPhotosByConditionV2") { req ->
        val tagId = req.int("tagId", -1)
        val tags = if (tagId == -1) emptyList() else listOf(tagId)
        photoPage(photosWithTags(tags, req.int("typeid", 1)), tags, req.int("pageIndex", 1), req.int("pagesize", 20))
    }
    post("box/api/Photo/QueryPhotosByConditionByTags") { req ->
        val body = req.json as? JsonObject ?: return@post ok(obj("success" to false, "msg" to "参数错误", "result" to null))
        val tags = body.ints("TagIds").ifEmpty { listOf(body.int("tagId")).filter { it > 0 } }
        photoPage(photosWithTags(tags, body.get("typeid")?.asInt), tags, body.get("pageindex")?.asInt ?: 1, body.get("pagesize")?.asInt ?: 20)
    }
    post("box/api/Photo/QueryPhotosByConditionV4") { req ->
        val tagId = req.int("tagId", -1)
        val list = photosWithTags(if (tagId == -1) emptyList() else listOf(tagId), req.str("typeId")?.toIntOrNull())
        ok(obj("success" to true, "msg" to "", "result" to page(list, req.int("pageindex", 1), req.int("pagesize", 20)).map { gridPhoto(it) }))
    }
    // Photos whose picture is closest in colour to the uploaded ones (the uploads are on this server's OSS).
    post("box/api/Photo/QueryPhotosByPhotoV2") { req ->
        val means = req.all("urls").mapNotNull { u -> meanRgb(objects[runCatching { URI(u).path.trim('/') }.getOrDefault(u)]) }
        if (means.isEmpty()) return@post ok(obj("success" to false, "msg" to "图片上传失败", "result" to null))
        val ranked = store.table("photos").sortedBy { p ->
            val m = meanRgb(ImapicServer.placeholderPng(p.str("photoLocalUrl")))!!
            means.minOf { (r, g, b) -> (r - m.first) * (r - m.first) + (g - m.second) * (g - m.second) + (b - m.third) * (b - m.third) }
        }.filter { it.int("id") > 0 }
        ok(obj("success" to true, "msg" to "", "result" to obj("imageList" to page(ranked, req.int("pageindex", 1), req.int("pagesize", 20)).map { gridPhoto(it) })))
    }
    get("box/api/photo/GetSpaceCategory") {
        ok(obj("success" to 1, "Message" to "", "Data" to store.table("tags").filter { it.int("tagType") == 1 }.map { obj("id" to it.int("id"), "CategoryName" to it.str("tagName"), "isChecked" to false) }))
    }
    get("box/api/photo/GetSpaceTags") { req ->
        val space = req.int("id")
        if (store.table("tags").none { it.int("id") == space && it.int("tagType") == 1 }) return@get ok(obj("success" to 0, "Message" to "没有该空间", "Data" to null))
        // A group with no tags comes as null.
        fun of(type: Int) = store.table("tags").filter { it.int("tagType") == type && it.int("spaceId") == space }.map { obj("tagId" to it.int("id"), "tagname" to it.str("tagName"), "isChecked" to false) }.takeIf { it.isNotEmpty() }
        ok(obj("success" to 1, "Message" to "", "Data" to obj("GNTags" to of(2), "CCTags" to of(3))))
    }

    // --- one photo ---
    get("box/api/Photo/GetPhotoDetail") { req ->
        val p = photo(req.int("photoId")) ?: return@get ok(obj("success" to false, "msg" to "图片不存在", "result" to null))
        val u = user(p.int("userId"))
        val last = boardsWith(p.int("id")).maxByOrNull { it.str("modifiedDate") }
        ok(obj("success" to true, "msg" to "", "result" to obj("id" to p.int("id"), "photoName" to p.str("photoName"), "description" to p.str("description"),
            "photoLocalUrl" to url(p.str("photoLocalUrl")), "photo3DUrl" to url(p.str("photo3DUrl")), "andriodCaseUrl" to url(p.str("andriodCaseUrl")),
            "width" to p.int("width"), "height" to p.int("height"), "isHotArea" to p.int("isHotArea"), "userId" to p.int("userId"),
            "createdName" to u?.str("nickName"), "createdFaceImage" to url(u?.str("faceImage")), "createdDate" to p.str("createdDate"),
            "sex" to (u?.int("sex") ?: 0), "age" to (u?.int("age") ?: 0), "isFollow" to if (isFollowing(req.userId, p.int("userId"))) 1 else 0,
            "commentCount" to store.table("comments").count { it.int("photoId") == p.int("id") }, "savedCount" to boardsWith(p.int("id")).size,
            "sharedCount" to p.int("sharedCount"), "lastBoardId" to (last?.int("id") ?: 0), "lastNickName" to last?.let { user(it.int("userId"))?.str("nickName") },
            "lastFaceImage" to last?.let { url(user(it.int("userId"))?.str("faceImage")) },
            "products" to (p.get("products") as JsonArray).map { it.asJsonObject }.mapNotNull { pp ->
                product(pp.int("productId"))?.let { pr -> obj("id" to pr.int("id"), "productName" to pr.str("productName"), "photoUrl" to url(pr.str("photoUrl")),
                    "categoryName" to pr.str("categoryName"), "brandName" to pr.str("brandName"), "price" to pr.get("price").asDouble,
                    "isCollect" to store.table("productCollects").any { it.int("userId") == req.userId && it.int("productId") == pr.int("id") },
                    "x" to pp.get("x").asFloat, "y" to pp.get("y").asFloat) } },
            "boardPhotos" to (last?.let { boardPhotos(it).map { bp -> gridPhoto(bp) } } ?: emptyList()))))
    }
    // The tappable spots of a photo: one per tagged product (its space and style tags) and the whole room (function and size tags).
    get("box/api/Photo/GetPhotoSearch") { req ->
        val p = photo(req.int("photoId")) ?: return@get ok(obj("success" to false, "msg" to "图片不存在", "result" to null))
        val tags = p.ints("tagIds").mapNotNull { tag(it) }
        fun rows(types: Set<Int>) = tags.filter { it.int("tagType") in types }.map { tagRow(it) }
        ok(obj("success" to true, "msg" to "", "result" to obj("photoLocalUrl" to url(p.str("photoLocalUrl")), "width" to p.int("width"), "height" to p.int("height"),
            "isLike" to if (store.table("photoLikes").any { it.int("userId") == req.userId && it.int("photoId") == p.int("id") }) 1 else 0,
            "tags" to rows(setOf(0, 1, 2, 3)),
            "objects" to (p.get("products") as JsonArray).map { it.asJsonObject }.map { obj("x" to it.get("x").asFloat, "y" to it.get("y").asFloat, "tags" to rows(setOf(0, 1))) },
            "areas" to listOf(obj("x" to 0f, "y" to 0f, "width" to p.int("width").toFloat(), "height" to p.int("height").toFloat(), "tags" to rows(setOf(2, 3)))))))
    }
    post("box/api/Photo/QueryRecommendPhotosByTagIdsV3") { req ->
        val body = req.json as? JsonObject ?: return@post ok(obj("success" to false, "msg" to "参数错误", "result" to null))
        val tags = (body.get("tags") as? JsonArray)?.map { it.asJsonObject.int("id") } ?: emptyList()
        val list = store.table("photos").filter { it.int("id") != body.int("photoId") }
            .map { it to it.ints("tagIds").count { t -> t in tags } }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenByDescending { it.first.int("id") }).map { it.first }
        ok(obj("success" to true, "msg" to "", "result" to obj("photos" to page(list, body.get("pageindex")?.asInt ?: 1, body.get("pagesize")?.asInt ?: 10).map { gridPhoto(it) })))
    }
    post("box/api/photo/AddPhotoLike") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        if (photo(req.int("photoId")) == null) return@post ok(obj("success" to 0, "Message" to "图片不存在"))
        if (store.table("photoLikes").none { it.int("userId") == req.userId && it.int("photoId") == req.int("photoId") })
            store.insert("photoLikes", obj("userId" to req.userId, "photoId" to req.int("photoId")))
        ok(obj("success" to 1, "Message" to ""))
    }
    post("box/api/photo/DeletePhotoLike") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        store.table("photoLikes").removeIf { it.int("userId") == req.userId && it.int("photoId") == req.int("photoId") }
        ok(obj("success" to 1, "Message" to ""))
    }
    get("box/api/kuka/GetCaseIdByPhotoId") { req ->
        if (photo(req.int("photoId")) == null) return@get ok(obj("Code" to 404, "Message" to "图片不存在", "Data" to emptyList<Any>()))
        ok(obj("Code" to 200, "Message" to "", "Data" to store.table("cases").filter { it.int("photoId") == req.int("photoId") }
            .map { obj("case_id" to it.int("id"), "housetype_id" to it.int("houseTypeId")) }))
    }
    get("box/api/photo/share") { req ->
        val p = photo(req.int("photoid")) ?: return@get ok(obj("success" to false, "msg" to "图片不存在"))
        p.addProperty("sharedCount", p.int("sharedCount") + 1)
        ok(obj("success" to true, "msg" to ""))
    }
    get("box/api/Photo/GetSavedBoards") { req ->
        ok(obj("result" to page(boardsWith(req.int("photoId")), req.int("pageindex", 1), req.int("pagesize", 20)).map { boardRow(it, req.userId) }))
    }

    // --- comments on photos ---
    get("box/api/activity/GetPhotoComment") { req ->
        val list = store.table("comments").filter { it.int("photoId") == req.int("caseId") && it.int("parentId") == 0 }
            .sortedWith(if (req.int("sortid") == 0) compareByDescending<JsonObject> { it.ints("fabulous").size }.thenByDescending { it.str("createdDate") } else compareByDescending { it.str("createdDate") })
        ok(obj("Code" to 200, "Message" to "", "Data" to obj("List" to page(list, req.int("pageIndex", 1), req.int("pageSize", 30)).map { commentRow(it, req.userId) })))
    }
    get("box/api/activity/PhotoCommentReply") { req ->
        val root = store.find("comments", "id", req.int("commentId")) ?: return@get ok(obj("Code" to 404, "Message" to "评论不存在", "Data" to obj("List" to emptyList<Any>())))
        val replies = store.table("comments").filter { it.int("parentId") == root.int("id") }.sortedBy { it.str("createdDate") }
        ok(obj("Code" to 200, "Message" to "", "Data" to obj("List" to page(replies, req.int("pageIndex", 1), req.int("pageSize", 30)).map { commentRow(it, req.userId) })))
    }
    post("box/api/activity/AddPhotoComment") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val content = req.str("Content")?.trim()
        if (content.isNullOrEmpty()) return@post ok(obj("success" to false, "msg" to "评论内容为空"))
        val parent = req.int("ParentId")
        val photoId = if (parent > 0) store.find("comments", "id", parent)?.int("photoId") ?: 0 else req.int("caseId")
        if (photo(photoId) == null) return@post ok(obj("success" to false, "msg" to "图片不存在"))
        store.insert("comments", obj("id" to store.nextId("comments"), "photoId" to photoId, "userId" to req.userId, "parentId" to parent,
            "content" to content, "createdDate" to now(), "fabulous" to emptyList<Int>()))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/activity/PhotoCommentFabulous") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val c = store.find("comments", "id", req.int("id")) ?: return@post ok(obj("success" to false, "msg" to "评论不存在"))
        if (req.userId !in c.ints("fabulous")) (c.get("fabulous") as JsonArray).add(req.userId)
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/activity/CancelPhotoCommentFabulous") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val c = store.find("comments", "id", req.int("id")) ?: return@post ok(obj("success" to false, "msg" to "评论不存在"))
        (c.get("fabulous") as JsonArray).removeAll { it.asInt == req.userId }
        ok(obj("success" to true, "msg" to ""))
    }
    get("box/api/Photo/GetUserComments") { req ->
        if (req.userId == null) return@get json(401, needLogin)
        val list = store.table("comments").filter { it.int("userId") == req.userId }.sortedByDescending { it.str("createdDate") }
        ok(obj("success" to true, "msg" to "", "result" to page(list, req.int("pageindex", 1), req.int("pagesize", 20)).map { c ->
            val p = photo(c.int("photoId"))
            obj("itemId" to c.int("photoId").toString(), "itemName" to p?.str("photoName"), "photoUrl" to url(p?.str("photoLocalUrl")),
                "content" to c.str("content"), "modifiedDate" to c.str("createdDate")) }))
    }
    get("box/api/Photo/GetComments") { req ->
        val list = store.table("comments").filter { it.int("photoId") == req.int("photoId") && it.int("parentId") == 0 }.sortedByDescending { it.str("createdDate") }
        ok(obj("result" to page(list, req.int("pageindex", 1), req.int("pagesize", 20)).map { c ->
            val u = user(c.int("userId"))
            obj("userId" to c.int("userId"), "nickname" to u?.str("nickName"), "faceImage" to url(u?.str("faceImage")), "content" to c.str("content"),
                "modifiedDate" to c.str("createdDate"), "isFollowing" to if (isFollowing(req.userId, c.int("userId"))) 1 else 0) }))
    }

    // --- boards ---
    post("box/api/Users/QueryUserBoards") { req ->
        val uid = req.str("userId")?.toIntOrNull() ?: req.userId
        val list = store.table("boards").filter { it.int("userId") == uid && (uid == req.userId || it.get("isOpened").asBoolean) }.sortedByDescending { it.str("modifiedDate") }
        ok(obj("success" to true, "msg" to "", "result" to page(list, req.int("pageIndex", 1), req.int("pagesize", 20)).map { boardRow(it, req.userId) }))
    }
    get("box/api/UserShip/QueryUserBoards") { req ->
        val uid = req.str("userid")?.toIntOrNull()
        val list = store.table("boards").filter { it.int("userId") == uid && (uid == req.userId || it.get("isOpened").asBoolean) }.sortedByDescending { it.str("modifiedDate") }
        ok(obj("result" to page(list, req.int("pageindex", 1), req.int("pagesize", 20)).map { boardRow(it, req.userId) }))
    }
    post("box/api/Photo/SavePhoto") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val b = store.find("boards", "id", req.int("boardId"))
        val p = photo(req.int("photoId"))
        when {
            b == null || b.int("userId") != req.userId -> ok(obj("success" to false, "msg" to "画板不存在"))
            p == null -> ok(obj("success" to false, "msg" to "图片不存在"))
            p.int("id") in b.ints("photoIds") -> ok(obj("success" to false, "msg" to "已保存到该画板"))
            else -> { (b.get("photoIds") as JsonArray).add(p.int("id")); b.addProperty("modifiedDate", now()); ok(obj("success" to true, "msg" to "")) }
        }
    }
    post("box/api/Users/AddBoard") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val body = req.json as? JsonObject
        val name = (req.str("boardName") ?: body?.str("boardName"))?.trim()
        if (name.isNullOrEmpty()) return@post ok(obj("success" to false, "Message" to "画板名称为空"))
        if (store.table("boards").any { it.int("userId") == req.userId && it.str("boardName") == name }) return@post ok(obj("success" to false, "Message" to "画板名称已存在"))
        val photoId = req.str("photoId")?.toIntOrNull() ?: body?.int("photoId") ?: 0
        val opened = (req.str("isOpened") ?: body?.get("isOpened")?.asString ?: "true").toBoolean()
        val id = store.nextId("boards")
        store.insert("boards", obj("id" to id, "userId" to req.userId, "boardName" to name, "description" to (body?.str("description") ?: ""),
            "imageLocalUrl" to "", "categoryId" to 0, "isOpened" to opened, "createdDate" to now(), "modifiedDate" to now(),
            "photoIds" to if (photo(photoId) != null) listOf(photoId) else emptyList()))
        ok(obj("success" to true, "Message" to "", "result" to id))
    }
    get("box/api/Users/GetBoardDetailV2/{id}") { req ->
        val b = store.find("boards", "id", req.vars["id"]) ?: return@get ok(obj("result" to null))
        ok(obj("result" to boardRow(b, req.userId).apply { add("photos", ImapicServer.gson.toJsonTree(boardPhotos(b).map { gridPhoto(it) })) }))
    }
    get("box/api/System/GetCategoryList") { req ->
        ok(obj("success" to true, "result" to store.table("boardCategories").filter { it.int("parentId") == req.int("parentId") }.map { obj("id" to it.int("id"), "categoryName" to it.str("categoryName")) }))
    }
    post("box/api/Users/updateBoard") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val b = store.find("boards", "id", req.str("id")) ?: return@post ok(obj("success" to false, "msg" to "画板不存在"))
        if (b.int("userId") != req.userId) return@post ok(obj("success" to false, "msg" to "无权修改"))
        val name = req.str("boardName")?.trim()
        if (name.isNullOrEmpty()) return@post ok(obj("success" to false, "msg" to "画板名称为空"))
        b.addProperty("boardName", name); b.addProperty("description", req.str("description") ?: "")
        req.str("imageLocalUrl")?.takeIf { it.isNotEmpty() }?.let { b.addProperty("imageLocalUrl", it) }
        b.addProperty("isOpened", req.str("isOpened")?.toBoolean() ?: true); b.addProperty("categoryId", req.int("categoryId", 96)); b.addProperty("modifiedDate", now())
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/Users/DeleteBoard/{id}") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val b = store.find("boards", "id", req.vars["id"])
        if (b == null || b.int("userId") != req.userId) return@post ok(obj("success" to false, "msg" to "画板不存在"))
        store.table("boards").remove(b); store.table("boardComments").removeIf { it.int("boardId") == b.int("id") }
        ok(obj("success" to true, "msg" to ""))
    }
    get("box/api/Photo/GetBoardCommentDetail") { req ->
        val b = store.find("boards", "id", req.int("boardId")) ?: return@get ok(obj("success" to false, "result" to null))
        val mine = store.table("boardComments").firstOrNull { it.int("boardId") == b.int("id") && it.int("userId") == req.userId }
        ok(obj("success" to true, "result" to obj("photos" to boardPhotos(b).map { obj("photoLocalUrl" to url(it.str("photoLocalUrl"))) },
            "likeType" to (mine?.int("likeType") ?: 0), "content" to mine?.str("content"),
            "commentCount" to store.table("boardComments").count { it.int("boardId") == b.int("id") })))
    }
    post("box/api/Photo/AddBoardComment") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val b = store.find("boards", "id", req.str("BoardId")) ?: return@post ok(obj("success" to false, "msg" to "画板不存在"))
        store.table("boardComments").removeIf { it.int("boardId") == b.int("id") && it.int("userId") == req.userId }
        store.insert("boardComments", obj("boardId" to b.int("id"), "userId" to req.userId, "likeType" to req.int("likeType"), "content" to (req.str("content") ?: ""), "createdDate" to now()))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/Users/AddFollowBoard") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        if (store.find("boards", "id", req.str("boardId")) == null) return@post ok(obj("success" to false, "msg" to "画板不存在"))
        if (store.table("boardFollows").none { it.int("userId") == req.userId && it.int("boardId") == req.int("boardId") })
            store.insert("boardFollows", obj("userId" to req.userId, "boardId" to req.int("boardId")))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/Users/CancelFollowBoard") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        store.table("boardFollows").removeIf { it.int("userId") == req.userId && it.int("boardId") == req.int("boardId") }
        ok(obj("success" to true, "msg" to ""))
    }

    // --- followed boards and themes (MyFollowActivity) ---
    fun followRows(rows: List<JsonObject>, req: Req) = ok(obj("success" to true, "msg" to "", "result" to page(rows, req.int("pageindex", 1), req.int("pagesize", 10))))
    fun followBoardRow(b: JsonObject, me: Int?) = obj("id" to b.int("id"), "boardName" to b.str("boardName"), "nickName" to user(b.int("userId"))?.str("nickName"),
        "photos" to boardPhotos(b).joinToString(",") { url(it.str("photoLocalUrl"))!! },
        "isFollowing" to store.table("boardFollows").any { it.int("userId") == me && it.int("boardId") == b.int("id") })
    get("box/api/Users/GetFollowingBoards") { req ->
        if (req.userId == null) return@get json(401, needLogin)
        followRows(store.table("boardFollows").filter { it.int("userId") == req.userId }.mapNotNull { store.find("boards", "id", it.int("boardId")) }.map { followBoardRow(it, req.userId) }, req)
    }
    get("box/api/Users/GetFollowerBoards") { req ->
        if (req.userId == null) return@get json(401, needLogin)
        followRows(store.table("boards").filter { b -> b.int("userId") == req.userId && store.table("boardFollows").any { it.int("boardId") == b.int("id") } }.map { followBoardRow(it, req.userId) }, req)
    }
    get("box/api/Users/GetUserCategorys") { req ->
        if (req.userId == null) return@get json(401, needLogin)
        followRows(store.table("categoryFollows").filter { it.int("userId") == req.userId }.mapNotNull { store.find("boardCategories", "id", it.int("categoryId")) }
            .map { obj("id" to it.int("id"), "categoryName" to it.str("categoryName"), "imageLocalUrl" to url("img/category-${it.int("id")}.png"), "isFollow" to true) }, req)
    }
    post("box/api/Users/AddUserCategory") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        if (store.find("boardCategories", "id", req.int("categoryId")) == null) return@post ok(obj("success" to false, "msg" to "分类不存在"))
        if (store.table("categoryFollows").none { it.int("userId") == req.userId && it.int("categoryId") == req.int("categoryId") })
            store.insert("categoryFollows", obj("userId" to req.userId, "categoryId" to req.int("categoryId")))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/Users/CancelUserCategory") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        store.table("categoryFollows").removeIf { it.int("userId") == req.userId && it.int("categoryId") == req.int("categoryId") }
        ok(obj("success" to true, "msg" to ""))
    }

    // --- a user's designs, collected designs and products (UserDetailsActivity's pages) ---
    fun collectedCase(req: Req, id: Int) = store.table("caseCollects").any { it.int("caseId") == id && it.int("userId") == req.userId }
    get("box/api/Decoration/DesingerWorks") { req ->
        val works = store.table("cases").filter { it.int("designerId") == req.int("desingerId") }.sortedByDescending { it.str("created") }
        ok(obj("Data" to obj("Table" to store.table("boards").filter { it.int("userId") == req.int("desingerId") && it.get("isOpened").asBoolean }
                .flatMap { boardPhotos(it) }.distinctBy { it.int("id") }.map { obj("imgUrl" to url(it.str("photoLocalUrl"))) },
            "Table1" to works.map { c -> obj("id" to c.int("id"), "Description" to c.str("name"), "imgUrl" to url(c.str("cover")),
                "ShareLink" to url("ios3/case/editor.html?caseId=${c.int("id")}"), "IsCollection" to if (collectedCase(req, c.int("id"))) 1 else 0,
                "collectioncount" to store.table("caseCollects").count { it.int("caseId") == c.int("id") },
                "commentcount" to store.table("caseComments").count { it.int("caseId") == c.int("id") }, "fabulouscount" to c.int("shareCount")) })))
    }
    // Her collected designs, or mine when no id is sent.
    for (path in listOf("box/api/UserShip/GetHerCollectWork", "box/api/usership/GetMyCollectWork")) get(path) { req ->
        val ids = store.table("caseCollects").filter { it.int("userId") == (req.str("id")?.toIntOrNull() ?: req.userId) }.map { it.int("caseId") }
        ok(store.table("cases").filter { it.int("id") in ids }.map { c ->
            val d = user(c.int("designerId"))
            obj("CaseId" to c.int("id"), "CaseName" to c.str("name"), "Image" to url(c.str("cover")), "ImageWidth" to c.int("width"), "ImageHeight" to c.int("height"),
                "ShareLink" to url("ios3/case/editor.html?caseId=${c.int("id")}"), "CreateDate" to c.str("created"), "Avatar" to url(d?.str("faceImage")),
                "NickName" to d?.str("nickName"), "Sex" to (d?.int("sex") ?: 0), "Age" to (d?.int("age") ?: 0),
                "CommentCount" to store.table("caseComments").count { it.int("caseId") == c.int("id") },
                "CollectionCount" to store.table("caseCollects").count { it.int("caseId") == c.int("id") }, "FabulousCount" to c.int("shareCount"),
                "IsCollection" to if (collectedCase(req, c.int("id"))) 1 else 0) })
    }
    get("box/api/usership/GetProductCollects") { req ->
        val rows = store.table("productCollects").filter { it.int("userId") == req.str("userID")?.toIntOrNull() }.reversed().mapNotNull { product(it.int("productId")) }
        ok(obj("success" to true, "result" to page(rows, req.int("pageindex", 1), req.int("pagesize", 20)).map { p ->
            obj("id" to p.int("id"), "productName" to p.str("productName"), "photoUrl" to url(p.str("photoUrl")), "price" to p.get("price").asDouble,
                "discount" to (p.get("discount")?.asDouble ?: 0.0), "andriodAr" to url(p.str("androidar")), "isVRGoods" to 0) }))
    }
    get("box/api/design/ShareCase") { req ->
        val c = store.find("cases", "id", req.int("caseId")) ?: return@get ok(obj("success" to false, "msg" to "案例不存在"))
        c.addProperty("shareCount", c.int("shareCount") + 1)
        ok(obj("success" to true, "msg" to ""))
    }

    // --- following people ---
    post("box/api/Users/AddUserFollowing") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        val other = req.int("userId")
        if (user(other) == null || other == req.userId) return@post ok(obj("success" to false, "msg" to "不能关注该用户"))
        if (!isFollowing(req.userId, other)) store.insert("follows", obj("userId" to req.userId, "followId" to other))
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/Users/CancelUserFollowing") { req ->
        if (req.userId == null) return@post json(401, needLogin)
        store.table("follows").removeIf { it.int("userId") == req.userId && it.int("followId") == req.int("userId") }
        ok(obj("success" to true, "msg" to ""))
    }
    fun follows(uid: Int?, followers: Boolean, req: Req, pageKey: String = "pageindex") = store.table("follows")
        .filter { (if (followers) it.int("followId") else it.int("userId")) == uid }
        .mapNotNull { userRow(if (followers) it.int("userId") else it.int("followId"), req.userId) }
        .let { ok(obj("success" to true, "msg" to "", "result" to page(it, req.int(pageKey, 1), req.int("pagesize", 20)))) }
    get("box/api/UserShip/GetUserFollowersById") { req -> follows(req.str("uid")?.toIntOrNull(), true, req) }
    get("box/api/UserShip/GetUserFollowingsById") { req -> follows(req.str("uid")?.toIntOrNull(), false, req) }
    get("box/api/Users/GetUserFollowers") { req -> if (req.userId == null) json(401, needLogin) else follows(req.userId, true, req) }
    get("box/api/Users/GetUserFollowings") { req -> if (req.userId == null) json(401, needLogin) else follows(req.userId, false, req) }
    get("box/api/usership/GetMyShip") { req ->
        val u = user(req.int("id")) ?: return@get json(404, obj("message" to "no such user"))
        fun faces(ids: List<Int>) = ids.take(5).mapNotNull { user(it) }.map { obj("Id" to it.int("id"), "FaceImage" to url(it.str("faceImage"))) }
        ok(obj("usermodel" to obj("AffectiveStr" to listOf("保密", "单身", "恋爱中", "已婚", "离异", "保密").getOrElse(u.int("affective")) { "保密" },
            "Constellation" to u.str("constellation"), "Occupation" to u.str("occupation"), "Hobby" to u.str("hobby"), "Description" to u.str("description")),
            "follow" to faces(store.table("follows").filter { it.int("userId") == u.int("id") }.map { it.int("followId") }),
            "fans" to faces(store.table("follows").filter { it.int("followId") == u.int("id") }.map { it.int("userId") })))
    }
}
