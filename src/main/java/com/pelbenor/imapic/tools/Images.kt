@file:JvmName("Images")

package com.pelbenor.imapic.tools

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder

/*
 * Glide loading into image views, called both as extensions (view.load(url), holder.load(id, url))
 * and as plain functions (load(view, url), load(holder, id, url)). The source is what Glide.load
 * takes: a URL or file path String, or a drawable resource id. Round corners are in pixels.
 */

private fun into(view: ImageView, source: Any?, options: RequestOptions?) {
    val request = Glide.with(view.context).load(source)
    (if (options == null) request else request.apply(options)).into(view)
}

private val circle get() = RequestOptions.circleCropTransform()

private fun round(radius: Int) = RequestOptions().transforms(CenterCrop(), RoundedCorners(maxOf(radius, 1)))

private const val DEFAULT_ROUND_RADIUS = 8

@JvmName("loadInto")
fun ImageView.load(source: Any?) = into(this, source, null)

fun load(view: ImageView, source: Any?) = into(view, source, null)

/** With [placeholder] shown while loading and [error] shown when the load fails. */
fun load(view: ImageView, source: Any?, placeholder: Int, error: Int) =
    into(view, source, RequestOptions().placeholder(placeholder).error(error))

@JvmName("loadCircleInto")
fun ImageView.loadCircle(source: Any?) = into(this, source, circle)

fun loadCircle(view: ImageView, source: Any?) = into(view, source, circle)

fun loadCircleImg(view: ImageView, source: Any?) = into(view, source, circle)

@JvmName("loadRoundInto")
fun ImageView.loadRound(source: Any?, radius: Int = DEFAULT_ROUND_RADIUS) = into(this, source, round(radius))

fun loadRound(view: ImageView, source: Any?, radius: Int) = into(view, source, round(radius))

@JvmName("loadInto")
fun BaseViewHolder.load(viewId: Int, source: Any?): BaseViewHolder = load(this, viewId, source)

fun load(holder: BaseViewHolder, viewId: Int, source: Any?): BaseViewHolder {
    into(holder.getView(viewId), source, null)
    return holder
}

@JvmName("loadCircleInto")
fun BaseViewHolder.loadCircle(viewId: Int, source: Any?): BaseViewHolder = loadCircle(this, viewId, source)

fun loadCircle(holder: BaseViewHolder, viewId: Int, source: Any?): BaseViewHolder {
    into(holder.getView(viewId), source, circle)
    return holder
}

fun BaseViewHolder.loadCircleImg(viewId: Int, source: Any?): BaseViewHolder {
    into(getView(viewId), source, circle)
    return this
}

@JvmName("loadRoundInto")
fun BaseViewHolder.loadRound(viewId: Int, source: Any?, radius: Int): BaseViewHolder =
    loadRound(this, viewId, source, radius)

fun loadRound(holder: BaseViewHolder, viewId: Int, source: Any?, radius: Int): BaseViewHolder {
    into(holder.getView(viewId), source, round(radius))
    return holder
}
