package com.pelbenor.imapic.ui.web

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MenuBoxChildAdapter
import com.pelbenor.imapic.adapter.MenuBoxLayoutAdapter
import com.pelbenor.imapic.adapter.MenuProductAdapter
import com.pelbenor.imapic.bean.MenuBoxChildBean
import com.pelbenor.imapic.bean.MenuBoxLayoutBean
import com.pelbenor.imapic.bean.MenuProductBean
import com.pelbenor.imapic.bean.MenuProductDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/** The scene's WebViewClient: once a page is loaded it hands the page the login token and hides the progress. */
open class InitDataWebViewClient(val activity: LandscapeGuideWebViewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        activity.slowlyProgressBar.onProgressStart()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        view?.evaluateJavascript("javascript:checkToken('" + SPUtils.getInstance().getString("token") + "')", null)
        activity.runOnUiThread { activity.hideProgress() }
    }
}

/** Single products of the picked category (and layout or colour): a grid whose heart collects or uncollects the box. */
class SingleProductSubRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuBoxChildBean>() {
    override fun onSuccess(model: MenuBoxChildBean) {
        if (model.Data?.List != null) activity.singleProductList = model.Data.List as ArrayList<MenuBoxChildBean.ListBean>
        val childAdapter = MenuBoxChildAdapter(activity, activity.singleProductList)
        childAdapter.setOnItemChildClickListener { adapter, _, position ->
            val item = adapter.data[position] as MenuBoxChildBean.ListBean
            val callBack = object : LandscapeGuideWebViewActivity.OnBoxCollectionCallBack {
                override fun boxCollectionCallBack() {
                    item.IsCollect = if (item.IsCollect == 0) 1 else 0
                    ToastUtils.showShort(if (item.IsCollect == 0) "取消收藏" else "收藏成功")
                    adapter.notifyItemChanged(position)
                }
            }
            if (item.IsCollect == 0) activity.getCollectionRequest(item.Id, callBack) else activity.getCancelCollectionRequest(item.Id, callBack)
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_SecondRecyclerViewProductMenu).run {
            adapter = childAdapter
            layoutManager = GridLayoutManager(activity, 2)
            isNestedScrollingEnabled = false
        }
    }

    override fun onCompleted() {
        activity.hideProgress()
    }
}

/** Layouts to filter the picked category's single products by; a pick goes through SingleProductSubLayoutItemClickListener. */
class SingleProductSubLayoutObserver(val activity: LandscapeGuideWebViewActivity, val parentId: String) : HttpObserver<MenuBoxLayoutBean>() {
    override fun onSuccess(model: MenuBoxLayoutBean) {
        activity.secondMenuView.findViewById<FrameLayout>(R.id.UI_ProductSubConditions).visibility = View.VISIBLE
        val layoutAdapter = MenuBoxLayoutAdapter(activity, model.Data as ArrayList<MenuBoxLayoutBean.DataBean>)
        layoutAdapter.onItemClickListener = SingleProductSubLayoutItemClickListener(this)
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsLayout).run {
            adapter = layoutAdapter
            layoutManager = GridLayoutManager(activity, 2)
            isNestedScrollingEnabled = false
            visibility = View.VISIBLE
        }
        activity.secondMenuView.findViewById<RecyclerView>(R.id.UI_ProductSubConditionsColor).visibility = View.GONE
    }

    override fun onCompleted() {
        activity.hideProgress()
    }
}

/** First menu of combinations: a tap opens the category's items, with its brand and classification filters. */
class CombinationRequestObserver(val activity: LandscapeGuideWebViewActivity) : HttpObserver<MenuProductBean>() {
    override fun onSuccess(model: MenuProductBean) {
        val productAdapter = MenuProductAdapter(activity, model.Data as ArrayList<MenuProductBean.DataBean>)
        productAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as MenuProductBean.DataBean
            activity.firstMenuView.visibility = View.GONE
            activity.secondMenuView.visibility = View.VISIBLE
            activity.secondMenuView.findViewById<View>(R.id.UI_ProductSubLayout).visibility = View.GONE
            activity.secondMenuView.findViewById<View>(R.id.UI_CollectionSubLayout).visibility = View.GONE
            activity.secondMenuView.findViewById<View>(R.id.UI_BoxSubLayout).visibility = View.VISIBLE
            activity.secondMenuView.findViewById<TextView>(R.id.UI_TvBoxSubName).run {
                text = data.Name
                setOnClickListener { activity.secondMenuView.visibility = View.GONE }
            }
            activity.secondMenuView.findViewById<View>(R.id.UI_TvBoxSubBrand).setOnClickListener { activity.getCombinationBrandRequest(data.Id) }
            activity.secondMenuView.findViewById<View>(R.id.UI_TvBoxSubClassification).setOnClickListener { activity.getCombinationClassificationRequest(data.Id) }
            activity.getCombinationSubRequest(data.Id.toString(), "", "")
        }
        activity.firstMenuView.findViewById<TextView>(R.id.UI_TvBack).setOnClickListener { activity.firstMenuView.visibility = View.GONE }
        activity.firstMenuView.findViewById<RecyclerView>(R.id.UI_FirstRecyclerViewProductMenu).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = productAdapter
        }
    }

    override fun onCompleted() {
        activity.hideProgress()
    }
}

/** The combination grid's items register no child views, so there is no child click to act on. */
object MenuProductDetailItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
}

/** Long-press drag of a combination item: marks the drag on the activity while it lasts. */
class CombinationItemTouchHelperCallback(val observer: CombinationSubRequestObserver) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        observer.activity.startDrag = actionState == ItemTouchHelper.ACTION_STATE_DRAG
    }
}

/** Fetches one combination item's geometry for the scene; getitemgeometryRequest counts renderingSum down. */
class CombinationRenderRunnable(
    val listBean: MenuProductDetailBean.ListBean,
    val observer: CombinationSubRequestObserver,
    val model: MenuProductDetailBean
) : Runnable {
    override fun run() {
        observer.activity.getitemgeometryRequest(listBean.UUID)
    }
}
