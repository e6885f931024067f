/*
 * Lists the comments on one photo and lets the user sort them, like or unlike each one, open a
 * reply screen or the author's profile, and post a new comment. photoId is read from the intent in
 * onCreate before initView builds the views. The list is loaded by refreshData, which runs on each
 * onStart and after sorting or posting, so returning from the reply screen reloads it. dataList is
 * shared by reference with the adapter and is cleared and refilled on each load, while like
 * toggles change the tapped bean in place and redraw only that row. Network calls run on the io
 * scheduler and deliver on the main thread.
 */
package com.pelbenor.imapic.ui.inspiration

import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationCommentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationCommentBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import android.content.Intent

class InspirationCommentActivity : BaseActivity() {

    /**
     * Stays 0 when the intent carries no "photoId".
     */
    var photoId:Int = 0
    /**
     * Sort mode sent as the third argument of getPhotoComment; the sort button flips it between 0
     * and 1.
     */
    var sortid:Int = 0
    /**
     * The same instance is passed to the adapter, so it must be changed in place rather than
     * replaced.
     */
    val dataList = java.util.ArrayList<InspirationCommentBean.DataBean.ListBean>()
    lateinit var inspirationCommentAdapter: InspirationCommentAdapter

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_inspiration_comment)

        this.photoId = this.intent.getIntExtra("photoId", 0)
        this.initView()
    }

    private fun initView(){
        this.findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            this.finish()
        }
        this.findViewById<LinearLayoutCompat>(R.id.UI_Sort).setOnClickListener {
            // sortid and the label text flip together, so the label keeps matching the mode.
            // refreshData then requests page 1 in the new mode: for example, 0 becomes 1 and the
            // list reloads with sortid 1.
            if(this.sortid == 0){
                this.sortid = 1
                this.findViewById<TextView>(R.id.UI_SortText).text = "时间"
            }else{
                this.sortid = 0
                this.findViewById<TextView>(R.id.UI_SortText).text = "热度"
            }
            this.refreshData()
        }

        val adapter: InspirationCommentAdapter = InspirationCommentAdapter(0, this.dataList)
        // The empty view is attached to the RecyclerView's parent, so this lookup needs
        // setContentView to have run first.
        adapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)
        // Each branch reads adapter.dataList[position] and casts it to ListBean, which relies on
        // the adapter holding the same items as dataList.
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            when(view.id){
                2131297292 ->{
                    val intent: Intent = Intent()
                    intent.putExtra("userId", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).UserId)
                    intent.setClass(this, UserDetailsActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_Praise ->{
                    // The progress shown here is hidden in onCompleted of whichever request
                    // follows.
                    this.showProgress()
                    val bean = adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean
                    // IsFabulous 0 means not yet liked, so the tap sends a like; any other value
                    // sends a cancel.
                    if(bean.IsFabulous == 0){
                        RetrofitManager.getInstance().apiService()
                                .photoCommentFabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onCompleted() {
                                        this@InspirationCommentActivity.hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        // Local state changes only after the server call succeeds.
                                        // For example, a comment with FabulousCount 4 and
                                        // IsFabulous 0 becomes 5 and 1, and only that row is
                                        // rebound.
                                        bean.IsFabulous = 1
                                        bean.FabulousCount += 1
                                        baseAdapter.notifyItemChanged(position)
                                    }
                                })
                    }else{
                        RetrofitManager.getInstance().apiService()
                                .cancelPhotoCommentFabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onCompleted() {
                                        this@InspirationCommentActivity.hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        bean.IsFabulous = 0
                                        bean.FabulousCount -= 1
                                        baseAdapter.notifyItemChanged(position)
                                    }
                                })
                    }
                }
                R.id.UI_Comment ->{
                    val intent: Intent = Intent()
                    intent.setClass(this, InspirationCommentReplyActivity::class.java)
                    // Every field the reply screen shows is copied into extras. FabulousCount is
                    // sent as a String while IsFabulous stays an Int, so the receiving side must
                    // read them with matching types.
                    intent.putExtra("commentId", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).CommentId)
                    intent.putExtra("photoId", this.photoId)
                    intent.putExtra("Avatar", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).Avatar)
                    intent.putExtra("NickName", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).NickName)
                    intent.putExtra("Createdate", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).Createdate)
                    intent.putExtra("FabulousCount", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).FabulousCount.toString())
                    intent.putExtra("IsFabulous", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).IsFabulous)
                    intent.putExtra("Content", (adapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).Content)

                    ActivityUtils.startActivity(intent)
                }
            }
        }
        this.inspirationCommentAdapter = adapter

        this.findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@InspirationCommentActivity, LinearLayout.VERTICAL, false)
            this.adapter = this@InspirationCommentActivity.inspirationCommentAdapter
        }

        // Only the IME done action posts; the listener returns true for every action, so the
        // default editor handling never runs.
        this.findViewById<EditText>(R.id.UI_EditText).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                RetrofitManager.getInstance().apiService()
                        .addPhotoComment(v.text.toString(), this.photoId, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>(){
                            override fun onCompleted() {
                                // The input is cleared in onCompleted, and on success the list
                                // reloads so the new comment appears in the server's order.
                                v.text = ""
                            }

                            override fun onSuccess(model: ResponseBody) {
                                this@InspirationCommentActivity.refreshData()
                            }
                        })
            }
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading in onStart also picks up likes or replies changed while another screen was on
        // top.
        this.refreshData()
    }

    internal fun refreshData(){
        // hideProgress in onCompleted pairs with this call.
        this.showProgress()
        RetrofitManager.getInstance().apiService()
                .getPhotoComment(this.photoId, 1, this.sortid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationCommentBean>(){
                    override fun onCompleted() {
                        this@InspirationCommentActivity.hideProgress()
                    }
                    override fun onSuccess(model: InspirationCommentBean) {
                        this@InspirationCommentActivity.dataList.clear()
                        // Replaces rather than appends, since only page 1 is ever requested.
                        this@InspirationCommentActivity.dataList.addAll(model.Data.List)
                        this@InspirationCommentActivity.inspirationCommentAdapter.notifyDataSetChanged()
                    }
                })
    }
}
