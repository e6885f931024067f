/*
 * Lists the user's rendering albums in a two-column grid and lets them open, delete or add albums.
 * loadAlbumData refills albumList from getRenderingAlbum when the view is created, on each onStart
 * and on pull-to-refresh. The day, month and year photo lists are set from outside through
 * setAddAlbum and passed to the album-photo and photo-selection activities inside an
 * IntentBoxPhotoBean. setAddAlbum also switches the adapter between mode 0 and mode 1 and shows or
 * hides the add button, so it needs the view and adapter set up by initView.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxAlbumAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.album.BoxAlbumPhotoActivity
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.google.gson.Gson

import java.io.Serializable

import okhttp3.MediaType
import okhttp3.RequestBody

class WorksAlbumFragment : BaseFragment() {
    lateinit var boxAlbumAdapter: BoxAlbumAdapter
    /**
     * These three start empty and are replaced by setAddAlbum; if it is never called, the intents
     * carry empty lists.
     */
    private var dayList=ArrayList<MyBoxPhoto>()
    private var monthList=ArrayList<MyBoxPhoto>()
    private var yearList=ArrayList<MyBoxPhoto>()
    /**
     * Backing rows for the grid; the load callback refills this list and a successful delete
     * removes one entry from it.
     */
    internal val albumList=ArrayList<BoxAlbumBean.DataBean>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_works_ablum, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadAlbumData()
    }

    override fun onStart() {
        super.onStart()
        // On first display both onViewCreated and onStart call loadAlbumData, so two requests go
        // out; each later return to the screen sends one more.
        loadAlbumData()
    }
    private fun initView(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).setColorSchemeResources(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                loadAlbumData()
            }
        })

        boxAlbumAdapter= BoxAlbumAdapter(requireContext(),albumList,0)
        requireView().findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).layoutManager = GridLayoutManager(
            requireActivity(),
            2
        )
        // The empty layout is created under the RecyclerView's parent, so the parent must be a
        // ViewGroup.
        boxAlbumAdapter.setEmptyView(R.layout.empty_layout,requireView().findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).parent as ViewGroup)
        boxAlbumAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val dataBean = albumList[position]
                val intent=Intent()
                // The Serializable cast selects the Serializable overload of putExtra.
                intent.putExtra("intentBoxPhoto",IntentBoxPhotoBean(dayList,monthList,yearList) as Serializable)
                intent.putExtra("albumId",dataBean.Id.toString())
                intent.putExtra("albumName",dataBean.AlbumName)
                intent.setClass(requireContext(),BoxAlbumPhotoActivity::class.java)
                ActivityUtils.startActivity(intent)
            }

        })
        boxAlbumAdapter.setOnItemChildClickListener(object: BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int
            ) {
                if (view.id==R.id.UI_Delete){
                    // The id is kept instead of the position, because the list can change while
                    // the delete request is in flight.
                    val albumId = albumList[position].Id
                    val apiService = RetrofitManager.getInstance().apiService()
                    // request body is a JSON array holding the album id
                    val createJson = RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(ArrayList<String>().apply {
                            // For an album with Id 42 the body becomes the JSON array ["42"].
                            add(albumId.toString())
                        })
                    )
                    apiService.delRenderingAlbum(createJson)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<CommonV2Bean>(){
                            override fun onCompleted() {

                            }

                            override fun onSuccess(model: CommonV2Bean) {
                                if (model.success==1){
                                    // A lookup by id finds the row's current place; indexOfFirst
                                    // returns -1 when a reload has already dropped it, and nothing
                                    // is removed then.
                                    val index = albumList.indexOfFirst { it.Id == albumId }
                                    if (index >= 0) {
                                        albumList.removeAt(index)
                                        // Only the removed row is animated out, without rebinding
                                        // the rest of the grid.
                                        adapter.notifyItemRemoved(index)
                                    }
                                }else{
                                    // Any success value other than 1 shows a short toast and
                                    // leaves the list unchanged.
                                    ToastUtils.showShort("删除失败")
                                }
                            }

                        })

                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView).adapter=boxAlbumAdapter

        requireView().findViewById<View>(R.id.UI_AddAlbum).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent()
                intent.putExtra("intentBoxPhoto",IntentBoxPhotoBean(dayList,monthList,yearList) as Serializable)
                // The selection screen gets page 1 and an empty albumId, together with the current
                // day, month and year lists.
                intent.putExtra("page",1)
                intent.putExtra("albumId","")

                intent.setClass(requireContext(),SelectBoxPhotoActivity::class.java)
                ActivityUtils.startActivity(intent)
            }

        })
    }
    private fun loadAlbumData(){
        RetrofitManager.getInstance().apiService().getRenderingAlbum()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :HttpObserver<BoxAlbumBean>(){
                override fun onCompleted() {
                    // Stops the refresh spinner when the request ends; it is skipped if the
                    // fragment has no view by then.
                    view?.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)?.isRefreshing=false
                }

                override fun onSuccess(model: BoxAlbumBean) {
                    if (model.success==1){
                        // A null Data with success == 1 keeps the old rows instead of clearing the
                        // grid.
                        model.Data?.let {
                            albumList.clear()
                            albumList.addAll(
                                it
                            )
                            boxAlbumAdapter.notifyDataSetChanged()
                        }

                    }
                }

            })
    }
    /**
     * The casts require ArrayList instances, and other List types throw ClassCastException.
     * requireView throws if the view is gone, and boxAlbumAdapter must already be set by initView.
     * Index 1 shows the add button and sets mode 0, index 2 hides it and sets mode 1, and any
     * other index only stores the lists.
     */
    fun setAddAlbum(index:Int,dayList:List<MyBoxPhoto>,monthList:List<MyBoxPhoto>,yearList:List<MyBoxPhoto>){
        this.dayList= dayList as ArrayList<MyBoxPhoto>
        this.monthList= monthList as ArrayList<MyBoxPhoto>
        this.yearList= yearList as ArrayList<MyBoxPhoto>
        if (index==1){
            requireView().findViewById<View>(R.id.UI_AddAlbum).visibility=View.VISIBLE
            boxAlbumAdapter.setMode(0)
            // A full rebind is needed because the mode change can affect every visible cell.
            boxAlbumAdapter.notifyDataSetChanged()
        }else if (index==2){
            requireView().findViewById<View>(R.id.UI_AddAlbum).visibility=View.GONE
            boxAlbumAdapter.setMode(1)
            boxAlbumAdapter.notifyDataSetChanged()
        }

    }
}
