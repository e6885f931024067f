/*
 * Shows a two-column grid of albums fetched from the server and reports the user's choice to other
 * screens through an RxBus AlbumIdEvent before closing. The fetched albums fill a list that the
 * adapter also reads, so filling it and notifying the adapter redraws the grid. Each way out of
 * the screen posts an event first: a tapped album's Id, "-1" when the server returns no albums, or
 * a no-argument event on back.
 */
package com.pelbenor.imapic.ui.album

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxAlbumAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BoxAlbumAddActivity:BaseActivity() {
    /**
     * Same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private val albumList = ArrayList<BoxAlbumBean.DataBean>()
    lateinit var boxAlbumAdapter: BoxAlbumAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_album_add)
        // initView must run first: onSuccess uses the lateinit adapter, which initView creates.
        initView()
        initData()

    }
   private fun initData(){
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .getRenderingAlbum()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :HttpObserver<BoxAlbumBean>(){
                override fun onCompleted() {
                        hideProgress()
                }
                override fun onSuccess(model: BoxAlbumBean) {
                    // When success is not 1 or Data is null, nothing changes and the screen stays
                    // open.
                    if(model.success==1){
                        model.Data?.let {
                            if(it.size>0){
                                albumList.clear()
                                albumList.addAll(it)
                                boxAlbumAdapter.notifyDataSetChanged()
                            }else{
                                // No albums available: report "-1" and close
                                RxBus.get().post(AlbumIdEvent("-1"))
                                finish()
                            }
                        }
                    }
                }
            })
    }


    private fun initView(){
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener{
            // Built with no argument, so listeners get the event's default id instead of an album
            // Id.
            RxBus.get().post(AlbumIdEvent())
            finish()
        }
        boxAlbumAdapter= BoxAlbumAdapter(this, albumList,0)
        findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).apply {
            layoutManager=GridLayoutManager(this@BoxAlbumAddActivity,2)
        }
        boxAlbumAdapter.setEmptyView(R.layout.empty_layout,findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).parent as ViewGroup)
        boxAlbumAdapter.setOnItemClickListener { adapter, view, position ->
            RxBus.get().post(AlbumIdEvent(albumList[position].Id.toString()))
            finish()
        }
        findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).adapter=boxAlbumAdapter


    }
}
