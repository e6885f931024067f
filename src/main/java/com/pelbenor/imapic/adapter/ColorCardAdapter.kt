/*
 * Shows design preference cards over a background image loaded from ImageUrl. Each card's label,
 * background and text colour all switch on IsChosen.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignPreferenceBean
import com.pelbenor.imapic.tools.load

class ColorCardAdapter(var context: Context, var dataList:ArrayList<DesignPreferenceBean.DataBean>):BaseQuickAdapter<DesignPreferenceBean.DataBean,BaseViewHolder>(R.layout.item_color_card,dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignPreferenceBean.DataBean) {
        // Only IsChosen == 0 counts as not chosen, which shows "+ " before TagName in white on the
        // unselected background. Any other value, not just 1, shows the fixed followed label in
        // black on the selected background.
        helper.setText(R.id.UI_CardName,if(item.IsChosen ==0) "+ ${item.TagName}" else "已关注")
               .setBackgroundRes(R.id.UI_CardName,if(item.IsChosen ==0)R.drawable.shape_preferce_color_bg else R.drawable.shape_preferce_color_bg_select)
               .setTextColor(R.id.UI_CardName,if(item.IsChosen ==0)Color.WHITE else Color.BLACK)
        (helper.getView<View>(R.id.UI_Background) as ImageView).load(item.ImageUrl)
    }
}
