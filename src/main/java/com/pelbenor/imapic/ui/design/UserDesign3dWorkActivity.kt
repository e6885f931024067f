/*
 * Shows a user's 3D design works in a pull-to-refresh list and handles taps on them. onCreate
 * wires the views first, then loads the list; the network callbacks refill the same dataList the
 * adapter reads. An item tap opens its details. Child buttons open the share dialog or the
 * comments screen, or toggle the saved state with the server, changing the local item only after a
 * successful reply.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserDesign3DWorkAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.UserDesign3dWorkBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.popup.ShareDiaLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_design3d_work.*

import okhttp3.ResponseBody

class UserDesign3dWorkActivity : BaseActivity() {

    /**
     * Overwritten in initView with the "userId" extra, which falls back to 0, before initData
     * sends the first request.
     */
    private var userId : Int = -1;

    /**
     * The adapter holds this same list, so changing it and then calling a notify method is how the
     * screen updates.
     */
    val dataList = ArrayList<UserDesign3dWorkBean.DataBean>();

    /**
     * Assigned in initView, which onCreate calls before initData, so the load callback always
     * finds it set.
     */
    lateinit var userDesign3DWorkAdapter : UserDesign3DWorkAdapter;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_design3d_work)

        // Must run before initData, because initData's success callback uses the adapter built
        // here.
        initView();
        initData();
    }

    private fun initView(){

        userId  = intent.getIntExtra("userId",0)

        UI_BackBtn.setOnClickListener {
            finish();
        }

        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        UI_SwipeRefreshLayout.setOnRefreshListener {
            // Each pull reloads the whole list; the spinner stops in initData's onCompleted.
            initData();
        }

        userDesign3DWorkAdapter = UserDesign3DWorkAdapter(dataList);
        userDesign3DWorkAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val intent  =Intent();
                    intent.setClass(this,WorkDetailsActivity::class.java)
                    // position indexes dataList directly, since the adapter shows that list in the
                    // same order.
                    intent.putExtra("caseId",dataList[position].id)
                    ActivityUtils.startActivity(intent)
                }
        userDesign3DWorkAdapter.onItemChildClickListener =BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val beanData = dataList[position]
            when(view.id){
                R.id.UI_ShareBtn ->{
                    // Page type 2 and the case id go to the dialog, together with the item's share
                    // link and fixed title and text.
                    ShareDiaLog.createBuilder(this).setPageType_2(2)
                            .setPageTypeID_2(beanData.id)
                            .setUrl(beanData.ShareLink)
                            .setTitle("我的设计")
                            .setContext("Acme - 家居场景化智能导购").showAllowingStateLoss()
                }
                R.id.UI_CommentBtn ->{
                    val intent  =Intent();
                    intent.setClass(this,CaseCommentActivity::class.java)
                    intent.putExtra("caseId",beanData.id)
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_Collection ->{
                    // Toggle the collected state and update the count on success
                    if (beanData.IsCollection == 0){
                        // The second argument, 2, is passed to both the collect and cancel calls.
                        RetrofitManager.getInstance().apiService().collectcase(beanData.id,2)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onSuccess(model: ResponseBody) {
                                        beanData.IsCollection = 1;
                                        // For example, a count of 5 becomes 6 and the flag becomes
                                        // 1, so the next tap takes the cancel branch.
                                        beanData.collectioncount+=1;
                                        // Redraws only this row, not the whole list.
                                        adapter.notifyItemChanged(position)
                                    }

                                    override fun onCompleted() {

                                    }
                                })
                    }else{
                        RetrofitManager.getInstance().apiService().calcelcollectcase(beanData.id,2)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onSuccess(model: ResponseBody) {
                                        beanData.IsCollection = 0;
                                        // Mirrors the collect branch: for example, 6 drops back to
                                        // 5 and the flag returns to 0.
                                        beanData.collectioncount-=1;
                                        adapter.notifyItemChanged(position)
                                    }

                                    override fun onCompleted() {

                                    }
                                })
                    }
                }
            }
        }
        // The empty layout is added to the RecyclerView's parent, so that parent must be a
        // ViewGroup.
        userDesign3DWorkAdapter.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
        UI_RecyclerView.layoutManager =LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        UI_RecyclerView.adapter =userDesign3DWorkAdapter;

    }

    private fun initData(){
        RetrofitManager.getInstance().apiService().desingerWorks_3D(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserDesign3dWorkBean>(){
                    override fun onSuccess(model: UserDesign3dWorkBean) {
                        // Clearing first makes each load replace the list, so a refresh does not
                        // add duplicate rows.
                        dataList.clear();
                        dataList.addAll(model.Data);
                        userDesign3DWorkAdapter.notifyDataSetChanged();

                    }

                    override fun onCompleted() {
                        // Stops the spinner that a pull started.
                        UI_SwipeRefreshLayout.isRefreshing =false;
                    }
                })
    }
}
