// Part of the stand-in backend (see ImapicServer.kt): its in-memory data, seeded from stubs/server/data/*.json.
package com.pelbenor.imapic.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID

/** Tables of JSON rows, by name; each data file <name>.json holds one table as a JSON array. */
class Store {
    private val tables = HashMap<String, MutableList<JsonObject>>()
    private val tokens = HashMap<String, Int>()
    /** The last SMS code sent to each phone number. */
    val smsCodes = HashMap<String, String>()

    fun reseed() {
        tables.clear(); tokens.clear(); smsCodes.clear()
        val dir = File(Store::class.java.getResource("/server-data")!!.toURI())
        for (f in dir.listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name }) {
            tables[f.name.removeSuffix(".json")] = JsonParser().parse(f.readText()).asJsonArray.map { it.asJsonObject }.toMutableList()
        }
    }

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    /** The row of [name] whose [key] equals [value] (compared as text), or null. */
    fun find(name: String, key: String, value: Any?): JsonObject? = table(name).firstOrNull { it.get(key)?.asString == value?.toString() }

    fun nextId(name: String, key: String = "id"): Int = (table(name).maxOfOrNull { it.get(key)?.asInt ?: 0 } ?: 0) + 1

    fun insert(name: String, row: JsonObject): JsonObject { table(name) += row; return row }

    fun issueToken(userId: Int): String = ("t" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = userId }

    fun userIdForToken(token: String): Int? = tokens[token]

    companion object {
        /** The rows from..from+size of a list, for the pageIndex/pageSize style queries. */
        fun <T> page(list: List<T>, pageIndex: Int, pageSize: Int, firstPage: Int = 1): List<T> {
            val from = ((pageIndex - firstPage).coerceAtLeast(0)) * pageSize
            return if (pageSize <= 0) list else list.drop(from).take(pageSize)
        }

        fun array(rows: List<JsonObject>): JsonArray = JsonArray().apply { rows.forEach { add(it.deepCopy()) } }
    }
}
