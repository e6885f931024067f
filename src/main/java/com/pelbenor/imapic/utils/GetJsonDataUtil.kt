package com.pelbenor.imapic.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbenor.imapic.bean.AddressJsonBean

/** Reads the province/city/area list shipped in the app's assets. */
class GetJsonDataUtil {

    /** The text of the asset [fileName]. */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    companion object {
        /** The provinces of a JSON array such as province.json. */
        fun parseData(json: String): ArrayList<AddressJsonBean> =
            Gson().fromJson(json, object : TypeToken<ArrayList<AddressJsonBean>>() {}.type)
    }
}
