/*
 * Shows the user's 2D works in a two-column staggered grid filled from the getMyWorks_2D request.
 * onViewCreated wires the views, subscribes to the bus and starts the first load, in that order.
 * Pull-to-refresh and each Add2dWorkEvent on RxBus run the same load again. Tapping a work opens
 * InspirationActivity with its photoId. The add button and the empty-state image both open
 * Add2DWorkActivity.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.Work2DAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.Work2DBean
import com.pelbenor.imapic.config.Add2dWorkEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.inspiration.InspirationActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class Works2DFragment : BaseFragment() {
    /**
     * Rows shown in the grid: handed to the adapter at construction, then cleared and refilled on
     * each successful load.
     */
    private val dataList=ArrayList<Work2DBean.DataBean>()
    /**
     * Assigned in initView; any use before that throws UninitializedPropertyAccessException, so
     * load callbacks must not arrive before initView has run.
     */
    lateinit var work2DAdapter:Work2DAdapter
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_works2d, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView comes first because load2DData's success callback calls notifyDataSetChanged on
        // work2DAdapter.
        initView()
        initEvent()
        load2DData()
    }


    private fun initView(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).setColorSchemeResources(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                load2DData()
            }
        })

        work2DAdapter= Work2DAdapter(requireContext(),dataList)
        // Inflated with no parent, because the adapter places this view itself when it has no
        // rows.
        val emptyView = LayoutInflater.from(work2DAdapter.context).inflate(R.layout.empty_2dwork_layout, null)
        emptyView.findViewById<ImageView>(R.id.UI_AddWork).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent()
                intent.setClass(requireContext(), Add2DWorkActivity::class.java)
                ActivityUtils.startActivity(intent)
            }

        })
        work2DAdapter.setEmptyView(emptyView)
        work2DAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val intent=Intent()
                // Position comes from the adapter, so the row is read from the adapter's own list
                // and cast back to the bean type.
                val dataBean = work2DAdapter.dataList.get(position) as Work2DBean.DataBean
                intent.putExtra("photoId",dataBean.photoId)
                intent.setClass(requireContext(),InspirationActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })

        work2DAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter=work2DAdapter

        requireView().findViewById<View>(R.id.UI_AddAlbum).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent()
                intent.setClass(requireContext(), Add2DWorkActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })
    }

    private fun load2DData(){
        RetrofitManager.getInstance().apiService().getMyWorks_2D()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :HttpObserver<Work2DBean>(){
                override fun onCompleted() {
                    // Runs when the request ends and stops the refresh spinner; the ?. calls skip
                    // this when the fragment no longer has a view.
                    view?.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)?.isRefreshing=false
                }

                override fun onSuccess(model: Work2DBean) {
                    // Only success == 1 replaces the rows; any other value leaves the grid as it
                    // was.
                    if (model.success==1){
                        // Clearing first makes a reload replace the rows instead of appending
                        // them, so refreshing twice never duplicates works.
                        dataList.clear()
                        dataList.addAll(model.Data)
                        work2DAdapter.notifyDataSetChanged()
                    }
                }

            })
    }

    private fun initEvent(){
        // The registration's Disposable goes into compositeDisposable, which BaseFragment holds.
        compositeDisposable.add(RxBus.get().register(
            Add2dWorkEvent::class.java,
            object : Consumer<Add2dWorkEvent> {
                override fun accept(t: Add2dWorkEvent?) {
                    // A new 2D work posted on the bus reloads the whole list rather than inserting
                    // one row.
                    load2DData()
                }
            }
        ))
    }
}
