/*
 * Draws each portrait tag as a rounded label whose fill and border share a random non-white color.
 * The color is chosen anew each time the row is bound, so it changes when rows are recycled or
 * refreshed.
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
import com.pelbenor.imapic.bean.InspirationDetailBean
import java.util.Random

/**
 * 灵感 - 画像标签
 */
class InspirationTagAdapter (var context: Context, dataList:ArrayList<InspirationDetailBean.ResultBean.AbortTagsBean>) : BaseQuickAdapter<InspirationDetailBean.ResultBean.AbortTagsBean, BaseViewHolder>(R.layout.item_inspiration_tag,dataList){

	/**
	 * Compared with each tag's id in convert; it stays -1 until the host sets it.
	 */
	var selectId = -1

	override fun convert(helper: BaseViewHolder, item: InspirationDetailBean.ResultBean.AbortTagsBean) {
		// white background would hide the white tag text
		var color = getRandColor()
		// getRandColor returns six uppercase hex digits, so this comparison matches pure white
		// exactly.
		while(TextUtils.equals("FFFFFF",color)){
			color = getRandColor()
		}
		val child = helper.getView<TextView>(R.id.UI_tagName)
		val drawable = GradientDrawable().apply {
			this.cornerRadius = 5f
			// Color.parseColor needs the leading #, so for example "0AFF00" becomes "#0AFF00".
			this.setStroke(1, Color.parseColor("#$color"))
			this.setColor(Color.parseColor("#$color"))
		}
		child.setBackgroundDrawable(drawable)
		child.text = item.tagName
		if(item.id == selectId){
			helper.setTextColor(R.id.UI_tagName,context.resources.getColor(R.color.white))
		}else{
			helper.setTextColor(R.id.UI_tagName,context.resources.getColor(R.color.white))
		}
	}

	/**
	 * Builds an RRGGBB string from three random values from 0 to 255. Single-digit hex is
	 * zero-padded, so 10, 255 and 0 give "0AFF00".
	 */
	private fun getRandColor():String{
		var R = Integer.toHexString(Random().nextInt(256)).toUpperCase()
		var G = Integer.toHexString(Random().nextInt(256)).toUpperCase()
		var B = Integer.toHexString(Random().nextInt(256)).toUpperCase()
		R = if(R.length ==1) "0$R" else R
		G = if(G.length ==1) "0$G" else G
		B = if(B.length ==1) "0$B" else B
		return R+G+B
	}

}
