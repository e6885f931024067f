// Part of the stand-in backend (see ImapicServer.kt): my renderings and their cloud albums, the spaces to design, and
// design ideas from a face photo.
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok

/**
 * Serves the web-area routes from the in-memory store. Each handler reads the request, filters or
 * edits the JSON rows of named tables, and answers through ok in the envelope the app reads. Every
 * route on the caller's renderings and albums answers webNotLoggedIn when the request has no user
 * id. Renderings, albums and album images are linked only by ids. Deleting a rendering or an album
 * therefore also drops its album-image rows, and adding pictures to an album maps an album-image
 * id back to its rendering. Nothing here renders or recognises anything: getitemgeometry builds a
 * plain box mesh from the item's size, and FaceRegister keeps only the byte count of a photo that
 * decodes.
 */
private val webNotLoggedIn = obj("success" to 0, "Message" to "请先登录", "Data" to null)

/** The caller's finished renderings, newest first. */
private fun ImapicServer.myRenderings(userId: Int) =
    store.table("renderings").filter { it["userId"].asInt == userId && it["state"].asInt == 1 }.sortedByDescending { it["Createdate"].asString }

/** A rendering as the app's PicsBean reads it; [id] replaces its Id (an album image answers with its own id). */
private fun ImapicServer.pic(r: JsonObject, id: Int = r["Id"].asInt) = obj(
    "Id" to id, "CaseID" to r["CaseID"].asInt, "HouseTypeID" to r["HouseTypeID"].asInt, "Image" to url(r["Image"].asString),
    "Url" to url(r["Url"].asString), "NewPelbenor" to url(r["NewPelbenor"].asString), "ClearName" to r["ClearName"].asString,
    "Createdate" to r["Createdate"].asString)

/** The ids of a JSON array body (numbers or numeric strings). */
private fun ids(req: Req): Set<Int> = ((req.json as? JsonArray)?.mapNotNull { it.asString.toIntOrNull() } ?: emptyList()).toSet()

private fun ImapicServer.myAlbum(userId: Int, id: Int?) = store.table("renderingAlbums").firstOrNull { it["Id"].asInt == id && it["userId"].asInt == userId }

/** The images of album [albumId] with the rendering each one shows. */
private fun ImapicServer.albumImgs(albumId: Int) = store.table("renderingAlbumImgs").filter { it["albumId"].asInt == albumId }
    .mapNotNull { img -> store.find("renderings", "Id", img["renderingId"].asInt)?.let { img to it } }

/** A share link for the pictures [ids]. */
private fun ImapicServer.shareLink(kind: String, ids: Set<Int>) =
    ok(if (ids.isEmpty()) obj("success" to 0, "Data" to "没有可分享的图片", "NewData" to null)
       else obj("success" to 1, "Data" to "", "NewData" to obj("newdejian" to baseUrl + "ios3/share1/image.html?$kind=" + ids.joinToString(","))))

fun webRoutes(s: ImapicServer) = with(s) {
    // Year → month → day tree; each level lists every picture below it, so a picture of a day is also in its month and year.
    get("box/api/rendering/VrayPicList") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        fun part(r: JsonObject, i: Int) = r["Createdate"].asString.substring(0, 10).split('-')[i].toInt().toString()
        val years = myRenderings(uid).groupBy { part(it, 0) }.map { (y, inYear) ->
            obj("dt" to y, "pics" to inYear.map { pic(it) }, "subs" to inYear.groupBy { part(it, 1) }.map { (m, inMonth) ->
                obj("dt" to m, "pics" to inMonth.map { pic(it) }, "subs" to inMonth.groupBy { part(it, 2) }.map { (d, inDay) ->
                    obj("dt" to d, "pics" to inDay.map { pic(it) }) }) }) }
        ok(obj("success" to 1, "Data" to years))
    }
    get("box/api/rendering/VrayRenderingWaitCount2") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        val waiting = store.table("renderings").count { it["userId"].asInt == uid && it["state"].asInt == 0 }
        ok(obj("success" to 1, "Data" to obj("Count" to waiting, "type" to 1)))
    }
    post("box/api/Rendering/DelRenderingImage") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val gone = store.table("renderings").filter { it["userId"].asInt == uid && it["Id"].asInt in ids(req) }.map { it["Id"].asInt }.toSet()
        store.table("renderings").removeIf { it["Id"].asInt in gone }
        store.table("renderingAlbumImgs").removeIf { it["renderingId"].asInt in gone }
        ok(obj("success" to if (gone.isEmpty()) 0 else 1, "Data" to gone.size))
    }
    get("box/api/rendering/GetRenderingAlbum") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        ok(obj("success" to 1, "Data" to store.table("renderingAlbums").filter { it["userId"].asInt == uid }.map { a ->
            obj("Id" to a["Id"].asInt, "AlbumName" to a["AlbumName"].asString, "img" to albumImgs(a["Id"].asInt).firstOrNull()?.second?.let { url(it["Image"].asString) })
        }))
    }
    post("box/api/rendering/AddRenderingAlbum") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val name = req.str("AlbumName")?.trim()
        if (name.isNullOrEmpty()) return@post ok(obj("success" to 0, "Message" to "相册名称不能为空", "Data" to 0))
        val id = store.nextId("renderingAlbums", "Id")
        store.insert("renderingAlbums", obj("Id" to id, "userId" to uid, "AlbumName" to name))
        ok(obj("success" to 1, "Message" to "", "Data" to id))
    }
    post("box/api/rendering/DelRenderingAlbum") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val gone = ids(req).filter { myAlbum(uid, it) != null }.toSet()
        store.table("renderingAlbums").removeIf { it["Id"].asInt in gone }
        store.table("renderingAlbumImgs").removeIf { it["albumId"].asInt in gone }
        ok(obj("success" to if (gone.isEmpty()) 0 else 1, "Message" to if (gone.isEmpty()) "相册不存在" else "", "Data" to gone.size))
    }
    // Body: {"albumId": "...", "pics": [{"Id": renderingId, ...}]}; a picture already in the album is not added twice.
    post("box/api/rendering/AddImgToRenderingAlbum") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val body = req.json as? JsonObject
        val album = myAlbum(uid, body?.get("albumId")?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull())
            ?: return@post ok(obj("success" to 0, "Data" to "相册不存在", "NewData" to null))
        val albumId = album["Id"].asInt
        val have = albumImgs(albumId).map { it.second["Id"].asInt }.toMutableSet()
        for (p in (body!!.get("pics") as? JsonArray ?: JsonArray())) {
            // A picture moved from another album carries that album picture's id; its image tells which rendering it shows.
            val image = p.asJsonObject["Image"]?.takeIf { !it.isJsonNull }?.asString
            fun shows(r: JsonObject?) = r?.takeIf { it["userId"].asInt == uid && (image == null || url(it["Image"].asString) == image) }
            val pid = p.asJsonObject["Id"].asInt
            val rid = (shows(store.find("renderings", "Id", pid))
                ?: shows(store.find("renderingAlbumImgs", "Id", pid)?.let { store.find("renderings", "Id", it["renderingId"].asInt) }))?.get("Id")?.asInt ?: continue
            if (rid in have) continue
            store.insert("renderingAlbumImgs", obj("Id" to store.nextId("renderingAlbumImgs", "Id"), "albumId" to albumId, "renderingId" to rid))
            have += rid
        }
        ok(obj("success" to 1, "Data" to "", "NewData" to null))
    }
    get("box/api/rendering/GetRenderingAlbumImgs") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        val album = myAlbum(uid, req.str("id")?.toIntOrNull()) ?: return@get ok(obj("success" to 0, "Data" to emptyList<Any>()))
        ok(obj("success" to 1, "Data" to albumImgs(album["Id"].asInt).map { (img, r) -> pic(r, img["Id"].asInt) }))
    }
    post("box/api/rendering/DelRenderingAlbumImgs") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val mine = store.table("renderingAlbums").filter { it["userId"].asInt == uid }.map { it["Id"].asInt }.toSet()
        val gone = store.table("renderingAlbumImgs").filter { it["albumId"].asInt in mine && it["Id"].asInt in ids(req) }
        store.table("renderingAlbumImgs").removeAll(gone)
        ok(obj("success" to if (gone.isEmpty()) 0 else 1, "Data" to gone.size))
    }
    post("box/api/Rendering/ShareImgs") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        shareLink("ids", ids(req).filter { id -> myRenderings(uid).any { it["Id"].asInt == id } }.toSet())
    }
    post("box/api/Rendering/ShareAlbumImgs") { req ->
        val uid = req.userId ?: return@post ok(webNotLoggedIn)
        val mine = store.table("renderingAlbums").filter { it["userId"].asInt == uid }.map { it["Id"].asInt }.toSet()
        shareLink("albumImgs", ids(req).filter { id -> store.table("renderingAlbumImgs").any { it["Id"].asInt == id && it["albumId"].asInt in mine } }.toSet())
    }

    // Designers' cases grouped by the month they were made, newest first, marked when the caller collected them.
    get("box/api/design/CaseList") { req ->
        val designed = store.table("cases").filter { it["kind"].asString == "guide" }.sortedByDescending { it["created"].asString }
        ok(obj("Data" to designed.groupBy { it["created"].asString.substring(0, 7) }.map { (ym, inMonth) ->
            val month = ym.substring(5).toInt()
            obj("Month" to "${month}月", "Month_en" to java.text.DateFormatSymbols(java.util.Locale.ENGLISH).shortMonths[month - 1].uppercase(),
                "CaseList" to inMonth.map { c ->
                    val id = c["id"].asInt
                    val d = store.find("users", "id", c["designerId"].asInt)!!
                    obj("CaseId" to id, "CaseName" to c["name"].asString, "CaseImage" to url(c["cover"].asString), "Date" to c["created"].asString,
                        "ShareLink" to baseUrl + "ios3/case/editor.html?caseId=$id", "DesingerId" to d["id"].asString, "Nickname" to d["nickName"].asString,
                        "FaceImage" to url(d["faceImage"].asString), "Age" to d["age"].asInt, "Sex" to d["sex"].asInt,
                        "IsCollection" to if (store.table("caseCollects").any { it["caseId"].asInt == id && it["userId"].asInt == req.userId }) 1 else 0,
                        "CollectionCount" to store.table("caseCollects").count { it["caseId"].asInt == id },
                        "CommentCount" to store.table("caseComments").count { it["caseId"].asInt == id }, "ShareCount" to c["shareCount"].asInt)
                })
        }))
    }
    // Room shapes to start a floor plan from; categoryIds (space ids, comma-separated) keeps the shapes of those spaces.
    get("box/api/box/DefaultShape") { req ->
        val spaces = (req.str("categoryIds") ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }
        ok(obj("success" to 1, "Data" to store.table("roomShapes").filter { s -> spaces.isEmpty() || s["spaceIds"].asJsonArray.any { it.asInt in spaces } }
            .map { obj("Type" to it["Type"].asInt, "Name" to it["Name"].asString, "ImageUrl" to url(it["ImageUrl"].asString)) }))
    }
    // The style tags above the style photo picker; categoryIds keeps only those tags.
    get("box/api/photo/List") { req ->
        val ids = (req.str("categoryIds") ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }
        ok(obj("result" to store.table("tags").filter { it["tagType"].asInt == 0 && (ids.isEmpty() || it["id"].asInt in ids) }
            .map { obj("id" to it["id"].asInt, "tagName" to it["tagName"].asString) }))
    }
    // A new case of the caller's for a space drawn in a room shape and size, styled after a photo when one is given.
    get("box/api/box/getAutoCaseID2") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        fun refuse(why: String) = ok(obj("success" to 0, "Data" to why, "NewData" to null))
        val space = store.find("boxSpaces", "spaceId", req.str("spaceId")) ?: return@get refuse("空间不存在")
        val shape = store.find("roomShapes", "Type", req.str("ShapeId")) ?: return@get refuse("户型不存在")
        val size = req.str("SpaceSize")?.toDoubleOrNull()?.takeIf { it > 0 } ?: return@get refuse("请填写面积")
        val photoId = req.str("photoId")?.toIntOrNull()
        if (photoId != null && store.find("photos", "id", photoId) == null) return@get refuse("风格图不存在")
        val id = maxOf(store.nextId("cases"), store.nextId("autoCases"))
        store.insert("autoCases", obj("id" to id, "userId" to uid, "spaceId" to space["spaceId"].asInt, "shapeId" to shape["Type"].asInt, "size" to size, "photoId" to photoId))
        ok(obj("success" to 1, "Data" to id.toString(), "NewData" to null))
    }

    get("box/api/Box/GetBoxPropertyList") { _ ->
        ok(obj("code" to 200, "message" to "", "data" to store.table("boxSpaces").map { obj("spaceId" to it["spaceId"].asInt, "spaceName" to it["spaceName"].asString, "imgUrl" to url(it["imgUrl"].asString)) }))
    }
    // A face photo is kept for the caller when it decodes as an image; the styles below are offered only after one.
    post("box/api/face/FaceRegister") { req ->
        val uid = req.userId ?: return@post ok(obj("code" to 401, "message" to "请先登录"))
        val bytes = try { Base64.getMimeDecoder().decode(req.str("face_image") ?: "") } catch (e: IllegalArgumentException) { ByteArray(0) }
        if (bytes.isEmpty() || ImageIO.read(ByteArrayInputStream(bytes)) == null) return@post ok(obj("code" to 400, "message" to "未识别到照片，请重新上传"))
        store.table("faces").removeIf { it["userId"].asInt == uid }
        store.insert("faces", obj("userId" to uid, "size" to bytes.size))
        ok(obj("code" to 200, "message" to ""))
    }
    get("box//api/face/GetChosePic") { req ->
        if (store.table("faces").none { it["userId"].asInt == req.userId }) return@get ok(obj("Code" to 400, "Message" to "请先上传照片", "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "Data" to store.table("faceStyles").mapNotNull { f ->
            store.find("photos", "id", f["PhotoId"].asInt)?.let { p -> obj("PhotoId" to f["PhotoId"].asInt, "Color" to f["Color"].asString,
                "Image" to url(p["photoLocalUrl"].asString), "Width" to p["width"].asInt, "Height" to p["height"].asInt) }
        }))
    }
    // The scene of the case the picked style photo belongs to, in the picked colour.
    get("box/api/face/GetRecommendCase") { req ->
        val style = store.find("faceStyles", "PhotoId", req.int("photoId")) ?: return@get ok(obj("Code" to 404, "Message" to "没有找到相关案例", "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "Data" to baseUrl + "pana?caseId=" + style["caseId"].asInt + "&color=" + java.net.URLEncoder.encode(req.str("color") ?: "", "UTF-8")))
    }
    // lstUUID: the scene items' ids, comma-separated; the cases holding any of them.
    get("box/api/face/GetImageByCase") { req ->
        val wanted = (req.str("lstUUID") ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        if (wanted.isEmpty()) return@get ok(obj("Code" to 400, "Message" to "没有可识别的物品", "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "Data" to store.table("faceCases").filter { c -> c["uuids"].asJsonArray.any { it.asString in wanted } }
            .map { obj("caseId" to it["caseId"].asInt, "index_image" to url(it["index_image"].asString)) }))
    }

    // Liked products and boxes offered beside a rendered room: the most popular ones, marked when the caller collected them.
    get("box/api/product/LikeProducts") { req ->
        val mine = store.table("productCollects").filter { it["userId"].asInt == req.userId }.map { it["productId"].asInt }.toSet()
        ok(obj("success" to 1, "Message" to "", "Data" to store.table("products").sortedByDescending { it["hot"]?.asInt ?: 0 }.take(6).map {
            obj("productId" to it["id"].asInt, "ProductName" to it["productName"].asString, "PhotoUrl" to url(it["photoUrl"].asString),
                "Price" to it["price"].asDouble, "isLike" to if (it["id"].asInt in mine) 1 else 0) }))
    }
    get("box/api/box/LikeBoxList") { req ->
        ok(obj("success" to 1, "Message" to "", "Data" to store.table("boxes").map {
            obj("boxId" to it["id"].asInt, "name" to it["name"].asString, "facePic" to url(it["facePic"].asString), "isLike" to if (boxCollected(req.userId, it["id"].asInt)) 1 else 0) }))
    }
    // Cases that can replace a photo's scene: the photo's own case first, then the other designed cases of the photo's room.
    get("box/api/kuka/GetReplacePic") { req ->
        val photo = store.find("photos", "id", req.int("photoId")) ?: return@get ok(obj("Code" to 404, "Message" to "图片不存在", "Data" to null))
        val rooms = photo["tagIds"].asJsonArray.mapNotNull { store.find("tags", "id", it.asInt) }.filter { it["tagType"].asInt == 1 }.map { it["tagName"].asString }
        val spaces = store.table("boxSpaces").filter { it["spaceName"].asString in rooms }.map { it["spaceId"].asInt }
        val designed = store.table("cases").filter { it["kind"].asString == "guide" }
        val own = designed.filter { it["photoId"].asInt == photo["id"].asInt }
        val same = designed.filter { c -> c !in own && c["spaceIds"].asJsonArray.any { it.asInt in spaces } }
        ok(obj("Code" to 200, "Message" to "", "Data" to (own + same).map { c -> obj("caseId" to c["id"].asInt, "replceId" to c["houseTypeId"].asInt,
            "bigImg" to url(c["cover"].asString), "replaceImg" to url(c["cover"].asString), "isCollect" to 0) }))
    }

    // ---- the 3D scene's side menus: boxes by category, layout and colour; scene items by category, type and brand
    get("box/api/box/category") { _ ->
        ok(obj("Data" to store.table("boxCategories").map { obj("Id" to it["Id"].asInt, "Name" to it["Name"].asString,
            "SelectImg" to url(it["SelectImg"].asString), "UnSelectImg" to url(it["UnSelectImg"].asString), "isSelected" to false) }))
    }
    get("box/api/box/layout") { req ->
        val c = store.find("boxCategories", "Id", req.str("categoryid"))
        ok(obj("Data" to (c?.getAsJsonArray("layouts")?.map { l -> l.asJsonObject.let { obj("Id" to it["Id"].asInt, "ImageUrl" to url(it["ImageUrl"].asString)) } } ?: emptyList())))
    }
    get("box/api/box/Property") { req ->
        ok(obj("Data" to store.table("boxColors").filter { it["type"].asInt == req.int("type", 4) }.map { obj("Id" to it["Id"].asInt, "ImageUrl" to url(it["ImageUrl"].asString)) }))
    }
    get("box/api/box/list") { req ->
        fun JsonObject.has(k: String, wanted: String?) = wanted.isNullOrEmpty() || wanted.split(',').any { w -> this[k].asJsonArray.any { it.asString == w.trim() } }
        val rows = store.table("boxes").filter { b -> (req.str("categoryID").isNullOrEmpty() || b["categoryId"].asString == req.str("categoryID")) &&
            b.has("layoutIds", req.str("layoutID")) && b.has("colorIds", req.str("ColorIds")) && b["name"].asString.contains(req.str("name") ?: "") &&
            // roomSize: the room's area (m²); a box suits the rooms in its roomSize range
            req.str("roomSize")?.toDoubleOrNull().let { size -> size == null || b["roomSize"].asJsonArray.let { size in it[0].asDouble..it[1].asDouble } } }
        ok(obj("Data" to obj("List" to Store.page(rows, req.int("pageindex", 1), req.int("pagesize", 20), firstPage = 0).map {
            obj("Id" to it["id"].asInt, "Name" to it["name"].asString, "Image" to url(it["facePic"].asString), "IsCollect" to if (boxCollected(req.userId, it["id"].asInt)) 1 else 0) })))
    }
    get("box/api/box/ItemCategory") { _ ->
        ok(obj("Data" to store.table("itemCategories").filter { it["parentId"].asInt == 0 }.map {
            obj("Id" to it["Id"].asInt, "Name" to it["Name"].asString, "Icon" to url(it["Icon"].asString), "SelectIcon" to url(it["SelectIcon"].asString), "isSelected" to false) }))
    }
    get("box/api/box/ItemSndCategory") { req ->
        ok(obj("Data" to store.table("itemCategories").filter { it["parentId"].asInt == req.int("parentid", -1) }.map { obj("Id" to it["Id"].asString, "Name" to it["Name"].asString) }))
    }
    get("box/api/box/ItemBrand") { req ->
        val ids = store.table("sceneItems").filter { it["parentId"].asInt == req.int("parentid", -1) }.map { it["brandId"].asInt }.toSet()
        ok(obj("Data" to store.table("brands").filter { it["id"].asInt in ids }.map { obj("Id" to it["id"].asString, "Image" to url(it["brandLogo"].asString)) }))
    }
    get("box/api/box/ItemList") { req ->
        fun pick(k: String, wanted: String?, row: JsonObject) = wanted.isNullOrEmpty() || row[k].asString in wanted.split(',').map { it.trim() }
        val rows = store.table("sceneItems").filter { pick("parentId", req.str("parentid"), it) && pick("brandId", req.str("brandIds"), it) &&
            pick("typeId", req.str("typeIds"), it) && it["ItemName"].asString.contains(req.str("name") ?: "") }
        ok(obj("Data" to obj("List" to Store.page(rows, req.int("pageindex", 1), req.int("pageSize", 20)).map {
            obj("ItemName" to it["ItemName"].asString, "Image" to url(it["Image"].asString), "UUID" to it["UUID"].asString) })))
    }
    // An item's model for the scene: a box mesh of the item's size (cm), in the item's colour.
    get("box/api/item/getitemgeometry") { req ->
        val item = store.find("sceneItems", "UUID", req.str("uuid")) ?: return@get ok(obj("success" to 0, "Message" to "模型不存在", "Data" to null))
        val (w, d, h) = item["size"].asJsonArray.map { it.asInt }
        val vertices = listOf(0 to 0, w to 0, w to d, 0 to d).let { base -> base.flatMap { (x, y) -> listOf(x, y, 0) } + base.flatMap { (x, y) -> listOf(x, y, h) } }
        val faces = listOf(0, 2, 1, 0, 3, 2, 4, 5, 6, 4, 6, 7, 0, 1, 5, 0, 5, 4, 1, 2, 6, 1, 6, 5, 2, 3, 7, 2, 7, 6, 3, 0, 4, 3, 4, 7)
        val uuid = item["UUID"].asString
        val identity = listOf(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1)
        ok(obj("success" to 1, "Message" to "", "Data" to obj("Name" to item["ItemName"].asString, "ItemId" to item["ItemId"].asInt,
            "ItemJson" to obj("metadata" to obj("version" to "4.5", "type" to "Object", "generator" to "imapic"),
                "object" to obj("uuid" to uuid, "type" to "Mesh", "name" to item["ItemName"].asString, "objectType" to "item", "placement" to true, "matrix" to identity,
                    "children" to listOf(obj("uuid" to "$uuid-body", "type" to "Mesh", "name" to "body", "geometry" to "$uuid-geo", "material" to "$uuid-mat", "matrix" to identity))),
                "materials" to listOf(obj("uuid" to "$uuid-mat", "type" to "MeshStandardMaterial", "color" to item["color"].asString, "opacity" to 1, "depthTest" to true, "depthWrite" to true))),
            "GeometryJson" to listOf(obj("uuid" to "$uuid-geo", "type" to "Geometry", "data" to obj("vertices" to vertices, "faces" to faces))))))
    }
    // The caller's collected products, with the discount as a share of the price.
    get("box/api/IpadShow/MyProductCollectionForIpad") { req ->
        val uid = req.userId ?: return@get ok(webNotLoggedIn)
        val rows = store.table("productCollects").filter { it["userId"].asInt == uid }.reversed().mapNotNull { store.find("products", "id", it["productId"].asInt) }
        ok(obj("success" to 1, "Data" to obj("List" to Store.page(rows, req.int("pageIndex", 1), req.int("pageSize", 20), firstPage = 0).map { p ->
            val price = p["price"].asDouble
            val discount = p["discount"]?.asDouble ?: 0.0
            obj("ProductName" to p["productName"].asString, "ProductImg" to url(p["photoUrl"].asString), "ProdcutPrice" to price,
                "DiscountStr" to if (discount > 0) String.format("%.1f折", discount / price * 10) else "", "DiscountPrice" to if (discount > 0) discount / price else 1.0)
        })))
    }
    // CollectionLike, CancelCollection and MyCollection are the store area's (RoutesStore.kt).
    post("box/api/box/Collection") { req -> collectBox(req, true) }
}

private fun ImapicServer.boxCollected(userId: Int?, boxId: Int) = store.table("boxCollects").any { it["userId"].asInt == userId && it["boxId"].asInt == boxId }

/** Collects or uncollects the box "id" for the caller. */
private fun ImapicServer.collectBox(req: Req, collect: Boolean): Res {
    val uid = req.userId ?: return ok(webNotLoggedIn)
    val box = store.find("boxes", "id", req.int("id")) ?: return ok(obj("success" to 0, "Message" to "器物不存在", "Data" to 0))
    val id = box["id"].asInt
    store.table("boxCollects").removeIf { it["userId"].asInt == uid && it["boxId"].asInt == id }
    if (collect) store.insert("boxCollects", obj("userId" to uid, "boxId" to id))
    return ok(obj("success" to 1, "Message" to if (collect) "收藏成功" else "取消收藏", "Data" to id))
}
