/*
 * Draws each photo tag as white text on a rounded background filled with a random color.
 * getRandColor builds a six-digit uppercase hex string. convert rejects pure white, then parses
 * the string as #RRGGBB for both stroke and fill.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.FindPhotoBean

import java.util.Random

class FindPhotoTagAdapter(var context: Context, dataList: ArrayList<FindPhotoBean.TagsBean>) :
        BaseQuickAdapter<FindPhotoBean.TagsBean, BaseViewHolder>(R.layout.item_inspiration_tag,dataList) {
    override fun convert(helper: BaseViewHolder, item: FindPhotoBean.TagsBean) {

        // 生成随机颜色
        var color = getRandColor()
        // Only pure white is rejected, since the text is white; near-white colors still pass.
        // Colors are picked again on every bind, so a tag changes color each time it scrolls back
        // into view.
        while (TextUtils.equals("FFFFFF",color)){
            color = getRandColor()
        }

        val tagTextView = helper!!.getView<TextView>(R.id.UI_tagName)
        val drawable = GradientDrawable()

        drawable.cornerRadius = 5f
        // The 1px stroke uses the fill color, so no separate border shows.
        drawable.setStroke(1,Color.parseColor("#$color"))
        drawable.setColor(Color.parseColor("#$color"))

        tagTextView.setBackgroundDrawable(drawable)

        tagTextView.text = item!!.tagName
        helper!!.setTextColor(R.id.UI_tagName,context.resources.getColor(R.color.white))
    }


    private fun getRandColor():String {
        var R = Integer.toHexString(Random().nextInt(256)).toUpperCase()
        var G = Integer.toHexString(Random().nextInt(256)).toUpperCase()
        var B = Integer.toHexString(Random().nextInt(256)).toUpperCase()


        // Single hex digits are padded so each channel has two characters. For example, 10 becomes
        // "A", then "0A", so Color.parseColor always gets six digits.
        R = if (R.length == 1) "0$R" else R
        G = if (G.length == 1) "0$G" else G
        B = if (B.length == 1) "0$B" else B


        return R + G + B
    }
}
