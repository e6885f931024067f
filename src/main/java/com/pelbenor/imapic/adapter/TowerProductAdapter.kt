/*
 * Lays out tower product photos in two equal columns, setting each cell's height from the item's
 * stored Width and Height before loading its PhotoLocalUrl.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.tools.load

class TowerProductAdapter(var context: Context, var dataList: ArrayList<TowerProductBean.resultModelsBean>, var lenovo: Boolean, var showUser: Boolean = true) : BaseQuickAdapter<TowerProductBean.resultModelsBean, BaseViewHolder>(R.layout.item_tower_product, dataList){

    override fun convert(helper: BaseViewHolder, item: TowerProductBean.resultModelsBean) {
        val UI = helper.getView<ImageView>(R.id.UI_photo)
        val lp = UI.layoutParams as RelativeLayout.LayoutParams
        // Two columns; the height follows the image's aspect ratio, with fallbacks for missing sizes
        lp.width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        // A zero Width falls back to the column width itself, so the ratio becomes 1 and the cell
        // height equals the stored Height in pixels.
        var width = item.Width
        if (width == 0){
            width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16f)) / 2
        }
        var Heght = item.Height
        if (Heght == 0){
            Heght = SizeUtils.dp2px(60f)
        }
        // Multiplying before dividing keeps integer precision; e.g. a 516px column and a 1000x1500
        // item give 1500*516/1000 = 774px.
        lp.height = Heght * lp.width / width
        UI.layoutParams = lp
        load(UI,item.PhotoLocalUrl)
    }
}
