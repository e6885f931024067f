// Part of the stand-in backend (see ImapicServer.kt): the store's endpoints (shop home, products, search, comments,
// collections, cart, addresses, orders and payment).
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.ImapicServer.Companion.ok
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToLong

private fun JsonObject.s(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString
private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.arr(k: String): List<JsonElement> = (get(k) as? JsonArray)?.toList() ?: emptyList()
private fun money(v: Double) = (v * 100).roundToLong() / 100.0
private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
private val notLoggedIn = obj("success" to false, "msg" to "请先登录", "result" to null)

private fun ImapicServer.product(id: Int?): JsonObject? = store.find("products", "id", id)
private fun ImapicServer.brand(id: Int): JsonObject? = store.find("brands", "id", id)

/** Every spec value of a product, with its group name. */
private fun paraValues(p: JsonObject): List<Pair<String, JsonObject>> =
    p.arr("paras").flatMap { g -> g.asJsonObject.arr("paras").map { g.asJsonObject.s("parentName")!! to it.asJsonObject } }

/** The price of a product with the chosen spec values: the (discounted) base price plus each value's surcharge. */
private fun priceOf(p: JsonObject, paraIds: Collection<Int>): Double {
    val base = if (p.d("discountPrice") > 0) p.d("discount") else p.d("price")
    return money(base + paraValues(p).filter { it.second.i("id") in paraIds }.sumOf { it.second.d("addPrice") })
}

private fun ImapicServer.searchRow(p: JsonObject) = obj("id" to p.i("id"), "productName" to p.s("productName"), "price" to p.d("price"),
    "discount" to p.d("discount"), "discountPrice" to p.d("discountPrice"), "andriodAr" to p.s("androidar"),
    "isVRGoods" to if (p.s("modelShow").isNullOrEmpty()) 0 else 1, "photoUrl" to url(p.s("photoUrl")))

/** Products whose name or category contains [name] (all when blank). */
private fun ImapicServer.productsNamed(name: String?): List<JsonObject> = store.table("products").filter {
    name.isNullOrBlank() || it.s("productName")!!.contains(name) || it.s("categoryName")!!.contains(name) || it.s("brandName")!!.contains(name)
}

private fun ImapicServer.comments(productId: Int) = store.table("productComments").filter { it.i("productId") == productId }
    .sortedByDescending { it.s("modifiedDate") }
    .map { c -> val u = user(c.i("userId")); obj("nickname" to u?.s("nickName"), "faceImage" to url(u?.s("faceImage")), "content" to c.s("content"), "modifiedDate" to c.s("modifiedDate")) }

private fun ImapicServer.address(a: JsonObject): JsonObject {
    val d = store.find("districts", "id", a.i("districtId"))
    return obj("id" to a.i("id"), "consignee" to a.s("consignee"), "mobile" to a.s("mobile"), "districtId" to a.i("districtId"),
        "provinceName" to d?.s("provinceName"), "cityName" to d?.s("cityName"), "districtName" to d?.s("districtName"),
        "addressDetail" to a.s("addressDetail"), "tagId" to a.i("tagId"), "tagName" to store.find("addressTags", "id", a.i("tagId"))?.s("tagName"),
        "isDefault" to (a.get("isDefault")?.asBoolean ?: false))
}

private fun ImapicServer.myAddresses(req: Req) = store.table("addresses").filter { it.i("userId") == req.userId }

/** Makes [id] the caller's only default address. */
private fun ImapicServer.setDefault(req: Req, id: Int) = myAddresses(req).forEach { it.addProperty("isDefault", it.i("id") == id) }

/** What an order costs: its items less the full reduction it carries. */
private fun total(o: JsonObject) = money(o.arr("items").sumOf { it.asJsonObject.d("amount") * it.asJsonObject.i("quantity") } - o.d("reduction"))

private fun ImapicServer.order(o: JsonObject): JsonObject {
    val items = o.arr("items").map { it.asJsonObject }
    return obj("orderID" to o.i("orderID"), "userID" to o.i("userID"), "addressID" to o.i("addressID"), "orderType" to o.i("orderType"),
        "orderStatus" to o.i("orderStatus"), "isComment" to o.i("isComment"), "brandName" to o.s("brandName"), "createTime" to o.s("createTime"),
        "price" to total(o), "itemCount" to items.size.toString(),
        "orderDetials" to items.map { d -> obj("id" to d.i("id"), "userID" to o.i("userID"), "orderID" to o.i("orderID"), "productID" to d.i("productID"),
            "productName" to d.s("productName"), "productImg" to url(d.s("productImg")), "amount" to d.d("amount"), "quantity" to d.i("quantity"),
            "orderStatus" to o.i("orderStatus"), "isComment" to d.i("isComment"), "createTime" to o.s("createTime"), "comment" to d.s("comment"),
            "pparas" to d.get("paras")) })
}

private fun ImapicServer.myOrder(req: Req, id: Int?) = store.table("orders").firstOrNull { it.i("orderID") == id && it.i("userID") == req.userId }

/** Moves one of the caller's orders from status [from] to [to]; false if it is not the caller's or not in [from]. */
private fun ImapicServer.moveOrder(req: Req, from: Int, to: Int): Boolean {
    val o = myOrder(req, req.int("orderid")) ?: return false
    if (o.i("orderStatus") != from) return false
    o.addProperty("orderStatus", to); return true
}

/** Creates one unpaid order per brand from the posted products; prices come from the catalogue, not the client. */
private fun ImapicServer.addOrders(req: Req, groupCode: String?): JsonObject {
    val body = req.json as? JsonObject ?: return obj("success" to false, "msg" to "参数错误", "result" to null)
    // An order placed from a 3D scene (callPay) names no address: it goes to the caller's default one.
    val addressId = body.s("AddressId")?.toIntOrNull() ?: myAddresses(req).firstOrNull { it.get("isDefault")?.asBoolean == true }?.i("id")
    if (myAddresses(req).none { it.i("id") == addressId }) return obj("success" to false, "msg" to "请先选择收货地址", "result" to null)
    val lines = body.arr("ProductInfo").map { it.asJsonObject }
    if (lines.isEmpty() || lines.any { product(it.i("ProductId")) == null || it.i("Number") <= 0 }) return obj("success" to false, "msg" to "商品信息有误", "result" to null)
    val ids = mutableListOf<Int>()
    var amount = 0.0
    var offered = 0.0
    var firstOffered: JsonObject? = null
    // A group buy posts one row per product and takes one order id back for each; a cart's orders go by brand.
    val groups = if (groupCode == null) lines.groupBy { product(it.i("ProductId"))!!.i("brandId") } else lines.withIndex().associate { (i, l) -> i to listOf(l) }
    for ((brandId, group) in groups) {
        val id = store.nextId("orders", "orderID")
        val items = JsonArray()
        for (l in group) {
            val p = product(l.i("ProductId"))!!
            val paraIds = l.arr("Parameter").map { it.asInt }.toSet()
            val price = priceOf(p, paraIds)
            amount += price * l.i("Number")
            if (p.get("fullReduction")?.asBoolean == true) offered += price * l.i("Number")
            items.add(obj("id" to store.table("orders").sumOf { it.arr("items").size } + items.size() + 1, "productID" to p.i("id"),
                "productName" to p.s("productName"), "productImg" to (l.s("ProductImage") ?: p.s("photoUrl")), "amount" to price, "quantity" to l.i("Number"),
                "paras" to paraValues(p).filter { it.second.i("id") in paraIds }.map { obj("parentName" to it.first, "paras" to it.second.s("paraName")) },
                "isComment" to 0))
        }
        val o = store.insert("orders", obj("orderID" to id, "userID" to req.userId, "addressID" to addressId, "orderType" to if (groupCode == null) 1 else 99,
            "orderStatus" to 1, "isComment" to 0, "brandName" to (if (groupCode == null) brand(brandId)?.s("brandName") else "拼团组合"),
            "createTime" to now(), "tradeNo" to null, "groupbuyingCode" to groupCode, "items" to items))
        if (firstOffered == null && offered > 0) firstOffered = o
        ids += id
    }
    // The full reduction as the cart shows it (共减): the highest tier the offer's products reach, taken off the first order holding them.
    val reduction = if (groupCode != null || firstOffered == null) 0.0 else store.table("fullReductions").filter { it.d("limitAmount") <= offered }.maxByOrNull { it.d("limitAmount") }?.d("discountAmount") ?: 0.0
    firstOffered?.addProperty("reduction", reduction)
    return obj("success" to true, "msg" to "", "result" to obj("orderId" to ids, "amount" to money(amount - reduction), "alipayBody" to null, "weiXinBody" to null))
}

/** A pay request: the caller's unpaid orders get a trade number; the cart rows named go, as the order now holds them. */
private fun ImapicServer.payRequest(req: Req, prefix: String): Pair<String, Double>? {
    val body = req.json as? JsonObject ?: return null
    val orders = body.arr("OrderId").mapNotNull { myOrder(req, it.asString.toIntOrNull()) }
    if (orders.isEmpty() || orders.any { it.i("orderStatus") != 1 }) return null
    val tradeNo = prefix + System.nanoTime()
    orders.forEach { it.addProperty("tradeNo", tradeNo) }
    val cartIds = body.arr("CartId").mapNotNull { it.asString.toIntOrNull() }.toSet()
    store.table("carts").removeIf { it.i("userId") == req.userId && it.i("id") in cartIds }
    return tradeNo to money(orders.sumOf { total(it) })
}

fun storeRoutes(s: ImapicServer) = with(s) {
    // --- shop home
    get("box/api/wxMiniApp/index") { _ ->
        val home = store.table("shopHome")
        fun kind(k: String) = home.filter { it.s("kind") == k }
        fun listRow(p: JsonObject) = obj("Id" to p.i("id"), "ProductId" to p.i("id").toString(), "Title" to p.s("productName"),
            "SubTitle" to p.s("brandName"), "IndexPic" to url(p.s("photoUrl")), "Price" to p.d("price").toString())
        fun shortRow(p: JsonObject) = obj("ProductId" to p.i("id").toString(), "ProductName" to p.s("productName"), "PhotoUrl" to url(p.s("photoUrl")), "Price" to p.d("price").toString())
        fun products(r: JsonObject) = r.arr("productIds").mapNotNull { product(it.asInt) }
        ok(obj("success" to 1, "Data" to obj(
            "video" to kind("video").map { obj("apkLink" to url(it.s("apkLink")), "indexPic" to url(it.s("indexPic"))) },
            "banner" to kind("banner").map { obj("id" to it.i("id"), "jumpPage" to it.i("jumpPage"), "indexPic" to url(it.s("indexPic")), "coverPic" to url(it.s("coverPic")),
                "shipinCategories" to it.i("shipinCategories"), "productId" to it.s("productId")) },
            "category" to store.table("productCategories").map { obj("parentName" to it.s("parentName"), "icon" to url(it.s("icon"))) },
            "ls" to kind("ls").map { r -> obj("name" to r.s("name"), "list" to products(r).map(::listRow)) },
            "caselist" to kind("case").map { r -> obj("CaseId" to r.s("CaseId"), "Title" to r.s("Title"), "IndexPic" to url(r.s("IndexPic")), "lstProduct" to products(r).map { p ->
                obj("ProductId" to p.i("id").toString(), "ProductName" to p.s("productName"), "PhotoUrl" to url(p.s("photoUrl")), "Price" to p.d("price").toString()) }) },
            "buyList" to kind("buy").map { r -> obj("parentName" to r.s("parentName"), "image" to url(r.s("image")), "currentIndex" to 0,
                "categorylst" to r.arr("lists").map { l -> obj("childCategory" to l.asJsonObject.s("childCategory"),
                    "list" to products(l.asJsonObject).map(::shortRow)) }) })))
    }
    get("box/api/Product/GetNewProductCategorys") { _ ->
        ok(obj("success" to true, "result" to store.table("productCategories").map { obj("parentName" to it.s("parentName"), "isSelect" to false, "pcos" to it.get("pcos")) }))
    }

    // --- products
    get("box/api/Product/GetProductInfo") { req ->
        val p = product(req.int("productId")) ?: return@get ok(obj("success" to false, "result" to null))
        val b = brand(p.i("brandId"))
        val comments = comments(p.i("id"))
        ok(obj("success" to true, "result" to obj("id" to p.i("id"), "productName" to p.s("productName"), "price" to p.d("price"), "discount" to p.d("discount"),
            "discountPrice" to p.d("discountPrice"), "productPhotos" to p.arr("photos").map { url(it.asString) }, "brandId" to p.i("brandId"),
            "brandName" to b?.s("brandName"), "brandLogo" to url(b?.s("brandLogo")), "brandStyleList" to b?.get("styles"), "categoryName" to p.s("categoryName"),
            "brandAddress" to b?.get("addresses"),
            "isCollect" to store.table("productCollects").any { it.i("userId") == req.userId && it.i("productId") == p.i("id") },
            "isProduct" to (p.get("isProduct")?.asBoolean == true), "commentCount" to comments.size, "lastComment" to comments.take(1),
            "proDesc" to p.s("proDesc")?.replace("\"url\":\"img/", "\"url\":\"${baseUrl}img/"), "modelShow" to p.s("modelShow"), "androidar" to url(p.s("androidar")),
            "productAttribute" to emptyList<Any>(), "proFormats" to p.get("formats"))))
    }
    get("box/api/Product/GetProductParas") { req ->
        val p = product(req.int("id")) ?: return@get ok(obj("success" to false, "result" to null))
        ok(obj("success" to true, "result" to p.arr("paras").map { g -> obj("parentName" to g.asJsonObject.s("parentName"),
            "paras" to g.asJsonObject.arr("paras").map { obj("id" to it.asJsonObject.i("id"), "paraName" to it.asJsonObject.s("paraName")) }) }))
    }
    get("box/api/Product/GetProductPrice") { req ->
        val p = product(req.int("id")) ?: return@get ok(obj("success" to false, "result" to null))
        // 0 stands for a spec group not chosen yet
        val pids = req.str("pids").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.filter { it != 0 }.toSet()
        val values = paraValues(p)
        if (pids.any { id -> values.none { it.second.i("id") == id } }) return@get ok(obj("success" to false, "result" to null))
        val surcharge = values.filter { it.second.i("id") in pids }.sumOf { it.second.d("addPrice") }
        ok(obj("success" to true, "result" to obj("paraImg" to url(p.s("photoUrl")), "price" to money(p.d("price") + surcharge),
            "discount" to if (p.d("discountPrice") > 0) priceOf(p, pids) else 0.0,
            "discountPrice" to p.d("discountPrice"), "disableParas" to values.filter { it.second.get("soldOut")?.asBoolean == true }.map { it.second.i("id") })))
    }
    get("box/api/wish/getproductsimilar") { req ->
        val p = product(req.int("id")) ?: return@get ok(obj("success" to false, "result" to null))
        val similar = store.table("products").filter { it !== p && (it.s("categoryName") == p.s("categoryName") || it.i("brandId") == p.i("brandId")) }
        ok(obj("success" to true, "result" to Store.page(similar, req.int("pageindex", 1), req.int("pagesize", 50)).map { searchRow(it) }
            .onEach { it.addProperty("price", it["price"].asDouble.toString()) }))
    }
    get("box/api/box/ProductRelatedBox") { req ->
        val id = req.int("productid")
        ok(obj("Data" to store.table("boxes").filter { b -> b.arr("products").any { it.asJsonObject.i("productId") == id } }
            .map { obj("boxId" to it.i("id"), "boxName" to it.s("name"), "boxImage" to url(it.s("facePic"))) }))
    }
    get("box/api/system/customerservice") { _ -> ok(obj("success" to true, "result" to store.table("customerServices"))) }
    post("box/api/product/AddProductCollectLike") { req -> collect(req, true) }
    post("box/api/Product/AddProductCollect") { req -> collect(req, true) }
    post("box/api/Product/CancelProductCollect") { req -> collect(req, false) }
    get("box/api/Product/GetProductCollects") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        val rows = store.table("productCollects").filter { it.i("userId") == req.userId }.reversed().mapNotNull { product(it.i("productId")) }
        ok(obj("success" to true, "result" to Store.page(rows, req.int("pageindex", 1), req.int("pagesize", 20)).map { p ->
            obj("id" to p.i("id"), "productName" to p.s("productName"), "photoUrl" to url(p.s("photoUrl")), "price" to p.d("price"), "brandName" to p.s("brandName")) }))
    }
    post("box/api/wish/addwish") { req ->
        if (req.userId == null) return@post ok(obj("success" to false, "msg" to "请先登录"))
        val id = req.int("WishId"); val type = req.int("TypeId", 1)
        if (type == 1 && product(id) == null) return@post ok(obj("success" to false, "msg" to "商品不存在"))
        if (store.table("wishes").any { it.i("userId") == req.userId && it.i("wishId") == id && it.i("typeId") == type }) return@post ok(obj("success" to false, "msg" to "已在心愿单中"))
        store.insert("wishes", obj("userId" to req.userId, "wishId" to id, "typeId" to type))
        ok(obj("success" to true, "msg" to ""))
    }
    get("box/api/Product/GetComments") { req ->
        ok(obj("success" to true, "result" to Store.page(comments(req.int("productId")), req.int("pageindex", 1), req.int("pagesize", 30))))
    }
    post("box/api/Product/AddComment") { req ->
        val content = req.str("content")
        when {
            req.userId == null -> ok(notLoggedIn)
            product(req.int("productId")) == null || content.isNullOrBlank() -> ok(obj("success" to false, "msg" to "评论内容不能为空"))
            else -> ok(obj("success" to true, "msg" to "").also {
                store.insert("productComments", obj("id" to store.nextId("productComments"), "productId" to req.int("productId"), "userId" to req.userId,
                    "content" to content, "likeType" to req.int("likeType"), "modifiedDate" to now()))
            })
        }
    }

    // --- search
    get("box/api/Product/GetNewProductConditions") { req ->
        val found = productsNamed(req.str("key"))
        val keys = found.flatMap { p -> p.arr("keys").map { it.asString } }.toSet()
        val rows = store.table("productKeys").filter { it.s("key") in keys }
        ok(obj("success" to true, "result" to obj("maxprice" to (found.maxOfOrNull { it.d("price") } ?: 0.0),
            "brands" to found.map { it.i("brandId") }.distinct().mapNotNull { brand(it) }.map { obj("id" to it.i("id"), "brandName" to it.s("brandName"), "index" to it.s("index"), "isSelect" to false) },
            "styles" to rows.filter { it.s("kind") == "style" }.map { obj("key" to it.s("key"), "name" to it.s("name"), "isSelect" to false) },
            "colors" to rows.filter { it.s("kind") == "color" }.map { obj("key" to it.s("key"), "imgUrl" to url(it.s("imgUrl")), "isSelect" to false) },
            "pcs" to rows.filter { it.s("kind") == "category" }.groupBy { it.s("parent") }.map { (parent, cs) ->
                obj("categoryName" to parent, "pCates" to cs.map { obj("key" to it.s("key"), "categoryName" to it.s("name"), "isSelect" to false) }) })))
    }
    post("box/api/Product/QueryNewProducts") { req ->
        var found = productsNamed(req.str("name"))
        if (req.int("IsAndriodAr") == 1) found = found.filter { !it.s("androidar").isNullOrEmpty() }
        req.str("Price")?.split(',')?.mapNotNull { it.toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { (lo, hi) -> found = found.filter { it.d("price") in lo..hi } }
        req.str("BrandId")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet()?.takeIf { it.isNotEmpty() }?.let { ids -> found = found.filter { it.i("brandId") in ids } }
        val wanted = req.str("paras").orEmpty().split(',').map { it.trim().trim('\'') }.filter { it.isNotEmpty() }
        // within one kind (style, colour, material, size) any chosen key matches; every kind chosen (parentparas) must match
        for ((_, kindKeys) in wanted.groupBy { it.substringBefore('-') }) found = found.filter { p -> p.arr("keys").any { it.asString in kindKeys } }
        found = when (req.str("Order")) {
            "hot" -> found.sortedByDescending { it.i("hot") }
            "priceup" -> found.sortedBy { it.d("price") }
            "pricedown" -> found.sortedByDescending { it.d("price") }
            else -> found.sortedByDescending { it.s("created") }
        }
        ok(obj("success" to true, "result" to Store.page(found, req.int("pageIndex", 1), req.int("pagesize", 50)).map { searchRow(it) }))
    }

    // --- cart
    get("box/api/ShoppingCart/ListV2") { req ->
        if (req.userId == null) return@get ok(obj("result" to null))
        val rows = store.table("carts").filter { it.i("userId") == req.userId }.filter { product(it.i("productId")) != null }
        ok(obj("result" to rows.groupBy { product(it.i("productId"))!!.i("brandId") }.map { (brandId, items) ->
            obj("brandId" to brandId, "brandName" to brand(brandId)?.s("brandName"), "isSelect" to false, "products" to items.map { c ->
                val p = product(c.i("productId"))!!
                val ids = c.arr("paraIds").map { it.asInt }
                obj("id" to c.i("id"), "productId" to p.i("id"), "productName" to p.s("productName"), "productImage" to url(c.s("productImage") ?: p.s("photoUrl")),
                    "price" to priceOf(p, ids), "discount" to p.d("discount"), "number" to c.i("number"), "isSelect" to false, "isActiveProduct" to (p.get("fullReduction")?.asBoolean == true),
                    "ParaIds" to ids.joinToString(","),
                    "productParases" to paraValues(p).filter { it.second.i("id") in ids }.map { obj("id" to it.second.i("id"), "name" to it.second.s("paraName")) })
            })
        }))
    }
    post("box/api/shoppingcart/add") { req ->
        val p = product(req.int("ProductId"))
        val ids = req.all("Parameter").mapNotNull { it.toIntOrNull() }
        val number = req.int("Number")
        when {
            req.userId == null -> ok(notLoggedIn)
            p == null || number <= 0 || ids.size != p.arr("paras").size -> ok(obj("success" to false, "msg" to "请选择详情规格"))
            else -> {
                val same = store.table("carts").firstOrNull { it.i("userId") == req.userId && it.i("productId") == p.i("id") && it.arr("paraIds").map { x -> x.asInt }.toSet() == ids.toSet() }
                if (same != null) same.addProperty("number", same.i("number") + number)
                else store.insert("carts", obj("id" to store.nextId("carts"), "userId" to req.userId, "productId" to p.i("id"), "number" to number,
                    "price" to priceOf(p, ids), "paraIds" to ids, "productImage" to (req.str("ProductImage")?.takeIf { it.isNotEmpty() } ?: p.s("photoUrl"))))
                ok(obj("success" to true, "msg" to ""))
            }
        }
    }
    post("box/api/shoppingcart/del") { req ->
        ok(obj("success" to store.table("carts").removeIf { it.i("userId") == req.userId && it.i("id") == req.int("id") }))
    }
    post("box/api/ShoppingCart/AddToCart") { req ->
        val infos = (req.json as? JsonObject)?.arr("infos")?.map { it.asJsonObject }.orEmpty()
        if (req.userId == null || infos.isEmpty() || infos.any { product(it.i("ProductId")) == null || it.i("Number") <= 0 }) return@post ok(obj("success" to 0, "Data" to "添加失败", "NewData" to null))
        for (i in infos) store.insert("carts", obj("id" to store.nextId("carts"), "userId" to req.userId, "productId" to i.i("ProductId"), "number" to i.i("Number"),
            "price" to i.d("Price"), "paraIds" to i.get("Parameter"), "productImage" to i.s("ProductImage")))
        ok(obj("success" to 1, "Data" to "添加成功", "NewData" to null))
    }
    get("box/api/GlIdea/GetFullReduction") { _ -> ok(obj("code" to 200, "message" to "", "data" to store.table("fullReductions"))) }

    // --- addresses
    get("box/api/address/list") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        ok(obj("success" to true, "result" to myAddresses(req).sortedByDescending { it.get("isDefault").asBoolean }.map { address(it) }))
    }
    get("box/api/address/default") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        ok(obj("success" to true, "result" to myAddresses(req).firstOrNull { it.get("isDefault").asBoolean }?.let { address(it) }))
    }
    get("box/api/address/info") { req ->
        val a = store.find("addresses", "id", req.int("id"))?.takeIf { it.i("userId") == req.userId } ?: return@get ok(obj("success" to false, "result" to null))
        ok(obj("success" to true, "result" to address(a)))
    }
    get("box/api/address/getprovince") { _ -> ok(obj("result" to obj("districts" to store.table("districts").map { obj("id" to it.i("id"), "districtName" to it.s("districtName")) }))) }
    get("box/api/address/taglist") { req ->
        ok(obj("success" to true, "result" to store.table("addressTags").filter { it.i("userId") == 0 || it.i("userId") == req.userId }
            .map { obj("id" to it.i("id"), "tagName" to it.s("tagName"), "isSelect" to false) }))
    }
    post("box/api/address/addtag") { req ->
        val name = req.str("TagName")
        if (req.userId == null || name.isNullOrBlank()) return@post ok(obj("success" to false, "result" to 0))
        val id = store.nextId("addressTags")
        store.insert("addressTags", obj("id" to id, "userId" to req.userId, "tagName" to name.trim()))
        ok(obj("success" to true, "result" to id))
    }
    fun saveAddress(req: Req, row: JsonObject?): Res {
        val consignee = req.str("Consignee"); val mobile = req.str("Mobile"); val detail = req.str("AddressDetail")
        if (req.userId == null) return ok(obj("success" to false, "msg" to "请先登录"))
        if (consignee.isNullOrBlank() || mobile == null || !Regex("1\\d{10}").matches(mobile) || detail.isNullOrBlank() ||
            store.find("districts", "id", req.int("DistrictId")) == null) return ok(obj("success" to false, "msg" to "地址信息不完整"))
        val a = row ?: store.insert("addresses", obj("id" to store.nextId("addresses"), "userId" to req.userId))
        a.addProperty("consignee", consignee); a.addProperty("mobile", mobile); a.addProperty("districtId", req.int("DistrictId"))
        a.addProperty("addressDetail", detail); a.addProperty("tagId", req.int("TagId", 1))
        val first = myAddresses(req).size == 1
        a.addProperty("isDefault", false)
        if (req.int("IsDefault") == 1 || first) setDefault(req, a.i("id"))
        return ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/address/add") { req -> saveAddress(req, null) }
    post("box/api/address/update") { req ->
        val a = myAddresses(req).firstOrNull { it.i("id") == req.int("id") } ?: return@post ok(obj("success" to false, "msg" to "地址不存在"))
        saveAddress(req, a)
    }
    post("box/api/address/del") { req ->
        val a = myAddresses(req).firstOrNull { it.i("id") == req.int("id") } ?: return@post ok(obj("success" to false, "msg" to "地址不存在"))
        store.table("addresses").remove(a)
        if (a.get("isDefault").asBoolean) myAddresses(req).firstOrNull()?.let { setDefault(req, it.i("id")) }
        ok(obj("success" to true, "msg" to ""))
    }
    post("box/api/address/setdefault") { req ->
        if (myAddresses(req).none { it.i("id") == req.int("id") }) return@post ok(obj("success" to false, "msg" to "地址不存在"))
        setDefault(req, req.int("id")); ok(obj("success" to true, "msg" to ""))
    }

    // --- orders and payment
    post("box/api/Order/AddOrder") { req -> ok(if (req.userId == null) notLoggedIn else addOrders(req, null)) }
    post("box/api/Order/AddGroupBuyOrder") { req ->
        if (req.userId == null) return@post ok(notLoggedIn)
        val code = (req.json as? JsonObject)?.s("groupbuyingCode").orEmpty()
        if (store.table("orders").any { it.i("userID") == req.userId && it.s("groupbuyingCode") == code && it.i("orderStatus") == 1 })
            return@post ok(obj("success" to false, "msg" to "已经存在未支付的拼团订单", "result" to null))
        ok(addOrders(req, code))
    }
    post("box/api/order/pay") { req ->
        val (tradeNo, amount) = payRequest(req, "A") ?: return@post ok(obj("success" to false, "msg" to "订单不可支付", "result" to null))
        // The order string holds only method, charset and biz_content. Alipay's app payment also
        // needs app_id, timestamp, version, sign_type and a sign computed over the parameters, so
        // Alipay itself would not accept this string. A client can only pass it along unread.
        val biz = "{\"out_trade_no\":\"$tradeNo\",\"total_amount\":\"${"%.2f".format(amount)}\",\"subject\":\"imapic order\"}"
        ok(obj("success" to true, "msg" to "", "result" to obj("orderId" to null, "amount" to amount, "weiXinBody" to null,
            "alipayBody" to "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(biz, "UTF-8"))))
    }
    post("box/api/order/WeiXinPay") { req ->
        val (tradeNo, amount) = payRequest(req, "W") ?: return@post ok(obj("success" to false, "msg" to "订单不可支付", "result" to null))
        // A WeChat Pay app request also carries appid and package ("Sign=WXPay"), and its sign is
        // computed with the merchant key. Here partnerid is fixed, prepayid is the local trade
        // number and sign is the hex of the Java hashCode of the trade number joined with the
        // amount, so WeChat itself would not accept this body.
        val body = obj("partnerid" to "local-partner", "prepayid" to tradeNo, "noncestr" to tradeNo.takeLast(8), "timestamp" to (System.currentTimeMillis() / 1000).toString(),
            "sign" to Integer.toHexString((tradeNo + amount).hashCode()))
        ok(obj("success" to true, "msg" to "", "result" to obj("orderId" to null, "amount" to amount, "alipayBody" to null, "weiXinBody" to body.toString())))
    }
    // What the payment provider calls once a trade is paid (its asynchronous notice): the orders of that trade are paid.
    post("box/api/order/paynotify") { req ->
        val orders = store.table("orders").filter { it.s("tradeNo") != null && it.s("tradeNo") == req.str("out_trade_no") && it.i("orderStatus") == 1 }
        // Alipay signs its asynchronous notice and reports a paid trade as either TRADE_SUCCESS or
        // TRADE_FINISHED. This route reads no sign field and acts on TRADE_SUCCESS only. Any post
        // that names a trade's out_trade_no with that status moves the trade's unpaid orders to
        // status 2.
        if (req.str("trade_status") == "TRADE_SUCCESS") orders.forEach { it.addProperty("orderStatus", 2) }
        ok(obj("success" to orders.isNotEmpty()))
    }
    get("box/api/users/GetAllOrders") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        ok(obj("success" to true, "msg" to "", "result" to store.table("orders").filter { it.i("userID") == req.userId }.sortedByDescending { it.i("orderID") }.map { order(it) }))
    }
    post("box/api/Users/GetOrdersByOids") { req ->
        val ids = (req.json as? JsonArray)?.map { it.asInt }.orEmpty()
        ok(obj("success" to true, "msg" to "", "result" to ids.mapNotNull { myOrder(req, it) }.map { order(it) }))
    }
    post("box/api/users/CancelOrders") { req -> ok(obj("success" to moveOrder(req, 1, 4))) }
    post("box/api/Users/ConfirmOrders") { req -> ok(obj("success" to moveOrder(req, 2, 3))) }
    post("box/api/Rendering/DeleteOrders") { req ->
        val o = myOrder(req, req.int("orderid"))?.takeIf { it.i("orderStatus") >= 3 } ?: return@post ok(obj("success" to false))
        store.table("orders").remove(o); ok(obj("success" to true))
    }
    post("box/api/users/AddOrderComment") { req ->
        // The app sends a row for every product of the order, blank ones too: the rows with text are stored.
        val rows = (req.json as? JsonArray)?.map { it.asJsonObject }.orEmpty().filter { !it.s("Content").isNullOrBlank() }
        val orders = rows.mapNotNull { myOrder(req, it.i("OrderId")) }.distinct()
        if (rows.isEmpty() || orders.size != rows.map { it.i("OrderId") }.distinct().size || orders.any { it.i("orderStatus") != 3 })
            return@post ok(obj("success" to false, "msg" to "评价内容不能为空"))
        for (r in rows) {
            store.insert("productComments", obj("id" to store.nextId("productComments"), "productId" to r.i("ProductId"), "userId" to req.userId,
                "content" to r.s("Content"), "likeType" to r.i("LikeType"), "modifiedDate" to now()))
            myOrder(req, r.i("OrderId"))!!.arr("items").map { it.asJsonObject }.filter { it.i("productID") == r.i("ProductId") }.forEach { it.addProperty("isComment", 1); it.addProperty("comment", r.s("Content")) }
        }
        orders.forEach { it.addProperty("isComment", 1) }
        ok(obj("success" to true, "msg" to ""))
    }

    // --- shop lists, themes and 3D products
    fun gridRow(p: JsonObject) = obj("ProductId" to p.i("id"), "ProductName" to p.s("productName"), "PhotoUrl" to url(p.s("photoUrl")), "Price" to p.d("price").toString())
    fun listProducts(row: JsonObject?) = row?.arr("productIds")?.mapNotNull { product(it.asInt) }.orEmpty()
    get("box/api/wxMiniApp/NewBuyList") { req ->
        val row = store.find("shopLists", "id", req.int("id")) ?: return@get ok(obj("success" to 0, "Data" to emptyList<Any>()))
        ok(obj("success" to 1, "Data" to listProducts(row).map(::gridRow)))
    }
    get("box/api/wxMiniApp/ProductBuyList") { req ->
        val row = store.find("shopLists", "name", req.str("name")) ?: return@get ok(obj("success" to 0, "Data" to emptyList<Any>()))
        ok(obj("success" to 1, "Data" to listProducts(row).map(::gridRow)))
    }
    post("box/api/Product/MiniAppProducts") { req ->
        var found = listProducts(store.find("shopLists", "id", req.int("CategoryId")))
        found = when (req.str("Order")) {
            "hot" -> found.sortedByDescending { it.i("hot") }
            "priceup" -> found.sortedBy { it.d("price") }
            "pricedown" -> found.sortedByDescending { it.d("price") }
            "new" -> found.sortedByDescending { it.s("created") }
            else -> found
        }
        ok(obj("success" to true, "result" to Store.page(found, req.int("pageindex", 1), req.int("pagesize", 20)).map {
            obj("id" to it.i("id"), "productName" to it.s("productName"), "photoUrl" to url(it.s("photoUrl")), "price" to it.d("price").toString()) }))
    }
    get("box/api/wxMiniApp/ThemeDetail") { req ->
        val t = store.find("themes", "id", req.int("id")) ?: return@get ok(obj("Code" to 404, "Message" to "主题不存在", "success" to 0, "Data" to null))
        ok(obj("Code" to 200, "Message" to "", "success" to 1, "Data" to obj("image" to url(t.s("image")), "width" to t.i("width"), "height" to t.i("height"),
            "shareLink" to url(t.s("shareLink")), "shareTitle" to t.s("shareTitle"), "shareDescription" to t.s("shareDescription"),
            "productList" to t.arr("products").map { obj("productId" to it.asJsonObject.i("productId"), "rect" to it.asJsonObject.s("rect")) })))
    }
    get("box/api/wxMiniApp/Get3DProductList") { _ ->
        ok(obj("success" to 1, "Data" to store.table("products").filter { !it.s("modelShow").isNullOrEmpty() }.map {
            obj("Id" to it.i("id"), "ProductName" to it.s("productName"), "PhotoUrl" to url(it.s("photoUrl")), "Price" to it.d("price").toString()) }))
    }

    // --- boxes (product bundles)
    fun boxOf(req: Req, key: String) = store.find("boxes", "id", req.int(key))
    get("box/api/box/Share") { req ->
        val b = boxOf(req, "boxid") ?: return@get ok(obj("success" to 0, "Data" to null))
        ok(obj("success" to 1, "Data" to obj("boxId" to b.i("id"), "boxName" to b.s("name"), "boxImage" to url(b.s("facePic")), "pelbenor" to url(b.s("pelbenor")),
            "IsCollect" to if (store.table("boxCollects").any { it.i("userId") == req.userId && it.i("boxId") == b.i("id") }) 1 else 0,
            "ProductList" to b.arr("products").mapNotNull { bp -> product(bp.asJsonObject.i("productId"))?.let { p ->
                val ids = bp.asJsonObject.arr("paraIds").map { it.asInt }
                obj("ItemType" to 0, "ProductId" to p.i("id"), "ProductName" to p.s("productName"),
                    "SkuName" to paraValues(p).filter { it.second.i("id") in ids }.joinToString(" ") { it.second.s("paraName")!! },
                    "Image" to url(p.s("photoUrl")), "Price" to p.d("price"), "Discount" to p.d("discount"),
                    "DiscountStr" to if (p.d("discountPrice") > 0) "省${p.d("discountPrice")}" else "") } })))
    }
    fun collectBox(req: Req, on: Boolean): Res {
        val b = store.find("boxes", "id", req.int("Id", req.int("id")))
        if (req.userId == null || b == null) return ok(obj("success" to 0, "Message" to "请先登录", "Data" to 0))
        val rows = store.table("boxCollects")
        rows.removeIf { it.i("userId") == req.userId && it.i("boxId") == b.i("id") }
        if (on) rows += obj("userId" to req.userId, "boxId" to b.i("id"))
        return ok(obj("success" to 1, "Message" to "", "Data" to rows.count { it.i("boxId") == b.i("id") }))
    }
    post("box/api/box/CollectionLike") { req -> collectBox(req, true) }
    post("box/api/box/CancelCollection") { req -> collectBox(req, false) }
    get("box/api/box/BuyList") { req ->
        val b = boxOf(req, "boxid") ?: return@get ok(obj("success" to 0, "Data" to null))
        val lines = b.arr("products").map { it.asJsonObject }.filter { product(it.i("productId")) != null }
        ok(obj("success" to 1, "Data" to obj("lstP" to lines.groupBy { product(it.i("productId"))!!.i("brandId") }.map { (brandId, ls) ->
            obj("BrandId" to brandId, "BrandName" to brand(brandId)?.s("brandName"), "ProductList" to ls.map { l ->
                val p = product(l.i("productId"))!!; val ids = boxParaIds(req, b.i("id"), l)
                // SkuName and ParaIds run in step, both split at commas by the app
                obj("ProductId" to p.i("id"), "ProductName" to p.s("productName"), "Image" to url(p.s("photoUrl")), "Price" to priceOf(p, ids),
                    "SkuName" to paraValues(p).filter { it.second.i("id") in ids }.joinToString(",") { it.second.s("paraName")!! }, "ParaIds" to ids.joinToString(","))
            }) })))
    }
    // A spec chosen in the buy list's popup, sent at each tap ("102,0": 0 is a group not chosen yet): the caller's box keeps
    // the groups chosen and its own values for the others.
    post("box/api/box/UpdateSku") { req ->
        val b = boxOf(req, "BoxId"); val p = product(req.int("ProductId"))
        val line = b?.arr("products")?.map { it.asJsonObject }?.firstOrNull { it.i("productId") == p?.i("id") }
        val chosen = req.str("ParaIds").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.filter { it != 0 }
        val values = p?.let(::paraValues).orEmpty()
        if (req.userId == null || b == null || p == null || line == null || chosen.any { id -> values.none { it.second.i("id") == id } })
            return@post ok(obj("success" to 0, "Message" to "规格有误", "Data" to null))
        val groups = values.filter { it.second.i("id") in chosen }.map { it.first }
        val kept = boxParaIds(req, b.i("id"), line)
        val ids = values.filter { (g, v) -> v.i("id") in chosen || (g !in groups && v.i("id") in kept) }.map { it.second.i("id") }
        store.table("boxSkus").removeIf { it.i("userId") == req.userId && it.i("boxId") == b.i("id") && it.i("productId") == p.i("id") }
        store.insert("boxSkus", obj("userId" to req.userId, "boxId" to b.i("id"), "productId" to p.i("id"), "paraIds" to ids))
        ok(obj("success" to 1, "Message" to "", "Data" to null))
    }
    get("box/api/box/MyCollection") { req ->
        if (req.userId == null) return@get ok(obj("success" to 0, "Data" to null))
        val rows = store.table("boxCollects").filter { it.i("userId") == req.userId }.reversed().mapNotNull { store.find("boxes", "id", it.i("boxId")) }
        ok(obj("success" to 1, "Data" to obj("List" to Store.page(rows, req.int("pageindex", 1), req.int("pagesize", 20)).map {
            obj("BoxId" to it.i("id"), "Id" to it.i("id"), "Name" to it.s("name"), "Image" to url(it.s("facePic")), "IsCollect" to 1) })))
    }

    // --- wish list
    get("box/api/wish/getwishbrand") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        val ps = store.table("wishes").filter { it.i("userId") == req.userId && it.i("typeId") == 1 }.mapNotNull { product(it.i("wishId")) }
        ok(obj("success" to true, "result" to Store.page(ps.groupBy { it.i("brandId") }.toList(), req.int("pageindex", 1), req.int("pagesize", 20)).map { (brandId, list) ->
            obj("brandName" to brand(brandId)?.s("brandName"), "isSelect" to false, "productLists" to list.map {
                obj("id" to it.i("id"), "productName" to it.s("productName"), "photoUrl" to url(it.s("photoUrl")), "price" to it.d("price"), "number" to 1,
                    "url" to url(it.s("photoUrl")), "isSelect" to false) }) }))
    }
    get("box/api/wish/getwishcase") { req ->
        if (req.userId == null) return@get ok(notLoggedIn)
        val photos = store.table("wishes").filter { it.i("userId") == req.userId && it.i("typeId") == 2 }.mapNotNull { store.find("photos", "id", it.i("wishId")) }
        ok(obj("success" to true, "result" to Store.page(photos, req.int("pageindex", 1), req.int("pagesize", 20)).map {
            obj("photoName" to it.s("photoName"), "description" to it.s("description"), "createDate" to it.s("createdDate"), "photoLocalUrl" to url(it.s("photoLocalUrl"))) }))
    }
}

/** The spec values of a box's product line: the caller's own choice (UpdateSku), else the box's. */
private fun ImapicServer.boxParaIds(req: Req, boxId: Int, line: JsonObject): List<Int> =
    (store.table("boxSkus").firstOrNull { it.i("userId") == req.userId && it.i("boxId") == boxId && it.i("productId") == line.i("productId") } ?: line).arr("paraIds").map { it.asInt }

private fun ImapicServer.collect(req: Req, add: Boolean): Res {
    val id = req.int("productId")
    if (req.userId == null || product(id) == null) return ok(obj("success" to false))
    val rows = store.table("productCollects")
    if (add) { if (rows.none { it.i("userId") == req.userId && it.i("productId") == id }) store.insert("productCollects", obj("userId" to req.userId, "productId" to id)) }
    else rows.removeIf { it.i("userId") == req.userId && it.i("productId") == id }
    return ok(obj("success" to true))
}
