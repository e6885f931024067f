/*
 * Renders each buy-list row as a rounded cover plus a strip of category tabs above a two-column
 * product grid. convert clears the tab strip and calls addChildView. addChildView builds one
 * text-and-underline tab per category, underlines the tab matching the row's currentIndex and
 * fills the grid with that category's products. Tapping a tab stores its index on the row bean and
 * rebuilds the strip, so the choice survives later rebinds of the same bean. Tapping a product
 * opens ProductDetailsActivity with its id.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadRound
import com.pelbenor.imapic.ui.store.ProductDetailsActivity

class ShopBuyAdapter(var context: Context, dataList: ArrayList<ShopBean.BuyListBean>) : BaseQuickAdapter<ShopBean.BuyListBean, BaseViewHolder>(R.layout.item_shop_buy, dataList) {
    override fun convert(helper: BaseViewHolder, item: ShopBean.BuyListBean) {
        // The corner value 8 is passed to loadRound, and clicks on the cover go to the adapter's
        // child-click listener.
        helper.loadRound(R.id.UI_Cover, item.image, 8).addOnClickListener(R.id.UI_Cover)
        // Recycled rows still hold the previous bean's tabs, so the strip is emptied before it is
        // rebuilt.
        helper.itemView.findViewById<LinearLayout>(R.id.UI_Tag_Container).removeAllViews()
        addChildView(helper, item)
    }

    private fun addChildView(helper: BaseViewHolder, item: ShopBean.BuyListBean) {
        val size = item.categorylst.size
        // A bean with an empty category list gets no tabs.
        for (index in 0..size - 1) {
            val categorylstBean = item.categorylst[index]
            val linerLayoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            linearLayout.layoutParams = linerLayoutParams
            linerLayoutParams.setMargins(0, 0, 20.dp2px(context), 0)
            // The tab's id holds its category index, read back on click
            linearLayout.id = index
            val layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            val textView = TextView(context)
            textView.text = categorylstBean.childCategory
            textView.setTextColor(Color.BLACK)
            textView.textSize = 4.dp2px(context).toFloat()
            linearLayout.addView(textView, layoutParams)
            // The underline is as wide as the measured label text and 2dp tall, so it sits exactly
            // under the words.
            val lineWidth = textView.paint.measureText(textView.text.toString()).toInt()
            val lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics).toInt()
            val linearParam = LinearLayout.LayoutParams(lineWidth, lineHeight)
            val line = View(context)
            line.setBackgroundColor(Color.BLACK)
            linearParam.setMargins(0, 6, 0, 0)
            linearLayout.addView(line, linearParam)
            if (item.currentIndex == index) {
                line.visibility = View.VISIBLE
            } else {
                line.visibility = View.INVISIBLE
            }
            helper.itemView.findViewById<LinearLayout>(R.id.UI_Tag_Container).addView(linearLayout)
            // The grid always shows the selected category's products, not those of the tab
            // currently being built.
            val orderList = item.categorylst[item.currentIndex].list as ArrayList<ShopBean.ListTBean>
            val shopBuyOrderAdapter = ShopBuyOrderAdapter(context, orderList)
            shopBuyOrderAdapter.setOnItemClickListener { adapter, _, position ->
                val intent = Intent()
                intent.setClass(shopBuyOrderAdapter.context, ProductDetailsActivity::class.java)
                val listTBean = adapter.data[position] as ShopBean.ListTBean
                val productId = listTBean.ProductId
                // ProductId must be a numeric string, or parseInt throws NumberFormatException.
                intent.putExtra("productId", Integer.parseInt(productId))
                ActivityUtils.startActivity(intent)
            }
            val uiRv = helper.itemView.findViewById<RecyclerView>(R.id.UI_Rv)
            uiRv.layoutManager = GridLayoutManager(uiRv.context, 2)
            uiRv.adapter = shopBuyOrderAdapter
            // The click reads the index back from the tab's id, then clears and rebuilds the strip
            // so that only the new tab is underlined.
            linearLayout.setOnClickListener {
                item.currentIndex = linearLayout.id
                helper.itemView.findViewById<LinearLayout>(R.id.UI_Tag_Container).removeAllViews()
                addChildView(helper, item)
            }
        }
    }
}
