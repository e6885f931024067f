/*
 * Configures Glide for the app. applyOptions gives the in-memory resource cache and the bitmap
 * pool a budget of one eighth of the JVM's maximum heap each. registerComponents makes every
 * GlideUrl-to-InputStream load go through an OkHttpClient built with default settings. Modules
 * declared in the manifest are not loaded because manifest parsing is turned off.
 */
package com.pelbenor.imapic.toolsRiver

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

import okhttp3.OkHttpClient

@GlideModule
class CustomGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        // For example, a 256 MB max heap gives 32 MB here, and the cache and the pool each get
        // that full amount.
        val memoryCacheSize = maxMemory / 8

        //设置内存大小
        builder.setMemoryCache(LruResourceCache(memoryCacheSize.toLong()))
        //设置BitmapPool缓存内存大小
        builder.setBitmapPool(LruBitmapPool(memoryCacheSize.toLong()))

    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)

        val bulid = OkHttpClient.Builder()

        // replace drops the loaders registered for GlideUrl to InputStream and installs only this
        // OkHttp-backed factory.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(bulid.build()))



    }
}
