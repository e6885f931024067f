/*
 * Loads the store listing from the network once and fills five sections: a banner pager, a
 * category strip, a list section, a recommendation carousel and a buy list. Control runs from
 * onCreate through initView and initData to fetchData. The response arrives on a computation
 * thread, so every view change is wrapped in runOnUiThread. The banner pager advances on its own
 * through AuToRunTask, which reposts itself on handler while the shared flag is true. Touches on
 * the pager stop and restart that task, and onDestroy clears flag and drops every queued run.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShopBannerAdapter
import com.pelbenor.imapic.adapter.ShopBuyAdapter
import com.pelbenor.imapic.adapter.ShopGategoryAdapter
import com.pelbenor.imapic.adapter.ShopLSAdapter
import com.pelbenor.imapic.adapter.ShopRecommandAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.view.CustomScrollViewPager
import com.pelbenor.imapic.view.ScrollLayoutManager
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.hintview.ColorPointHintView

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import io.reactivex.schedulers.Schedulers

@Route(path = "/main/design/home/activity")
class ShopActivity : BaseActivity() {
    /**
     * Replaced on each successful load; stays null until the first one, so until then the touch
     * listener's stop and start calls do nothing.
     */
    var runTask: AuToRunTask? = null
    /**
     * Shared gate for every AuToRunTask: true lets run() advance and reschedule, start() acts only
     * when it is false, and stop() acts only when it is true. It starts true, so the first posted
     * run advances without calling start().
     */
    private var flag: Boolean = true
    /**
     * Only carries posted Runnables; handleMessage adds no behaviour, and the no-argument
     * constructor binds it to the looper of the thread that builds the activity.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        initView()
    }

    override fun onDestroy() {
        // Clearing flag before removing callbacks means a run that is already executing skips its
        // own repost.
        flag = false
        // A null token removes every pending callback and message, including runs from tasks made
        // by earlier loads.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    private fun initView() {
        // The retry listener shows progress, reloads and hides the error view again; the first
        // load below runs straight away.
        showNetworkErr(false)
        setNetworkRefreshListener {
            showProgress()
            initData()
            showNetworkErr(false)
        }
        initData()
    }


    private fun initData() {
        fetchData()
    }

    private fun fetchData() {
        showProgress()
        // The request is subscribed on the IO scheduler but observed on computation, so none of
        // the callbacks below may touch views directly.
        RetrofitManager.getInstance().apiService().storeList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(object:HttpObserver<ShopBean>(){
                    override fun onCompleted() {
                        // Progress is hidden only here, whatever the success code turned out to
                        // be.
                        runOnUiThread { hideProgress() }
                    }

                    override fun onSuccess(model: ShopBean) {
                        // Only a success value of 1 builds the page; any other value shows the
                        // network error view instead.
                        if (model.success==1){
                            runOnUiThread {
                                // Video entries go first, each turned into a banner with jumpPage
                                // 0 and its apkLink as indexPic, then the server banners follow;
                                // with 2 videos and 3 banners the pager has 5 pages, videos at 0
                                // and 1. A null list is skipped.
                                var bannerlist = ArrayList<ShopBean.BannerBean>()
                                model.Data.video?.forEach { videoBean ->
                                    var banner = ShopBean.BannerBean()
                                    banner.jumpPage = 0
                                    banner.indexPic = videoBean.apkLink
                                    bannerlist.add(banner)
                                }
                                model.Data.banner?.forEach { bannerBean ->
                                    bannerlist.add(bannerBean)
                                }
                                findViewById<CustomScrollViewPager>(R.id.UI_VP1).adapter = ShopBannerAdapter(supportFragmentManager, bannerlist)
                                // Resets to the first page so a reload starts the rotation from
                                // the beginning.
                                findViewById<CustomScrollViewPager>(R.id.UI_VP1).currentItem = 0
                                findViewById<CustomScrollViewPager>(R.id.UI_VP1).setOnTouchListener(object :View.OnTouchListener{
                                    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                                        // A press stops the rotation at once; a release or cancel
                                        // calls start(), which waits 2000 ms before the next turn.
                                        // Returning false leaves the swipe to the pager itself.
                                        when(motionEvent.getAction()) {
                                            MotionEvent.ACTION_DOWN -> {
                                                runTask?.stop()
                                            }
                                            MotionEvent.ACTION_CANCEL -> {
                                                runTask?.start()
                                            }
                                            MotionEvent.ACTION_UP -> {
                                                runTask?.start()
                                            }
                                        }
                                        return false
                                    }
                                })
                                // run() checks this before each advance, so the rotation moves
                                // only after it is set.
                                findViewById<CustomScrollViewPager>(R.id.UI_VP1).isCanScroll = true
                                // A fresh task is created on every successful load. Its first
                                // run() and later runs are posted through handler.
                                runTask = AuToRunTask()
                                // The first run happens immediately: with flag true it moves page
                                // 0 to 1 and then reposts itself every 2000 ms.
                                handler.post(runTask!!)


                                // The category list is cast to ArrayList and laid out
                                // horizontally.
                                val mCateList = model.Data.category as ArrayList<ShopBean.CategoryBean>
                                var gategoryAdapter = ShopGategoryAdapter(this@ShopActivity,mCateList)
                                var manger = LinearLayoutManager(this@ShopActivity)
                                manger.orientation = LinearLayoutManager.HORIZONTAL
                                findViewById<RecyclerView>(R.id.UI_R1).layoutManager = manger
                                findViewById<RecyclerView>(R.id.UI_R1).adapter = gategoryAdapter
                                // A tap opens ShopProductGategoryActivity with the tapped item's
                                // parentName under the key "title".
                                gategoryAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                                    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                                        var intent = Intent()
                                        var bean = adapter!!.data[position] as ShopBean.CategoryBean
                                        intent.putExtra("title",bean.parentName)
                                        intent.setClass(this@ShopActivity,ShopProductGategoryActivity::class.java)
                                        ActivityUtils.startActivity(intent)
                                    }
                                })



                                val mLsList = model.Data.ls as ArrayList<ShopBean.LsBean>
                                var lsAdapter = ShopLSAdapter(this@ShopActivity,mLsList)
                                // ScrollLayoutManager lays out the list vertically, and with
                                // nested scrolling off the outer container does the scrolling.
                                var mangerLs = ScrollLayoutManager(this@ShopActivity)
                                mangerLs.orientation = LinearLayoutManager.VERTICAL
                                findViewById<RecyclerView>(R.id.UI_R2).layoutManager = mangerLs
                                findViewById<RecyclerView>(R.id.UI_R2).setNestedScrollingEnabled(false)//禁滑
                                findViewById<RecyclerView>(R.id.UI_R2).adapter = lsAdapter


                                // The carousel gets black and gray position dots and is resumed
                                // before its play delay is set to 3000 ms.
                                val mView = findViewById<RollPagerView>(R.id.UI_VP6)
                                val mRecommandList = model.Data.caselist as ArrayList<ShopBean.CaseListBean>
                                var recommandAdapter = ShopRecommandAdapter(mView,mRecommandList,this@ShopActivity)
                                findViewById<RollPagerView>(R.id.UI_VP6).setAdapter(recommandAdapter);
                                findViewById<RollPagerView>(R.id.UI_VP6).setHintView(ColorPointHintView(this@ShopActivity, Color.BLACK, Color.GRAY));
                                findViewById<RollPagerView>(R.id.UI_VP6).resume();
                                findViewById<RollPagerView>(R.id.UI_VP6).setPlayDelay(3000);


                                // Uses the default vertical LinearLayoutManager.
                                val mOrderList = model.Data.buyList as ArrayList<ShopBean.BuyListBean>
                                var buyOrderAdapter = ShopBuyAdapter(this@ShopActivity,mOrderList)
                                var mangerOrder = LinearLayoutManager(this@ShopActivity)
                                findViewById<RecyclerView>(R.id.UI_R3).layoutManager = mangerOrder
                                findViewById<RecyclerView>(R.id.UI_R3).adapter = buyOrderAdapter
                                // Only child-view clicks, not whole-row clicks, open
                                // ShopBuyGridActivity, passing parentName under the key "name".
                                buyOrderAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                                    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                                        var intent = Intent()
                                        var bean = adapter!!.data[position] as ShopBean.BuyListBean
                                        intent.putExtra("name",bean.parentName)
                                        intent.setClass(this@ShopActivity,ShopBuyGridActivity::class.java)
                                        ActivityUtils.startActivity(intent)
                                    }
                                })


                            }
                        }else{
                            runOnUiThread { showNetworkErr(true) }
                        }
                    }
                })
    }


    /**
     * Inner class, so it reads and writes the activity's flag and handler directly.
     */
    inner class AuToRunTask : Runnable {
        /**
         * 启动滚动任务
         */
        fun start() {
            // Acts only after a stop; removing a queued copy first keeps a single pending run, and
            // the 2000 ms delay keeps a release from turning the page at once.
            if (!flag) {
                handler.removeCallbacks(this@AuToRunTask)
                flag = true
                handler.postDelayed(this@AuToRunTask, 2000)
            }
        }

        /**
         * 立即停止滚动任务
         */
        fun stop() {
            // Clearing flag also makes any run already in progress skip its repost.
            if (flag) {
                flag = false
                handler.removeCallbacks(this@AuToRunTask)
            }
        }

        /**
         * Each run adds one to the current page, for example 4 becomes 5; the index is not wrapped
         * back to 0 here.
         */
        override fun run() {
            if (flag) {
                // 可滚动时翻到下一页，2 秒后再次执行
                if (findViewById<CustomScrollViewPager>(R.id.UI_VP1).isCanScroll) {
                    // Clearing pending posts first keeps at most one delayed run queued.
                    handler.removeCallbacks(this)
                    if (findViewById<CustomScrollViewPager>(R.id.UI_VP1).isCanScroll) {
                        var index = findViewById<CustomScrollViewPager>(R.id.UI_VP1).getCurrentItem()
                        index++
                        findViewById<CustomScrollViewPager>(R.id.UI_VP1).currentItem = index
                    }
                    // Reposting at the end keeps the rotation going for as long as flag stays
                    // true.
                    handler.postDelayed(this, 2000)
                }
            }
        }

    }



}
