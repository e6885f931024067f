// Part of the stand-in backend (see ImapicServer.kt): design cases (feed, filters, guided case detail, group buying),
// communities and house types (search, map), green-land schemes and experience bookings.
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import com.pelbenor.imapic.server.Store.Companion.page
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.o(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
private fun JsonObject.ints(k: String): List<Int> = (get(k) as? JsonArray)?.map { it.asInt } ?: emptyList()
private fun JsonObject.objs(k: String): List<JsonObject> = (get(k) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
private fun money(v: Double) = (v * 100).roundToLong() / 100.0
/** A comma-separated list parameter ("3, 7" as the app sends it) as its non-blank items. */
private fun csv(v: String?): List<String> = v.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** Great-circle distance in kilometres. */
private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).let { it * it }
    return 6371 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

private fun ImapicServer.houseType(id: Int) = store.find("houseTypes", "id", id)
private fun ImapicServer.community(id: Int) = store.find("communities", "id", id)
private fun ImapicServer.communityOf(case: JsonObject) = houseType(case.i("houseTypeId"))?.let { community(it.i("communityId")) }
private fun ImapicServer.case(id: Int) = store.find("cases", "id", id)
private fun ImapicServer.cases(kind: String) = store.table("cases").filter { it.s("kind") == kind }

/** The products of a case that exist in the products table, with their quantity, para choice and amount. */
private fun ImapicServer.caseProducts(c: JsonObject) = c.objs("products").mapNotNull { line ->
    store.find("products", "id", line.i("productId"))?.let { p -> Triple(line, p, money(p.d("price") * line.i("qty").coerceAtLeast(1))) }
}

/** A feed tile (TowerProductBean.resultModelsBean). */
private fun ImapicServer.tile(c: JsonObject) =
    obj("Id" to c.i("id"), "photoid" to c.i("photoId"), "PhotoLocalUrl" to url(c.s("cover")), "Width" to c.i("width"), "Height" to c.i("height"))

/** A row of the guided-case lists (GuidanceListBean.DataBean.ListBean). */
private fun ImapicServer.guideRow(c: JsonObject, req: Req): JsonObject {
    val designer = user(c.i("designerId"))
    return obj("CaseId" to c.i("id"), "CaseName" to c.s("name"), "CaseImage" to url(c.s("cover")), "ImageWidth" to c.i("width"), "ImageHeight" to c.i("height"),
        "CaseTags" to c.s("tags"), "FaceImage" to url(designer?.s("faceImage")), "NickName" to designer?.s("nickName"), "Nickname" to designer?.s("nickName"),
        "Date" to c.s("created"), "CommentCount" to store.table("caseComments").count { it.i("caseId") == c.i("id") },
        "CollectionCount" to collectors(c.i("id")), "ShareCount" to c.i("shareCount"), "IsCollection" to if (collected(req, c.i("id"))) 1 else 0)
}

private fun ImapicServer.collectors(caseId: Int) = store.table("caseCollects").count { it.i("caseId") == caseId }
private fun ImapicServer.collected(req: Req, caseId: Int) = req.userId != null && store.table("caseCollects").any { it.i("caseId") == caseId && it.i("userId") == req.userId }

private fun guideList(rows: List<JsonObject>) = obj("Code" to 200, "Message" to "", "success" to "1", "Data" to obj("List" to rows))

/** Sort orders of the feed's first filter (GetPhotoSearchV3 item1). */
private val feedSorts = listOf("0" to "智能排序", "1" to "最新", "2" to "最热", "3" to "价格从低到高", "4" to "价格从高到低")
private val feedDistances = listOf("1" to "1公里", "3" to "3公里", "5" to "5公里", "10" to "10公里")
private val roomNames = mapOf(1 to "一居", 2 to "两居", 3 to "三居", 4 to "四居")

private fun item(name: String, value: String, image: String? = null, selected: Boolean = false) =
    obj("ItemName" to name, "Name" to name, "ItemValue" to value, "ImageUrl" to image, "IsSelect" to selected, "parentIndex" to 0)

/** A filter group; each value carries its place in the group as Index. */
private fun group(name: String, items: List<JsonObject>, multiple: Boolean = false) =
    obj("Name" to name, "IsMultiple" to multiple, "isSelect" to false, "Items" to items.onEachIndexed { i, it -> it.addProperty("Index", i) })

/** The group a user has joined for a case, if any. */
private fun ImapicServer.myGroup(userId: Int?, caseId: Int) =
    if (userId == null) null else store.table("groupbuys").firstOrNull { it.i("caseId") == caseId && userId in it.ints("members") }

/** The caller's group-buy order for a group code (orders are kept by the store routes). */
private fun ImapicServer.groupOrder(userId: Int?, code: String) =
    store.table("orders").firstOrNull { it.i("userID") == userId && it.s("groupbuyingCode") == code && code.isNotEmpty() }

/** A case in GuidanceDetailsBean.DataBean's shape (WorkDetailsBean.DataBean reads the same names). */
fun ImapicServer.caseDetail(c: JsonObject, req: Req): JsonObject {
    val id = c.i("id")
    val designer = user(c.i("designerId"))
    val lines = caseProducts(c)
    val total = money(lines.sumOf { it.third })
    val products = lines.groupBy { it.second.s("categoryName") }.entries.mapIndexed { index, (category, items) ->
        obj("CategoryId" to index + 1, "CategoryName" to category, "CategoryAmount" to money(items.sumOf { it.third }).toString(), "pros" to items.map { (line, p, amount) ->
            obj("Id" to p.i("id"), "Price" to p.d("price"), "Discount" to p.d("discount"), "ProductName" to p.s("productName"), "PhotoUrl" to url(p.s("photoUrl")),
                "ParaIds" to line.s("paraIds"), "ParaImg" to url(p.s("photoUrl")), "Amount" to amount, "BrandId" to p.i("brandId"), "ParaNames" to line.s("paraNames"),
                "Qty" to line.i("qty"), "CategoryName" to category, "DiscountPrice" to p.d("discountPrice"),
                "IsCollection" to (req.userId != null && store.table("productCollects").any { it.i("userId") == req.userId && it.i("productId") == p.i("id") }))
        })
    }
    val gb = c.o("groupbuy")
    val groupInfo = gb?.let {
        val mine = myGroup(req.userId, id)
        val open = mine ?: store.table("groupbuys").firstOrNull { g -> g.i("caseId") == id && g.ints("members").size < gb.i("size") }
        val order = mine?.let { m -> groupOrder(req.userId, m.s("code")) }
        obj("productlist" to lines.map { (line, p, amount) ->
            obj("Id" to p.i("id"), "BrandId" to p.i("brandId"), "ProductName" to p.s("productName"), "PhotoUrl" to url(p.s("photoUrl")), "ParaIds" to line.s("paraIds").ifEmpty { null },
                "ParaNames" to line.s("paraNames").ifEmpty { null }, "Price" to p.d("price"), "Amount" to amount, "Qty" to line.i("qty"))
        },
            "GroupbuyingProgramme" to obj("ProgrammeName" to gb.s("name"), "GBDiscount" to gb.d("discount")),
            "CurrentGroupbuying" to obj("code" to (open?.s("code") ?: ""), "orginAmount" to total, "discountAmount" to money(total * gb.d("discount")),
                "CurGroupBuyNum" to (open?.ints("members")?.size ?: 0), "BeginTime" to gb.s("begin"), "EndTime" to gb.s("end"),
                "isJoinGroupbuying" to (mine != null), "orderStatu" to if (order != null && order.i("orderStatus") > 1) 1 else 0))
    }
    val st = c.o("strategy") ?: JsonObject()
    val at = c.o("attributes") ?: JsonObject()
    return obj("caseId" to id, "CaseName" to c.s("name"), "CaseDescription" to c.s("description"), "CaseImage" to url(c.s("cover")),
        "ImageWidth" to c.i("width"), "ImageHeight" to c.i("height"), "Link" to url(c.s("link")), "PanoramaImgUrl" to url(c.s("panorama")),
        "ShareLink" to url("ios3/case/editor.html?caseId=$id"), "ShareCount" to c.i("shareCount"),
        "CommentCount" to store.table("caseComments").count { it.i("caseId") == id }, "CollectionCount" to collectors(id),
        "IsCollection" to if (collected(req, id)) 1 else 0, "DesingerId" to c.i("designerId"), "DesignerName" to designer?.s("nickName"),
        "DesignerFace" to url(designer?.s("faceImage")),
        "IsFollow" to if (store.table("follows").any { it.i("userId") == req.userId && it.i("followId") == c.i("designerId") }) 1 else 0,
        "StrategyTip" to st.s("tip"), "StrategySpace" to st.s("space"), "StrategySize" to st.s("size"), "StrategyStyle" to st.s("style"),
        "StrategyBudget" to st.s("budget"), "StrategyJob" to st.s("job"), "StrategyAge" to st.s("age"), "StrategyDistrict" to st.s("district"),
        "StrategyIntroduce" to st.s("introduce"),
        "Parts" to c.objs("parts").map { p -> obj("PartName" to p.s("name"), "Description" to p.s("description"),
            "ImageParts" to p.objs("images").map { im -> obj("Url" to url(im.s("url")), "Width" to im.i("width"), "Height" to im.i("height")) }) },
        "CaseAttribute" to obj("HouseTypeAttribute" to at.i("houseType"), "ColorAttribute" to at.i("color"), "FunctionAttribute" to at.i("function"), "BudgetAttribute" to at.i("budget")),
        "CustomQuote" to 0.0, "products" to if (lines.isEmpty()) null else obj("PriceCount" to total, "ProductList" to products),
        "GroupbuyingInfo" to groupInfo, "installRemark" to null)
}

/** The green-land products of a case in GreenProductBean's shape. */
private fun ImapicServer.greenProducts(c: JsonObject) = caseProducts(c).map { (line, p, _) ->
    obj("id" to p.i("id"), "productName" to p.s("productName"), "photoUrl" to url(p.s("photoUrl")), "paraIds" to line.s("paraIds"),
        "paraNames" to line.s("paraNames"), "paraImg" to url(p.s("photoUrl")), "price" to p.d("price"), "discount" to p.d("discount"),
        "activeInfo" to obj("activeTags" to if (p.d("discount") > 0) listOf(obj("tagName" to "折扣")) else emptyList<JsonObject>()))
}

private fun ImapicServer.cartCount(req: Req) = store.table("carts").filter { it.i("userId") == req.userId }.sumOf { it.i("number") }

fun pickingRoutes(s: ImapicServer) = with(s) {
    // ---- the case feed of the picking tab
    get("box/api/photo/GetPhotoSearchV3") { req ->
        val city = req.str("cityname").orEmpty()
        val communities = store.table("communities").filter { city.isEmpty() || it.s("city") == city }
        val types = store.table("houseTypes").filter { t -> communities.any { it.i("id") == t.i("communityId") } }
        fun filter(name: String, items: List<JsonObject>? = null, childs: List<JsonObject>? = null) = obj("Name" to name, "Items" to items, "childs" to childs)
        ok(obj("Data" to obj(
            "item1" to filter("智能排序", items = feedSorts.mapIndexed { i, (v, n) -> item(n, v, selected = i == 0).apply { addProperty("Index", i) } }),
            "item2" to filter("位置", childs = listOf(
                group("附近", feedDistances.map { (v, n) -> item(n, v) }),
                group("区域", communities.map { it.s("district") }.distinct().map { item(it, it) }),
                group("地图找房", emptyList()))),
            "item3" to filter("户型", childs = types.map { it.i("rooms") }.distinct().sorted().map { rooms ->
                group(roomNames[rooms] ?: "${rooms}居", listOf(item("All", rooms.toString())) +
                    types.filter { it.i("rooms") == rooms }.map { item(it.s("name"), it.i("id").toString(), url(it.s("image"))) })
            }),
            "item4" to filter("筛选", childs = listOf(
                group("风格", store.table("caseStyles").map { item(it.s("name"), it.i("id").toString()) }),
                group("空间", store.table("caseSpaces").map { item(it.s("name"), it.i("id").toString()) }, multiple = true)))
        )))
    }
    // The pool the app draws its random feed from, and the cases published after the first `count` of it.
    get("box/api/photo/GetAppIndexRandom") { _ ->
        ok(obj("success" to 1, "Data" to obj("ishot" to true, "resultModels" to cases("guide").map { tile(it) }, "hotphotos" to emptyList<Any>())))
    }
    get("box/api/photo/getAppIndexRefresh") { req ->
        ok(obj("success" to 1, "Data" to obj("ishot" to true, "resultModels" to cases("guide").drop(req.int("count")).map { tile(it) }, "hotphotos" to emptyList<Any>())))
    }
    // The filtered feed; when nothing matches, the city's most popular cases come back as hotphotos.
    post("box/api/photo/GetAppIndexDIY") { req ->
        val city = req.str("cityname").orEmpty()
        val lat = req.str("latitude")?.toDoubleOrNull()
        val lng = req.str("longitude")?.toDoubleOrNull()
        val inCity = cases("guide").filter { city.isEmpty() || communityOf(it)?.s("city") == city }
        val cateIds = csv(req.str("cateids")).mapNotNull { it.toIntOrNull() }
        val layoutIds = csv(req.str("layoutid")).mapNotNull { it.toIntOrNull() }
        val rooms = req.str("layoutall")?.toIntOrNull()
        val distance = req.str("distance")?.toDoubleOrNull()
        val low = req.str("startprice")?.toDoubleOrNull()
        val high = req.str("endprice")?.toDoubleOrNull()
        val matched = inCity.filter { c ->
            val com = communityOf(c)
            val type = houseType(c.i("houseTypeId"))
            (req.str("district").isNullOrEmpty() || com?.s("district") == req.str("district")) &&
                (req.str("communityname").isNullOrEmpty() || com?.s("name")?.contains(req.str("communityname")!!) == true) &&
                (req.str("styleid").isNullOrEmpty() || c.i("styleId").toString() == req.str("styleid")) &&
                (cateIds.isEmpty() || c.ints("spaceIds").any { it in cateIds }) &&
                (rooms == null || type?.i("rooms") == rooms) &&
                (layoutIds.isEmpty() || c.i("houseTypeId") in layoutIds) &&
                (req.str("housetypeid").isNullOrEmpty() || c.i("houseTypeId").toString() == req.str("housetypeid")) &&
                (distance == null || lat == null || lng == null || com == null || km(lat, lng, com.d("latitude"), com.d("longitude")) <= distance) &&
                (low == null || c.d("price") >= low) && (high == null || c.d("price") <= high)
        }
        val sorted = when (req.str("orderby")) {
            "1" -> matched.sortedByDescending { it.s("created") }
            "3" -> matched.sortedBy { it.d("price") }
            "4" -> matched.sortedByDescending { it.d("price") }
            else -> matched.sortedByDescending { it.i("hot") }
        }
        val index = req.int("pageindex", 1)
        val size = req.int("pagesize", 20)
        val hot = inCity.ifEmpty { cases("guide") }.sortedByDescending { it.i("hot") }
        ok(obj("success" to 1, "Data" to obj("ishot" to sorted.isNotEmpty(),
            "resultModels" to page(sorted, index, size).map { tile(it) },
            "hotphotos" to if (sorted.isEmpty()) page(hot, index, size).map { tile(it) } else emptyList())))
    }

    // ---- communities and house types
    post("box/api/photo/GetSearchByName") { req ->
        val city = req.str("cityname").orEmpty()
        val text = req.str("communityname").orEmpty().trim()
        val found = store.table("communities").filter { c ->
            (city.isEmpty() || c.s("city") == city) && (text.isEmpty() || c.s("name").contains(text) ||
                store.table("houseTypes").any { it.i("communityId") == c.i("id") && it.s("name").contains(text) })
        }
        ok(obj("success" to 1, "Data" to found.map { obj("CommunityName" to it.s("name")) }))
    }
    // Communities within 30 km of the point, nearest first.
    get("box/api/photo/GetMapCommunity") { req ->
        val lat = req.str("latItude")?.toDoubleOrNull() ?: return@get ok(obj("success" to 0, "Message" to "缺少坐标", "Data" to null))
        val lng = req.str("longItude")?.toDoubleOrNull() ?: return@get ok(obj("success" to 0, "Message" to "缺少坐标", "Data" to null))
        val near = store.table("communities").map { it to km(lat, lng, it.d("latitude"), it.d("longitude")) }.filter { it.second <= 30 }.sortedBy { it.second }
        ok(obj("success" to 1, "Message" to "", "Data" to near.map { (c, _) ->
            obj("Id" to c.i("id"), "Name" to c.s("name"), "ApartmentCount" to store.table("houseTypes").count { it.i("communityId") == c.i("id") },
                "Latitude" to c.d("latitude"), "Longitude" to c.d("longitude"))
        }))
    }
    get("box/api/IpadShow/GetHourseTypeListById") { req ->
        val c = community(req.int("id")) ?: return@get ok(obj("success" to 0, "message" to "小区不存在", "Data" to null))
        ok(obj("success" to 1, "message" to "", "Data" to page(store.table("houseTypes").filter { it.i("communityId") == c.i("id") }, req.int("pageIndex", 1), 20).map {
            obj("Id" to it.i("id"), "HouseTypeName" to it.s("name"), "HousePhotot" to url(it.s("image")), "CommunityName" to c.s("name"), "Address" to c.s("address"))
        }))
    }

    // ---- guided cases
    get("box/api/Activity/QueryCaseSpace") { _ ->
        ok(obj("Data" to store.table("caseSpaces").map { sp ->
            obj("SpaceName" to sp.s("name"), "SpaceLayouts" to sp.objs("layouts").map { obj("Id" to it.i("id"), "ParentId" to sp.i("id"), "ImageUrl" to url(it.s("image"))) })
        }))
    }
    // sortId 2 newest, 3 most popular, 4 price high to low, 5 low to high, else the default order; a space filters by its layout.
    get("box/api/Activity/QueryStrategyCase") { req ->
        val spaceId = req.int("spaceId")
        val layoutId = req.int("layoutId")
        val rows = cases("guide").filter { spaceId == 0 || (spaceId in it.ints("spaceIds") && layoutId in it.ints("shapes")) }
        val sorted = when (req.int("sortId")) {
            2 -> rows.sortedByDescending { it.s("created") }
            3 -> rows.sortedByDescending { it.i("hot") }
            4 -> rows.sortedByDescending { it.d("price") }
            5 -> rows.sortedBy { it.d("price") }
            else -> rows
        }
        ok(guideList(page(sorted, req.int("pageIndex", 1), req.int("pageSize", 20)).map { guideRow(it, req) }))
    }
    // Related cases: the same style or a shared space, the closest first.
    get("box/api/Activity/QueryAboutStrategyCaseV2") { req ->
        val c = case(req.int("caseid")) ?: return@get ok(guideList(emptyList()))
        val related = cases("guide").filter { it.i("id") != c.i("id") }
            .map { o -> o to (if (o.i("styleId") == c.i("styleId")) 2 else 0) + o.ints("spaceIds").count { it in c.ints("spaceIds") } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        ok(guideList(page(related, req.int("pageIndex", 1), req.int("pageSize", 20)).map { guideRow(it, req) }))
    }
    // The guided cases I collected, as a bare array.
    get("box/api/UserShip/GetMyStrategyCaseV2") { req ->
        ok(store.table("caseCollects").filter { it.i("userId") == req.userId }.mapNotNull { case(it.i("caseId"))?.takeIf { c -> c.s("kind") == "guide" } }.map { guideRow(it, req) })
    }
    for (path in listOf("box/api/Activity/DesignCaseDetail_V2019830", "box/api/design/DesignCaseDetail2")) get(path) { req ->
        val c = case(req.int("caseid")) ?: return@get ok(obj("Code" to 404, "Message" to "案例不存在", "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "Data" to caseDetail(c, req)))
    }
    get("box/api/IpadShow/GetLdActivity") { _ ->
        ok(obj("code" to 200, "message" to "", "data" to obj("list" to store.table("giftActivities").map { obj("gift" to it.s("gift"), "amount" to it.i("amount")) })))
    }
    for (path in listOf("box/api/activity/collectcase2", "box/api/activity/collectcase")) post(path) { req -> collectCase(req, true) }
    post("box/api/activity/calcelcollectcase") { req -> collectCase(req, false) }
    // Starts a group for the case (empty code) or joins the group with that code.
    post("box/api/IpadShow/JoinGroupbuying") { req ->
        fun answer(code: Int, msg: String, data: JsonObject? = null) = ok(obj("Code" to code, "Message" to msg, "Data" to data))
        if (req.userId == null) return@post answer(401, "请先登录")
        val c = case(req.int("caseId"))
        val gb = c?.o("groupbuy") ?: return@post answer(404, "该案例没有拼团")
        val unpaid = store.table("orders").firstOrNull { it.i("userID") == req.userId && it.s("groupbuyingCode").isNotEmpty() && it.i("orderStatus") == 1 }
        if (unpaid != null) return@post answer(400, "您已经存在尚未支付的拼团订单", obj("code" to unpaid.s("groupbuyingCode"), "orderId" to unpaid.i("orderID")))
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val now = Date()
        if (now.before(fmt.parse(gb.s("begin"))) || now.after(fmt.parse(gb.s("end")))) return@post answer(400, "不在拼团时间内")
        myGroup(req.userId, c.i("id"))?.let { return@post answer(200, "", obj("code" to it.s("code"), "orderId" to 0)) }
        val code = req.str("code").orEmpty()
        val g = if (code.isEmpty()) store.insert("groupbuys", obj("code" to "GB" + UUID.randomUUID().toString().take(8).uppercase(), "caseId" to c.i("id"), "members" to emptyList<Int>()))
        else store.table("groupbuys").firstOrNull { it.s("code") == code && it.i("caseId") == c.i("id") } ?: return@post answer(404, "拼团不存在")
        if (g.ints("members").size >= gb.i("size")) return@post answer(400, "该团已满")
        g.getAsJsonArray("members").add(req.userId)
        answer(200, "", obj("code" to g.s("code"), "orderId" to 0))
    }

    // ---- green land
    get("box/api/wxMiniApp/ThemeDetailV2") { req -> theme(req) }
    post("box/api/IpadShow/QueryStrategyCaseV2") { req ->
        val rows = cases(if (req.jsonStr("searchType") == "2") "green" else "guide").filter { c ->
            val type = houseType(c.i("houseTypeId"))
            (req.jsonStr("communityId").isNullOrEmpty() || type?.i("communityId")?.toString() == req.jsonStr("communityId")) &&
                (req.jsonStr("houseTypeId").isNullOrEmpty() || c.i("houseTypeId").toString() == req.jsonStr("houseTypeId")) &&
                (req.jsonStr("districtId").isNullOrEmpty() || communityOf(c)?.s("district") == req.jsonStr("districtId")) &&
                (req.jsonStr("styleName").isNullOrEmpty() || store.find("caseStyles", "id", c.i("styleId"))?.s("name") == req.jsonStr("styleName"))
        }
        val index = req.jsonStr("pageIndex")?.toIntOrNull() ?: 1
        val size = req.jsonStr("pageSize")?.toIntOrNull() ?: 10
        ok(obj("Code" to 200, "Message" to "", "Data" to obj("List" to page(rows, index, size).map {
            obj("CaseId" to it.i("id"), "CaseDescription" to it.s("description"), "CaseImage" to url(it.s("cover")), "CaseTags" to it.s("tags"), "Width" to it.i("width"), "Height" to it.i("height"))
        })))
    }
    get("box/api/GlIdea/GetIndexArea") { _ ->
        ok(obj("code" to 200, "message" to "", "data" to cases("green").map { it.i("area") }.distinct().sorted().mapIndexed { i, a -> obj("areaSize" to a, "isChecked" to (i == 0)) }))
    }
    get("box/api/GlIdea/GetMainListByArea") { req ->
        ok(obj("code" to 200, "message" to "", "data" to obj("list" to cases("green").filter { it.i("area") == req.int("Area") }.map {
            obj("id" to it.i("id"), "caseId" to it.i("id"), "housetype_id" to it.i("houseTypeId"), "width" to it.i("width"), "height" to it.i("height"), "photoLocalUrl" to url(it.s("cover")))
        })))
    }
    get("box/api/GlIdea/GetCaseProductV3") { req ->
        val c = case(req.int("caseId")) ?: return@get ok(obj("code" to 404, "message" to "方案不存在", "data" to null))
        ok(obj("code" to 200, "message" to "", "data" to obj("buyNum" to cartCount(req), "productList" to listOf(obj("pros" to greenProducts(c))))))
    }
    get("box/api/ShoppingCart/GetListNum") { req ->
        if (req.userId == null) return@get ok(obj("code" to 401, "message" to "请先登录", "data" to null))
        ok(obj("code" to 200, "message" to "", "data" to obj("buyNum" to cartCount(req))))
    }
    get("box/api/GlIdea/GetReplacePic") { req ->
        val c = case(req.int("photoId"))?.takeIf { it.s("kind") == "green" } ?: return@get ok(obj("code" to 404, "message" to "方案不存在", "data" to null))
        val shop = store.find("greenStores", "id", c.i("storeId"))
        val booked = store.table("appointments").lastOrNull { it.i("userId") == req.userId && req.userId != null && it.i("caseId") == c.i("id") }
        ok(obj("code" to 200, "message" to "", "data" to obj(
            "data" to c.objs("replacePics").map { obj("caseId" to c.i("id"), "replaceImg" to url(it.s("img")), "bigImg" to url(it.s("big")), "is_base" to it.i("base")) },
            "store" to shop?.let { obj("id" to it.i("id"), "caseId" to c.i("id"), "storeName" to it.s("storeName"), "address" to it.s("address"),
                "latitude" to it.d("latitude"), "longitude" to it.d("longitude")) },
            "appointment" to booked?.let { obj("appointmentTime" to it.s("appointmentTime"), "tel" to it.s("tel"), "telName" to it.s("telName")) },
            "brandUrl" to url("ios3/static/share1/brand.html?storeId=${c.i("storeId")}"))))
    }
    post("box/api/GlIdea/AddAppointment") { req ->
        fun answer(code: Int, msg: String) = ok(obj("code" to code, "message" to msg, "data" to null))
        val shop = store.find("greenStores", "id", req.jsonStr("storeId")) ?: return@post answer(404, "门店不存在")
        val tel = req.jsonStr("tel").orEmpty()
        when {
            req.jsonStr("appointmentTime").isNullOrBlank() -> answer(400, "请选择时间")
            req.jsonStr("telName").isNullOrBlank() -> answer(400, "请填称呼")
            !Regex("^1[3-9]\\d{9}$").matches(tel) -> answer(400, "手机号码格式不正确")
            else -> {
                store.insert("appointments", obj("id" to store.nextId("appointments"), "userId" to req.userId, "storeId" to shop.i("id"),
                    "caseId" to (req.jsonStr("caseId")?.toIntOrNull() ?: 0), "tel" to tel, "telName" to req.jsonStr("telName"), "appointmentTime" to req.jsonStr("appointmentTime")))
                answer(200, "")
            }
        }
    }
}

private fun ImapicServer.collectCase(req: Req, on: Boolean): Res {
    if (req.userId == null) return ok(obj("success" to false, "msg" to "请先登录"))
    val id = req.int("Id")
    val rows = store.table("caseCollects")
    rows.removeIf { it.i("caseId") == id && it.i("userId") == req.userId }
    if (on) store.insert("caseCollects", obj("userId" to req.userId, "caseId" to id, "typeId" to req.int("TypeId")))
    return ok(obj("success" to true, "msg" to "", "result" to collectors(id)))
}

private fun ImapicServer.theme(req: Req): Res {
    val t = store.find("themes", "id", req.int("id")) ?: return ok(obj("Code" to 404, "Message" to "主题不存在", "success" to 0, "Data" to null))
    return ok(obj("Code" to 200, "Message" to "", "success" to 1, "Data" to obj("image" to url(t.s("image")), "width" to t.i("width"), "height" to t.i("height"),
        "shareLink" to url(t.s("shareLink")), "shareTitle" to t.s("shareTitle"), "shareDescription" to t.s("shareDescription"),
        "productList" to t.objs("products").map { obj("productId" to it.i("productId"), "rect" to it.s("rect")) })))
}
