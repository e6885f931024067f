/*
 * Binds a sectioned photo grid: headers show a date, and each photo row is sized for 3, 5 or 13
 * columns. Each row shows its rounded image, a selection mark in selection mode and, when its
 * count is positive, a rendering overlay. The overlay states the remaining count or, for a count
 * of 1 and type 2, a seconds countdown. That countdown uses adapter-wide state: one remindTime and
 * one Handler whose runnable re-posts itself each second. Binds that show a count or start a
 * countdown clear that queue first.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.tools.loadRound
import com.pelbenor.imapic.utils.NumberUtils
import java.util.Random

/**
 * The setter is renamed on the JVM so the property's generated setter does not clash with the
 * explicit setMode(Int) below; spanCount defaults to 3.
 */
class LandcsapeBoxPhotoAdapter(var context: Context, var dataList: ArrayList<MyBoxPhoto>, var spanCount: Int = 3, @set:JvmName("changeMode") var mode: Int //0 默认，1选择模式
) : BaseSectionQuickAdapter<MyBoxPhoto, BaseViewHolder>(R.layout.item_photo_box, R.layout.item_photo_box_head, dataList) {
    override fun convertHead(helper: BaseViewHolder, item: MyBoxPhoto) {
        helper.setText(R.id.UI_HeadDate, item.date)
    }

    /**
     * Countdown seconds shared by all rows, drawn from 240 to 269 and redrawn on every bind of a
     * type-2 row.
     */
    var remindTime = Random().nextInt(30) + 240
    var lastRenderingCount = -1
    /**
     * Uses the looper of the thread that builds the adapter; it only runs the countdown runnables
     * posted to it.
     */
    val mHanlder = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
        }
    }

    /**
     * Non-header rows hold their photo in item.t, which is force-unwrapped throughout, so a row
     * with a null t throws here.
     */
    override fun convert(helper: BaseViewHolder, item: MyBoxPhoto) {
        val roundImage = helper.getView<ImageView>(R.id.UI_BoxPhotoImage)
        val itemView = helper.itemView
        val rootPara = itemView.layoutParams as RecyclerView.LayoutParams
        val roundImagePara = roundImage.layoutParams
        val ivRendering = helper.getView<ImageView>(R.id.UI_IVRendering)
        val renderingPara = ivRendering.layoutParams
        // Row height, bottom margin and image and overlay widths follow the column count; any
        // other spanCount keeps whatever sizes the recycled view already had.
        if (spanCount == 3) {
            rootPara.height = SizeUtils.dp2px(125f)
            rootPara.bottomMargin = SizeUtils.dp2px(10f)
            roundImagePara.width = SizeUtils.dp2px(182f)
            // setGone here means shown when true, so the clear label appears only for a non-blank
            // ClearName and only in the 3-column grid.
            helper.setGone(R.id.UI_BoxClear, !StringUtils.isTrimEmpty(item.t!!.ClearName))
            if (!StringUtils.isTrimEmpty(item.t!!.ClearName)) {
                helper.setText(R.id.UI_BoxClear, item.t!!.ClearName)
            }
            (helper.getView<View>(R.id.UI_TVTip) as TextView).textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 4f, context.resources.displayMetrics)
            renderingPara.width = SizeUtils.dp2px(182f)
        } else if (spanCount == 5) {
            rootPara.height = SizeUtils.dp2px(77f)
            rootPara.bottomMargin = SizeUtils.dp2px(5f)
            roundImagePara.width = SizeUtils.dp2px(112f)
            helper.setGone(R.id.UI_BoxClear, false)
            (helper.getView<View>(R.id.UI_TVTip) as TextView).textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 2f, context.resources.displayMetrics)
            renderingPara.width = SizeUtils.dp2px(112f)
        } else if (spanCount == 13) {
            rootPara.height = SizeUtils.dp2px(28f)
            rootPara.bottomMargin = SizeUtils.dp2px(1f)
            roundImagePara.width = SizeUtils.dp2px(42f)
            helper.setGone(R.id.UI_BoxClear, false)
            (helper.getView<View>(R.id.UI_TVTip) as TextView).textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1f, context.resources.displayMetrics)
            renderingPara.width = SizeUtils.dp2px(42f)
        }
        rootPara.width = ViewGroup.LayoutParams.MATCH_PARENT
        helper.itemView.layoutParams = rootPara
        roundImage.layoutParams = roundImagePara
        ivRendering.layoutParams = renderingPara
        roundImage.loadRound(item.t!!.Image, 6)
        when (mode) {
            0 -> {
                helper.setVisible(R.id.UI_BoxPhotoSelect, false)
            }
            1 -> {
                helper.setVisible(R.id.UI_BoxPhotoSelect, item.t!!.isSelect)
            }
        }
        // Count 1 with type 1, or any count above 1, shows the remaining count; count 1 with type
        // 2 shows a countdown; count 1 with another type only shows the overlay; zero or below
        // hides it.
        if (item.t!!.count > 0) {
            if (item.t!!.count == 1) {
                helper.getView<View>(R.id.UI_RlRendering).visibility = View.VISIBLE
                if (item.t!!.type == 1) {
                    // removeMessages(0) also drops runnables queued by postDelayed, since those
                    // carry what 0, so this stops any running countdown.
                    mHanlder.removeMessages(0)
                    helper.getView<View>(R.id.UI_PBar).visibility = View.GONE
                    helper.getView<View>(R.id.UI_TVTip).visibility = View.VISIBLE
                    (helper.getView<View>(R.id.UI_TVTip) as TextView).text = Html.fromHtml(context.resources.getString(R.string.string_box_rendering_remain_count, item.t!!.count))
                } else if (item.t!!.type == 2) {
                    helper.getView<View>(R.id.UI_PBar).visibility = View.VISIBLE
                    helper.getView<View>(R.id.UI_TVTip).visibility = View.VISIBLE
                    (helper.getView<View>(R.id.UI_TVTip) as TextView).text = Html.fromHtml(context.resources.getString(R.string.string_box_rendering_remain_time, NumberUtils.formatTimeStr((remindTime * 1000).toLong())))
                    // Counts the remaining time down once per second
                    val task = object : Runnable {
                        override fun run() {
                            if (remindTime > 0) {
                                --remindTime
                                (helper.getView<View>(R.id.UI_TVTip) as TextView).text = Html.fromHtml(context.resources.getString(R.string.string_box_rendering_remain_time, NumberUtils.formatTimeStr((remindTime * 1000).toLong())))
                                mHanlder.postDelayed(this, 1000)
                            }
                        }
                    }
                    // Each bind restarts from a fresh value; for example, 255 ticks down to 0 over
                    // 255 seconds unless a later bind cancels it.
                    remindTime = Random().nextInt(30) + 240
                    lastRenderingCount = item.t!!.count
                    // Clearing first keeps a single countdown chain in the queue, the one started
                    // by the newest bind.
                    mHanlder.removeMessages(0)
                    mHanlder.postDelayed(task, 1000)
                }
            } else {
                helper.getView<View>(R.id.UI_RlRendering).visibility = View.VISIBLE
                mHanlder.removeMessages(0)
                helper.getView<View>(R.id.UI_PBar).visibility = View.GONE
                helper.getView<View>(R.id.UI_TVTip).visibility = View.VISIBLE
                (helper.getView<View>(R.id.UI_TVTip) as TextView).text = Html.fromHtml(context.resources.getString(R.string.string_box_rendering_remain_count, item.t!!.count))
            }
        } else {
            helper.getView<View>(R.id.UI_RlRendering).visibility = View.GONE
        }
    }

    /** The screens switch this after construction, some by the property, some by this call. */
    fun setMode(mode: Int) {
        // Rows already bound keep their marks until the caller refreshes the adapter; nothing here
        // re-binds them.
        this.mode = mode
    }
}
