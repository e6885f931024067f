/*
 * Binds inspiration region tags into labels with a random solid colour background, drawn again on
 * every bind, and keeps a selectId field that convert compares against each tag's id.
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
import com.pelbenor.imapic.bean.InspirationRegionBean

import java.util.Random

class RegionTagAdapter(var context: Context, dataList: ArrayList<InspirationRegionBean.ResultBean.TagsBean>) :
        BaseQuickAdapter<InspirationRegionBean.ResultBean.TagsBean, BaseViewHolder>(R.layout.item_inspiration_tag, dataList) {
    /**
     * Compared with each tag's id in convert; -1 by default.
     */
    var selectId = -1

    override fun convert(helper: BaseViewHolder, item: InspirationRegionBean.ResultBean.TagsBean) {
        var randColor = getRandColor()
        // Rerolls until the colour is not pure white FFFFFF, so the loop ends as soon as any other
        // value comes up.
        while (TextUtils.equals("FFFFFF", randColor)) {
            randColor = getRandColor()
        }
        val UI_tagName = helper.getView<TextView>(R.id.UI_tagName)
        // A fresh drawable per bind, so recycled rows never share one background object; stroke
        // and fill use the same colour.
        val mGradientDrawable = GradientDrawable()
        mGradientDrawable.cornerRadius = 5f//4个角的弧度
        mGradientDrawable.setStroke(1, Color.parseColor("#" + randColor))//四周的颜色
        mGradientDrawable.setColor(Color.parseColor("#" + randColor))//中间填充的颜色
        UI_tagName.setBackgroundDrawable(mGradientDrawable)
        UI_tagName.text = item.tagName
        if (item.id == selectId) {
            helper.setTextColor(R.id.UI_tagName, context.resources.getColor(R.color.white))
        } else {
            helper.setTextColor(R.id.UI_tagName, context.resources.getColor(R.color.white))
        }
    }

    //获取随机颜色
    private fun getRandColor(): String {
        //产生16进制,红色,绿色,蓝色
        //产生16进制数值
        var red = Integer.toHexString(Random().nextInt(256)).toUpperCase();
        // Each channel is 0 to 255 as uppercase hex, and a single digit is padded below, e.g. 10
        // gives A and then 0A, so the result always has six characters.
        var green = Integer.toHexString(Random().nextInt(256)).toUpperCase();
        var blue = Integer.toHexString(Random().nextInt(256)).toUpperCase();

        //如果只是生成一位，前面加0
        red = if (red.length == 1) "0" + red else red;
        green = if (green.length == 1) "0" + green else green;
        blue = if (blue.length == 1) "0" + blue else blue;

        //生成不带#的十六进制颜色值，如 FF6633
        return "" + red  + green  + blue;
    }
}
