/*
 * Shows a full-screen, three-column grid of albums fetched from getRenderingAlbum and hands the
 * user's choice to other screens by posting an AlbumIdEvent on RxBus and then closing. initView
 * must run before initData, because the network callback uses boxAlbumAdapter, which is only
 * assigned in initView. The adapter and the callback share albumList, so refilling that list and
 * calling notifyDataSetChanged redraws the grid. The screen posts an event and closes in three
 * cases: an item tap, an empty server list, or the back button.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxAlbumAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LandcsapeBoxAlbumAddActivity : BaseActivity() {
    lateinit var boxAlbumAdapter: BoxAlbumAdapter
    /**
     * The same list object is passed to the adapter, so it must be changed in place rather than
     * reassigned.
     */
    private val albumList = ArrayList<BoxAlbumBean.DataBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏顶部状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_landcsape_box_album_add)
        initView()
        initData()
    }

    private fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getRenderingAlbum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<BoxAlbumBean>() {
                    // Hides the progress indicator that initData shows before the request starts.
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: BoxAlbumBean) {
                        // Only a response with success == 1 and a non-null Data changes anything;
                        // any other response leaves the screen as it is.
                        if (model.success == 1) {
                            val list = model.Data
                            if (list!=null){
                                if (list.isNotEmpty()) {
                                    // Clearing before addAll replaces the old items instead of
                                    // appending to them.
                                    albumList.clear()
                                    albumList.addAll(list)
                                    boxAlbumAdapter.notifyDataSetChanged()
                                } else {
                                    // With no albums there is nothing to pick, so "-1" is posted
                                    // as the id and the screen closes.
                                    RxBus.get().post(AlbumIdEvent("-1"))
                                    finish()
                                }
                            }
                        }
                    }
                })
    }


    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The back button posts an event built with type = 3 instead of an album id, then
                // closes.
                RxBus.get().post(AlbumIdEvent(type = 3))
                finish()
            }

        })

        boxAlbumAdapter = BoxAlbumAdapter(this, albumList, 0)
        findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).layoutManager = GridLayoutManager(this, 3)
        // The empty layout is attached to the RecyclerView's parent and stays visible while
        // albumList is empty, for example before the request returns.
        boxAlbumAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).parent as ViewGroup)
        boxAlbumAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Because the adapter holds albumList itself, position indexes it directly, and
                // the item's Id is sent as a string.
                RxBus.get().post(AlbumIdEvent(albumList[position].Id.toString()))
                finish()
            }
        }
        findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).adapter = boxAlbumAdapter
    }


    override fun onResume() {
        super.onResume()
        // Umeng analytics needs matching onResume and onPause calls to measure time on this
        // screen.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
