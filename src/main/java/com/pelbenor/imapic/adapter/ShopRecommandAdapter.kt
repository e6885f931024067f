/*
 * Supplies pages to a looping RollPagerView, one per ShopBean.CaseListBean, each showing a cover,
 * a title and a three-column grid of the case's products. Tapping the cover navigates by ARouter
 * with the case's CaseId. Tapping a product starts ProductDetailsActivity with its ProductId.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.GridDividerItemDecoration
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.adapter.LoopPagerAdapter

class ShopRecommandAdapter(viewPager: RollPagerView,private val data: ArrayList<ShopBean.CaseListBean>, private val mContext: Context) : LoopPagerAdapter(viewPager){

    override fun getRealCount(): Int {
        // getView indexes data directly with the position it gets, so positions must stay below
        // this count.
        return data.size
    }

    override fun getView(container: ViewGroup, position: Int): View {
        val bean = data[position]
        // A new page view is inflated without a parent on every call, so no page view or
        // RecyclerView is reused between pages.
        val view = View.inflate(mContext, R.layout.item_shop_recommand, null)
        val uiCover = view.findViewById<ImageView>(R.id.UI_Cover)
        load(uiCover,bean.IndexPic)
        val uiTitle = view.findViewById<TextView>(R.id.UI_Title)
        uiTitle.text = bean.Title
        view.findViewById<ImageView>(R.id.UI_Cover).setOnClickListener {
            ARouter.getInstance().build("/guidance/details/activity").withInt("caseid", bean.CaseId.toInt()).navigation()
        }

        //设置单列表
        val adapter = ShopRecommandItemAdapter(view.context, bean.lstProduct as ArrayList<ShopBean.IsProductBean>)
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.setClass(adapter.context, ProductDetailsActivity::class.java)
            // The grid position indexes lstProduct directly, which lines up because the item
            // adapter was built from that same list.
            intent.putExtra("productId", (bean.lstProduct as ArrayList<ShopBean.IsProductBean>)[position].ProductId.toInt())
            ActivityUtils.startActivity(intent)
        }
        val rv = view.findViewById<RecyclerView>(R.id.UI_Rv)
        val glm = GridLayoutManager(rv.context, 3)
        rv.layoutManager = glm
        rv.adapter = adapter
        // Converts 10dp to pixels for the grid gap. At a density of 3.0 this gives 30f, which
        // toInt turns into 30.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, rv.resources.displayMetrics)
        val itemDecoration = GridDividerItemDecoration(margin.toInt(), 0)
        // Each inflated RecyclerView is new, so it receives exactly one decoration.
        rv.addItemDecoration(itemDecoration)

        return view
    }
}
