// Stand-in for the app's backend (the server behind network/ApiService.kt, which can't be had here): a small
// working HTTP server on 127.0.0.1, on the test class path. Its data lives in memory, seeded from the plain data
// files in stubs/server/data; each area's routes (Routes*.kt) do the real work per request.
package com.pelbenor.imapic.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One request as the handlers see it: merged query and form parameters, the JSON body, the caller. */
class Req(
    val method: String,
    val path: String,
    val vars: Map<String, String>,
    val params: Map<String, List<String>>,
    val json: JsonElement?,
    val body: ByteArray,
    val userId: Int?
) {
    fun str(name: String): String? = params.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull() ?: vars[name]
    fun all(name: String): List<String> = params.entries.firstOrNull { it.key.equals(name, true) }?.value ?: emptyList()
    fun int(name: String, default: Int = 0): Int = str(name)?.toIntOrNull() ?: default
    fun jsonStr(name: String): String? = (json as? JsonObject)?.get(name)?.takeIf { !it.isJsonNull }?.asString
}

/** What a handler answers: a status and a body (JSON unless contentType says otherwise). */
class Res(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8")

typealias Handler = (Req) -> Res

class ImapicServer private constructor() {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Triple<String, List<String>, Handler>>()
    val store = Store()
    /** Bytes stored by OSS PutObject, by "bucket/key". */
    val objects = ConcurrentHashMap<String, ByteArray>()
    /** Requests whose path no route knows, for a run to read. */
    val unknown = mutableListOf<String>()
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        ALL_ROUTES.forEach { it(this) }
        http.createContext("/") { ex -> try { serve(ex) } catch (e: Throwable) { e.printStackTrace(); send(ex, Res(500, e.toString().toByteArray(), "text/plain")) } }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "imapic-server").apply { isDaemon = true } }
        http.start()
    }

    /** Registers a handler for METHOD and a path such as "box/api/Users/GetUserInfo/{id}" (case-insensitive). */
    fun route(method: String, path: String, handler: Handler) {
        routes += Triple(method.uppercase(), path.trim('/').lowercase().split('/'), handler)
    }

    fun get(path: String, handler: Handler) = route("GET", path, handler)
    fun post(path: String, handler: Handler) = route("POST", path, handler)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trim('/')
        val body = ex.requestBody.readBytes()
        val method = ex.requestMethod.uppercase()
        if (method == "PUT") { objects[URLDecoder.decode(path, "UTF-8")] = body; ex.responseHeaders.add("ETag", "\"${body.size}\""); return send(ex, Res(200, ByteArray(0), "text/plain")) }
        objects[URLDecoder.decode(path, "UTF-8")]?.let { return send(ex, Res(200, it, "image/png")) }
        if (path.startsWith("img/")) return send(ex, Res(200, placeholderPng(path), "image/png"))
        // A video is served as the images are: a placeholder body (no clip is rebuilt here).
        if (path.startsWith("video/")) return send(ex, Res(200, placeholderPng(path), "video/mp4"))
        if (path.endsWith(".html") || path == "pana") return send(ex, Res(200, page(path).toByteArray(), "text/html; charset=utf-8"))
        val params = LinkedHashMap<String, MutableList<String>>()
        parseForm(ex.requestURI.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var json: JsonElement? = null
        if (type.contains("x-www-form-urlencoded")) parseForm(String(body, Charsets.UTF_8), params)
        else if (body.isNotEmpty() && !type.contains("multipart")) json = try { JsonParser().parse(String(body, Charsets.UTF_8)) } catch (e: Exception) { null }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        val userId = token?.let { store.userIdForToken(it) }
        val segs = path.lowercase().split('/')
        for ((m, pattern, handler) in routes) {
            if (m != method || pattern.size != segs.size) continue
            val vars = HashMap<String, String>()
            if (pattern.indices.all { i -> pattern[i].startsWith("{").also { if (it) vars[pattern[i].trim('{', '}')] = URLDecoder.decode(path.split('/')[i], "UTF-8") } || pattern[i] == segs[i] }) {
                return send(ex, synchronized(store) { handler(Req(method, path, vars, params, json, body, userId)) })
            }
        }
        synchronized(unknown) { unknown += "$method /$path" }
        System.err.println("imapic-server: no route for $method /$path")
        send(ex, json(404, obj("success" to false, "msg" to "no such endpoint: $path")))
    }

    private fun send(ex: HttpExchange, res: Res) {
        ex.responseHeaders.add("Content-Type", res.contentType)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.use { it.write(res.body) }
        ex.close()
    }

    private fun page(path: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$path</title></head>" +
            "<body><p>Stand-in page for /$path: the server's web app is not rebuilt here.</p></body></html>"

    companion object {
        /** Route tables of every area; each Routes*.kt file adds its own. */
        val ALL_ROUTES = mutableListOf<(ImapicServer) -> Unit>(::accountRoutes, ::pickingRoutes, ::storeRoutes, ::inspirationRoutes, ::designRoutes, ::webRoutes)

        @Volatile private var running: ImapicServer? = null

        /** Starts the server once per JVM, or reseeds the running one; returns it. */
        @Synchronized
        fun start(): ImapicServer = (running ?: ImapicServer().also { running = it }).apply { synchronized(store) { store.reseed() }; objects.clear() }

        val gson: Gson = GsonBuilder().serializeNulls().create()

        fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(linkedMapOf(*pairs)).asJsonObject
        fun json(status: Int, value: Any?): Res = Res(status, gson.toJson(value).toByteArray(Charsets.UTF_8))
        fun ok(value: Any?): Res = json(200, value)

        fun parseForm(raw: String?, into: MutableMap<String, MutableList<String>>) {
            if (raw.isNullOrEmpty()) return
            for (part in raw.split('&')) {
                if (part.isEmpty()) continue
                val i = part.indexOf('=')
                val k = URLDecoder.decode(if (i < 0) part else part.substring(0, i), "UTF-8")
                val v = if (i < 0) "" else URLDecoder.decode(part.substring(i + 1), "UTF-8")
                into.getOrPut(k) { mutableListOf() } += v
            }
        }

        /** A small solid square whose colour follows the image's name, so different images look different. */
        fun placeholderPng(name: String): ByteArray {
            val img = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
            val rgb = 0x404040 or (name.hashCode() and 0x7F7F7F)
            for (x in 0 until 16) for (y in 0 until 16) img.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}
