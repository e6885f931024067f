/*
 * Sets fixed headers on each OkHttp request. The Builder gathers name/value pairs and build()
 * copies them, so later additions leave an already built interceptor unchanged.
 */
package com.pelbenor.imapic.network

import okhttp3.Interceptor
import okhttp3.Response

/** Adds fixed headers to every request. */
class HttpCommonInterceptor private constructor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces a same-named header already on the request instead of adding a second
        // one.
        headers.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    class Builder {
        private val headers = LinkedHashMap<String, String>()

        fun addHeaderParams(name: String, value: String): Builder {
            headers[name] = value
            return this
        }

        fun build() = HttpCommonInterceptor(headers.toMap())
    }
}
