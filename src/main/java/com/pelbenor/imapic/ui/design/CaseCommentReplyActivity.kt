/*
 * Shows one comment, whose details arrive as intent extras, above a list of its replies. The user
 * can like or unlike that comment and each reply, open a replier's profile, and post a new reply.
 * onCreate reads the ids, then initView wires the views and the adapter before refreshData loads
 * the replies into dataList, the list shared with the adapter. Every request runs on the io
 * scheduler and reports back on the main thread through HttpObserver, and most onCompleted
 * callbacks hide the progress shown before a like request.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationCommentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationCommentBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_case_comment_reply.*

import okhttp3.ResponseBody

class CaseCommentReplyActivity : BaseActivity() {

    /**
     * Id of the parent comment. It is the target of the like and unlike calls, the key for
     * fetching replies and the parent of any new reply. It stays 0 when the extra is missing.
     */
    private var commentId: Int = 0
    lateinit var inspirationCommentAdapter: InspirationCommentAdapter
    private var caseId: Int = 0
    /**
     * Like state of the parent comment: 0 means not liked, and any other value is treated as
     * liked. It picks the request and the icon, and changes only after the server reports success.
     */
    private var IsFabulous: Int = 0
    /**
     * Passed to the adapter at construction. refreshData refills this same list in place, so the
     * adapter never needs a new reference.
     */
    val dataList: ArrayList<InspirationCommentBean.DataBean.ListBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_comment_reply)
        commentId = intent.getIntExtra("commentId", 0)
        caseId = intent.getIntExtra("caseId", 0)
        IsFabulous = intent.getIntExtra("IsFabulous", 0)
        initView()
        // Must run after initView, because its success callback uses the lateinit
        // inspirationCommentAdapter, which initView assigns.
        refreshData()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        UI_UserAvatar.loadCircle(intent.getStringExtra("Avatar"))
        UI_UserName.text = intent.getStringExtra("NickName")
        UI_Time.text = intent.getStringExtra("Createdate")
        UI_LikeCount.text = intent.getStringExtra("FabulousCount")
        UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
        UI_Like.setOnClickListener {
            showProgress()
            // Sends the request that flips the current state: like when the state is 0, otherwise
            // unlike.
            if (IsFabulous == 0) {
                RetrofitManager.getInstance().apiService().commentfabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                IsFabulous = 1
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                // Bumps the shown count from the label's own text, for example "7"
                                // becomes "8". If the text is not an integer, for instance because
                                // the FabulousCount extra was missing, the label is left as it is.
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it + 1).toString() }
                                // Reloads the replies after the change. The onCompleted of
                                // refreshData hides progress again as well.
                                refreshData()
                            }
                        })
            } else {
                RetrofitManager.getInstance().apiService().cancelcommentfabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                IsFabulous = 0
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it - 1).toString() }
                                refreshData()
                            }
                        })
            }

        }
        UI_Context.text = intent.getStringExtra("Content")
        val commentAdapter = InspirationCommentAdapter(1,dataList)
        // The empty layout is attached to the RecyclerView's parent and appears while the reply
        // list has no items.
        commentAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_Praise -> {
                    showProgress()
                    // The row's bean is changed in place after success, for example FabulousCount
                    // 3 becomes 4, and notifyItemChanged redraws only that row instead of
                    // reloading the list.
                    val bean = commentAdapter.dataList[position]
                    if (bean.IsFabulous == 0) {
                        RetrofitManager.getInstance().apiService().commentfabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>() {
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        bean.IsFabulous = 1
                                        bean.FabulousCount++
                                        adapter.notifyItemChanged(position)
                                    }
                                })
                    } else {
                        RetrofitManager.getInstance().apiService().cancelcommentfabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>() {
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        bean.IsFabulous = 0
                                        bean.FabulousCount--
                                        adapter.notifyItemChanged(position)
                                    }
                                })
                    }


                }
                // Tapping a reply's avatar opens that user's details, passing the reply's UserId
                // as "userId".
                R.id.UI_UserFace -> {
                    var intent = Intent()
                    intent.putExtra("userId",commentAdapter.dataList[position].UserId);
                    intent.setClass(this@CaseCommentReplyActivity, UserDetailsActivity::class.java);
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        inspirationCommentAdapter = commentAdapter
        UI_RecyclerView.adapter = inspirationCommentAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_EditText.setOnEditorActionListener { v, actionId, event ->
        if (actionId == 6) {
            RetrofitManager.getInstance().apiService().addcomment(v.text.toString(),caseId,commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>(){
                        override fun onSuccess(model: ResponseBody) {
                            // Reloads the list so the new reply appears.
                            refreshData()
                        }

                        override fun onCompleted() {
                            // Clears the input once the request finishes.
                            v.text = ""
                        }
                    })
        }
            // Returning true consumes every editor action, including those that send nothing.
            true
        }

    }

    private fun refreshData() {
        // Fetches the replies of commentId, with a fixed second argument of 1.
        RetrofitManager.getInstance().apiService().getCommentreply(commentId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationCommentBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationCommentBean) {
                        // Clears first so that a reload replaces the rows instead of appending
                        // duplicates.
                        dataList.clear()
                        // If Data or List is null, dataList stays empty and the adapter shows the
                        // empty view.
                        model.Data?.List?.let { dataList.addAll(it) }
                        inspirationCommentAdapter.notifyDataSetChanged()
                    }
                })
    }
}
