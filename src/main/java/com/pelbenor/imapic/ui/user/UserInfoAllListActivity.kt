/*
 * Shows one of three lists for another user: their boards, the designs they collected, or the
 * products they collected. The mode comes from the integer extra "pageType". initView builds the
 * title, adapter, layout and click handling for that mode once in onCreate. refreshUI then fetches
 * that mode's data from the API each time the activity starts, and fills the same backing list in
 * place. Each adapter is bound to its list, so each reload clears the list, refills it and
 * notifies only the adapter for the current mode.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoardSaveAdapter
import com.pelbenor.imapic.adapter.CollectListAdapter
import com.pelbenor.imapic.adapter.UserDetailsWorkAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardsSaveBean
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.bean.UserWorkBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.board.BoardPreviewActivity
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.fondesa.recyclerviewdivider.RecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_info_all_list.*

import okhttp3.ResponseBody

class UserInfoAllListActivity : BaseActivity() {
    /**
     * Owner of the lists being shown; stays 0 when the launching intent has no "userId" extra, and
     * is sent to every query as a string.
     */
    private var userId: Int = 0
    /**
     * Selects the mode: 0 boards, 1 collected designs, 2 collected products. Any other value
     * leaves the list without an adapter and makes refreshUI request nothing.
     */
    var pageType: Int = 0
    /**
     * The three backing lists are handed to their adapters by reference and never reassigned, so
     * refreshes mutate them with clear and addAll instead of replacing them.
     */
    private val boardDataList=ArrayList<BoardsSaveBean.ResultBean>()
    private val designDataList=ArrayList<UserWorkBean>()
    /**
     * Only the adapter matching pageType is ever assigned; refreshUI touches that same one, so
     * initView must run before the first refresh.
     */
    private lateinit var boardSaveAdapter: BoardSaveAdapter
    private lateinit var userDetailsWorkAdapter:UserDetailsWorkAdapter
    lateinit var collectListAdapter: CollectListAdapter
    val productDataList=ArrayList<CollectBean.ResultBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_all_list)
        val bundle=intent
        if(bundle!=null){
            pageType=bundle.getIntExtra("pageType",0)
            userId=bundle.getIntExtra("userId",0)
        }
        // Runs in onCreate, before onStart triggers refreshUI, so the adapter for this mode exists
        // before its data arrives.
        initView(pageType)
    }


    private fun initView(pageType: Int) {
        UI_BackBtn.setOnClickListener {
            finish()
        }
        when(pageType){
            0->{
                UI_Title.text="TA的画板"
                boardSaveAdapter= BoardSaveAdapter(this,boardDataList)
                // Avatar taps open the board owner's own detail page, and board taps open a
                // preview keyed by the board id, both read from the row at the tapped position.
                boardSaveAdapter.setOnItemChildClickListener { adapter, view, position ->
                    when(view.id){
                        R.id.UI_Avatar->{
                            val bundle=Intent()
                            bundle.putExtra("userId",boardDataList[position].userId)
                            bundle.setClass(this,UserDetailsActivity::class.java)
                            ActivityUtils.startActivity(bundle)
                        }
                        R.id.UI_Boards->{
                            val bundle=Intent()
                            bundle.putExtra("id",boardDataList[position].id)
                            bundle.setClass(this,BoardPreviewActivity::class.java)
                            ActivityUtils.startActivity(bundle)
                        }
                    }
                }
                // The empty layout is attached to the RecyclerView's parent, so it shows until the
                // first successful load adds rows.
                boardSaveAdapter.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
                UI_RecyclerView.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
                UI_RecyclerView.adapter=boardSaveAdapter

            }
            1->{
                UI_Title.text="TA的收藏设计"
                userDetailsWorkAdapter=UserDetailsWorkAdapter(designDataList)
                // A row tap opens the case details for that row's CaseId.
                userDetailsWorkAdapter?.setOnItemClickListener { adapter, view, position ->
                    val detailIntent=Intent()
                    detailIntent.setClass(this,WorkDetailsActivity::class.java)
                    detailIntent.putExtra("caseId",designDataList[position].CaseId)
                    ActivityUtils.startActivity(detailIntent)
                }
                userDetailsWorkAdapter?.setOnItemChildClickListener { adapter, view, position ->
                    val item=designDataList[position]
                    when(view.id){
                        R.id.UI_Case->{
                            // Toggles the collected state from the row's current flag: 0 sends a
                            // collect request, anything else sends a cancel. The row is changed
                            // only after the server call succeeds.
                            if(item.IsCollection==0){
                                RetrofitManager.getInstance().apiService()
                                    .collectcase(item.CaseId,2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :HttpObserver<ResponseBody>(){
                                        override fun onCompleted() {
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            // Updates the row locally instead of reloading the
                                            // list. For example, a count of 5 becomes 6 with the
                                            // flag set to 1, and notifyItemChanged redraws just
                                            // that row.
                                            item.IsCollection=1
                                            item.CollectionCount++
                                            adapter.notifyItemChanged(position)
                                        }

                                    })
                            }else{
                                RetrofitManager.getInstance().apiService()
                                    .calcelcollectcase(item.CaseId,2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :HttpObserver<ResponseBody>(){
                                        override fun onCompleted() {
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            // Mirror of the collect branch: the flag returns to 0
                                            // and the count drops by one, for example from 6 to 5.
                                            item.IsCollection=0
                                            item.CollectionCount--
                                            adapter.notifyItemChanged(position)
                                        }

                                    })
                            }
                        }
                        R.id.UI_CommentLayout->{
                            val bundle=Intent()
                            bundle.setClass(this, CaseCommentActivity::class.java)
                            bundle.putExtra("caseId",item.CaseId)
                            ActivityUtils.startActivity(bundle)

                        }
                        // Opens the share dialog with page type 2, the case id and the row's
                        // ShareLink, using fixed title and description strings.
                        R.id.UOS_ForwardTextView->{
                            ShareDiaLog.createBuilder(this)
                                .setPageType_2(2)
                                .setPageTypeID_2(item.CaseId)
                                .setUrl(item.ShareLink)
                                .setTitle("我的设计")
                                .setContext("得见 - 家居场景化智能导购")
                                .showAllowingStateLoss()
                        }
                    }
                }
                userDetailsWorkAdapter?.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
                UI_RecyclerView.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
                UI_RecyclerView.adapter=userDetailsWorkAdapter
                // Adds 20 dp spacing to every side parameter of the item decoration. The
                // decoration is added only once, because initView runs only in onCreate.
                UI_RecyclerView.addItemDecoration(
                    CommonItemDecoration(20.dp2px(this),20.dp2px(this),20.dp2px(this),20.dp2px(this),20.dp2px(this),20.dp2px(this))
                )
            }
            2->{
                UI_Title.text="TA的商品"
                collectListAdapter= CollectListAdapter(this,productDataList)
                // The product mode sets its empty view before its click listener; a tap opens the
                // product details for that row's id.
                collectListAdapter!!.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
                collectListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    val bundle= Intent()
                    bundle.setClass(this, ProductDetailsActivity::class.java)
                    bundle.putExtra("productId",productDataList[position].id)
                    ActivityUtils.startActivity(bundle)
                }
                UI_RecyclerView!!.let {
                    // Pads the grid by 8 dp on the left, top and bottom but not on the right, and
                    // lays the products out in two staggered vertical columns.
                    it.setPadding(8.dp2px(it.context),8.dp2px(it.context),0,8.dp2px(it.context))
                    it.layoutManager=StaggeredGridLayoutManager(2,LinearLayoutManager.VERTICAL)
                    it.adapter=collectListAdapter
                }
                // Separates grid cells with a transparent 11 dp divider, which adds spacing
                // without drawing a visible line.
                RecyclerViewDivider.with(this)
                    .color(Color.TRANSPARENT)
                    .size(SizeUtils.dp2px(11f))
                    .build().addTo(UI_RecyclerView)
            }

        }
    }
    /**
     * Reloads on every onStart, so the lists are fetched again when the user comes back from a
     * detail, comment or share screen.
     */
    override fun onStart() {
        super.onStart()
        refreshUI(pageType)
    }
    /**
     * Makes one request for the active mode. The call runs on the io scheduler and the result is
     * delivered on the main thread, so the list changes and adapter notifications happen on the UI
     * thread.
     */
    private fun refreshUI(pageType: Int){
        val apiService= RetrofitManager.getInstance().apiService()
        when(pageType){
            0->{
                // Requests the user's boards with a fixed second argument of 1. A successful
                // result replaces the whole board list.
                apiService.queryUserBoards(userId.toString(),1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :HttpObserver<BoardsSaveBean>(){
                        override fun onCompleted() {
                            // Each mode hides the progress indicator in onCompleted, after the
                            // request finishes, whether or not it returned data.
                            hideProgress()
                        }

                        override fun onSuccess(model: BoardsSaveBean) {
                            // Clears before adding so a repeated onStart does not append duplicate
                            // rows; notifyDataSetChanged then redraws the whole list.
                            boardDataList.clear()
                            boardDataList.addAll(model.result)
                            boardSaveAdapter.notifyDataSetChanged()
                        }

                    })
            }
            1->{
                // The collected designs arrive as a bare list, not wrapped in a result field, so
                // the model itself is added to the list.
                apiService.getHerCollectWork(userId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :HttpObserver<ArrayList<UserWorkBean>>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ArrayList<UserWorkBean>) {
                            designDataList.clear()
                            designDataList.addAll(model)
                            userDetailsWorkAdapter.notifyDataSetChanged()

                        }

                    })

            }
            2->{
                // Requests the user's collected products with a fixed second argument of 0 and
                // replaces productDataList with the result entries.
                apiService.getProductCollects(userId.toString(),0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :HttpObserver<CollectBean>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CollectBean) {
                            productDataList.clear()
                            productDataList.addAll(model.result)
                            collectListAdapter.notifyDataSetChanged()
                        }

                    })
            }
        }
    }

}
