/*
 * Shows one box: its header image, its product list and its collect state, with buttons to collect
 * or uncollect, share, open the full product list and open a product. onCreate builds the views
 * and adapter first, then loads the box by the "boxid" extra; a successful load fills boxDetails
 * and the shared list the adapter draws. The collect, share and product-list handlers read
 * boxDetails, so each does nothing until that load has succeeded. Network calls run on the io
 * scheduler and deliver results on the main thread, where the views are changed.
 */
package com.pelbenor.imapic.ui.box

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxDetailsBean
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.utils.checkLogin
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_box_details.*

class BoxDetailsActivity : BaseActivity(){

    // Backing list handed to boxProductAdapter; it is cleared and refilled in place, so the
    // adapter keeps the same list and only needs notifyDataSetChanged.
    private val boxProductData=ArrayList<BoxDetailsBean.DataBean.ProductListBean>()
    lateinit var boxProductAdapter:BoxProductAdapter
    lateinit var headerView:ImageView
    // Set only by a successful load; click handlers check isInitialized before reading it, since
    // touching an unset lateinit throws.
    lateinit var boxDetails:BoxDetailsBean.DataBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_details)
        // initView must run first: initData's callback uses headerView and boxProductAdapter,
        // which are lateinit and assigned only in initView.
        initView()
        initData()
    }

    private fun initData() {
        // A missing extra gives 0, which is still sent to getBoxShare.
        val getIntExtra = intent.getIntExtra("boxid", 0)
        showProgress()
        RetrofitManager.getInstance().apiService().getBoxShare(getIntExtra)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object:HttpObserver<BoxDetailsBean>(){
                    override fun onSuccess(model: BoxDetailsBean) {
                        // Any other result hides the product button and leaves the previous list
                        // and boxDetails unchanged.
                        if (model.success==1&&model.Data!=null){
                            UI_BoxProduct.visibility=View.VISIBLE
                            boxProductData.clear()
                            boxDetails=model.Data

                            // alternate item layouts by position
                            model.Data.ProductList.forEachIndexed { index, t ->
                                t.ItemType=index.rem(2)
                                // ItemType becomes 0, 1, 0, 1 … by position, e.g. three products
                                // get 0, 1, 0.
                                boxProductData.add(t)
                            }
                            headerView.load(model.Data.boxImage)
                            // IsCollect is 1 when collected; the icon shown must match it, because
                            // the collect button chooses its request from this same field.
                            if (boxDetails.IsCollect==1){
                                UI_BoxCollection.setImageResource(R.drawable.my_collection)
                            }else{
                                UI_BoxCollection.setImageResource(R.drawable.my_collection_un)
                            }

                            boxProductAdapter!!.notifyDataSetChanged()
                        }else{
                            UI_BoxProduct.visibility=View.GONE
                        }
                    }
                    override fun onCompleted() {
                        // Runs after the request finishes, pairing with the showProgress before
                        // the call.
                        hideProgress()
                    }
                })

    }

    private fun initView() {
        intent.getStringExtra("boxName")
        UI_BackBtn.setOnClickListener { finish() }
        UI_BoxCollection.setOnClickListener {
            if (checkLogin()){
                if (!::boxDetails.isInitialized) return@setOnClickListener
                // IsCollect 0 sends a collect request; any other value sends a cancel request.
                val result = if (boxDetails.IsCollect==0){
                    RetrofitManager.getInstance().apiService().collectionLike(boxDetails.boxId)
                }else{
                    RetrofitManager.getInstance().apiService().cancelBoxCollection(boxDetails.boxId)
                }
                showProgress()
                result.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object :HttpObserver<CommonV2Bean>(){
                            override fun onSuccess(model: CommonV2Bean) {
                                // Flips the local state and icon once the request reports success,
                                // so the next tap sends the opposite request.
                                if (boxDetails.IsCollect==0){
                                    UI_BoxCollection.setImageResource(R.drawable.my_collection)
                                    boxDetails.IsCollect=1
                                }else{
                                    UI_BoxCollection.setImageResource(R.drawable.my_collection_un)
                                    boxDetails.IsCollect=0
                                }
                            }
                            override fun onCompleted() {
                                hideProgress()
                            }
                        })
            }else{
                // Not logged in: opens login instead; nothing is sent.
                ActivityUtils.startActivity(this@BoxDetailsActivity,LoginRegisterActivity::class.java)
            }
        }
        UI_BoxShare.setOnClickListener {
            if (!::boxDetails.isInitialized) return@setOnClickListener
            // Shares the box link, name and image with a fixed text line; allowing state loss lets
            // the dialog show even after the activity's state has been saved.
            ShareDiaLog.createBuilder(this)
                    .setUrl(boxDetails.pelbenor)
                    .setTitle(boxDetails.boxName)
                    .setContext("安居 - 家居场景化智能导购")
                    .setImageUrl_2(boxDetails.boxImage)
                    .showAllowingStateLoss()
        }
        boxProductAdapter= BoxProductAdapter(this,boxProductData)
        boxProductAdapter!!.setOnItemClickListener { adapter, view, position ->
            val intent=Intent()
            intent.setClass(this@BoxDetailsActivity,ProductDetailsActivity::class.java)
            // Passes the tapped product's ProductId, read from boxProductData by position.
            intent!!.putExtra("productId",boxProductData[position].ProductId)
            ActivityUtils.startActivity(intent)
        }
        // The header is built in code and added before the list loads; it gets its image only
        // after initData succeeds.
        headerView= ImageView(this)
        headerView.scaleType=ImageView.ScaleType.CENTER_CROP
        boxProductAdapter!!.addHeaderView(headerView)
        boxProductAdapter.setEmptyView(R.layout.empty_layout,UI_BoxProductRecyclerView.parent as ViewGroup)

        (headerView.layoutParams as ViewGroup.LayoutParams).apply {
            width=ViewGroup.LayoutParams.MATCH_PARENT
            // The header fills the width and is 230dp tall, converted to pixels for this screen.
            height= SizeUtils.dp2px(230f)
        }
        UI_BoxProductRecyclerView.layoutManager= LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        UI_BoxProductRecyclerView.adapter=boxProductAdapter
        // Unlike the collect button, this handler checks for loaded data before login, so it does
        // nothing before a load even if the user is logged out.
        UI_BoxProduct.setOnClickListener {
            if (!::boxDetails.isInitialized) return@setOnClickListener
            if (checkLogin()){
                val intent=Intent()
                intent.setClass(this@BoxDetailsActivity,BoxProductListActivity::class.java)
                intent.putExtra("boxId",boxDetails.boxId)
                ActivityUtils.startActivity(intent)
            }else{
                ActivityUtils.startActivity(this,LoginRegisterActivity::class.java)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Paired with onPause to mark this screen's session for analytics.
        MobclickAgent.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this);
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results back to the share SDK so a share started from ShareDiaLog can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }
}
