/*
 * Shows a two-column grid of products for the banner whose id arrives as the intent extra "id",
 * and opens ProductDetailsActivity with the tapped item's ProductId. onCreate runs initView before
 * initData because the network callback writes to the adapter that initView creates. initData
 * shows a progress indicator, fetches the list, and parses the raw response body into
 * ShopBannerBean with Gson.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShopBannerDetailAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ShopBannerBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_shop_banner_gridview.*

import okhttp3.ResponseBody

class ShopBannerGridViewActivity : BaseActivity() {
    /**
     * Created in initView and used by the request callback in initData, so any call order that
     * skips initView would fail on this lateinit.
     */
    private lateinit var shopBannerDetailAdapter: ShopBannerDetailAdapter
    /**
     * Starts empty, so the adapter shows empty_layout until a successful response supplies data.
     */
    private val shopBannerListBean = ArrayList<ShopBannerBean.DataBean>()
    /**
     * Stays -1 when the intent has no "id" extra, and that value is still sent to newBuyList.
     */
    private var id: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_banner_gridview)

        initView()
        initData()
    }


    /**
     * 初始化视图
     */
    private fun initView() {
        id = intent.getIntExtra("id", -1)

        UI_IvBack.setOnClickListener { finish() }

        shopBannerDetailAdapter = ShopBannerDetailAdapter(this, shopBannerListBean)
        val recyclerView = UI_RecyclerView
        // The empty view is attached to the RecyclerView's parent, not to the RecyclerView itself.
        shopBannerDetailAdapter.setEmptyView(R.layout.empty_layout, recyclerView.parent as ViewGroup)
        shopBannerDetailAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(shopBannerDetailAdapter.context, ProductDetailsActivity::class.java)
            // Reads from the adapter's current data, so the lookup sees whatever list setNewData
            // last installed.
            intent.putExtra("productId", (shopBannerDetailAdapter.data[position] as ShopBannerBean.DataBean).ProductId)
            ActivityUtils.startActivity(intent)
        }
        recyclerView.adapter = shopBannerDetailAdapter
        // 添加分隔线
        recyclerView.addItemDecoration(CommonItemDecoration(
                dp2px(4, recyclerView.context), dp2px(4, recyclerView.context)))
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = shopBannerDetailAdapter
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().newBuyList(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody) {
                        // The body is read once as a string and trimmed before Gson parses it.
                        val str = model.string().trim()
                        val shopBannerSampleBean = Gson().fromJson<ShopBannerBean>(str, ShopBannerBean::class.java)
                        // The list is replaced only when success equals 1; any other value leaves
                        // the grid unchanged, and onCompleted still hides the progress indicator.
                        if (shopBannerSampleBean.success == 1) {
                            shopBannerDetailAdapter.setNewData(shopBannerSampleBean.Data)
                            shopBannerDetailAdapter.notifyDataSetChanged() // 更新数据
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }
}
