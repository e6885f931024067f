/*
 * Binds each preference tag to a row with a picture loaded from ImageUrl and one tag label. The
 * label's text, background and text color all switch together on IsChosen.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignPreferenceBean.DataBean
import com.pelbenor.imapic.tools.load

import java.util.ArrayList

class PreferenceMaterialAdapter(var context: Context, var dataList: ArrayList<DataBean>) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_prefernce_material, dataList) {
    override fun convert(helper: BaseViewHolder, item: DataBean) {
        // IsChosen equal to 0 means not chosen and shows "+ " before TagName with white text. Any
        // other value, not only 1, shows the fixed chosen label, the selected background and black
        // text.
        helper.setText(R.id.UI_ItemPrefernceColorTag, if (item.IsChosen == 0) "+ ${item.TagName}" else "已关注")
                .setBackgroundRes(R.id.UI_ItemPrefernceColorTag, if (item.IsChosen == 0) R.drawable.shape_preferce_color_bg else R.drawable.shape_preferce_color_bg_select)
                .setTextColor(R.id.UI_ItemPrefernceColorTag, if (item.IsChosen == 0) Color.WHITE else Color.BLACK)
        load(helper.getView<ImageView>(R.id.UI_Image), item.ImageUrl)
    }
}
