/*
 * Shows a single comment on a design case together with its replies. The parent comment's fields
 * come from intent extras, and its replies come from the server through refreshData. The user can
 * like or unlike the parent comment, like or unlike any reply, open a replier's profile, or post a
 * new reply. dataList is shared by reference between the adapter and the click handlers, which
 * index into it by adapter position. Every request runs on the io scheduler and delivers its
 * result on the main thread through HttpObserver; the like requests pair showProgress with
 * hideProgress in onCompleted.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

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

import kotlinx.android.synthetic.main.activity_design_case_comment_reply.*

import okhttp3.ResponseBody

class DesignCaseCommentReplyActivity : BaseActivity() {

    /**
     * Id of the parent comment. It is used to like or unlike that comment, as the parent of posted
     * replies, and to fetch the reply list; it is 0 when the extra is absent.
     */
    private var commentId = 0
    private var caseId = 0
    /**
     * 0 means the parent comment is not liked; any other value counts as liked. It changes only in
     * a like request's onSuccess.
     */
    private var IsFabulous = 0
    /**
     * The adapter is given this same list, so refreshData clears and refills it in place rather
     * than reassigning it; otherwise the adapter would keep showing the old rows.
     */
    val dataList = ArrayList<InspirationCommentBean.DataBean.ListBean>()
    lateinit var inspirationCommentAdapter: InspirationCommentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_case_comment_reply)

        // The ids must be read before initView and refreshData run, because both build requests
        // from them.
        commentId = intent.getIntExtra("commentId", 0)
        caseId = intent.getIntExtra("caseId", 0)
        IsFabulous = intent.getIntExtra("IsFabulous", 0)


        initView()

        refreshData()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }

        loadCircle(UI_UserAvatar, intent.getStringExtra("Avatar"))
        UI_UserName.text = intent.getStringExtra("NickName")
        UI_Time.text = intent.getStringExtra("Createdate")
        UI_LikeCount.text = intent.getStringExtra("FabulousCount")
        // The initial icon reflects the like state passed in the intent, before any request is
        // made.
        UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
        UI_Like.setOnClickListener {
            showProgress()
            // The request to send is chosen from the state at tap time: like when it is 0, cancel
            // otherwise.
            if (IsFabulous == 0) {
                RetrofitManager.getInstance().apiService().commentDesignFabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                IsFabulous = 1
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                // The count is adjusted locally instead of being refetched. If the
                                // label does not parse as an integer, toIntOrNull gives null and
                                // the label stays as it is; a label of "12" becomes "13".
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it + 1).toString() }
                            }
                        })
            } else {
                RetrofitManager.getInstance().apiService().cancelDesignCommentFabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                IsFabulous = 0
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                // This mirrors the like branch, so a label of "12" becomes "11".
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it - 1).toString() }
                            }
                        })
            }
        }
        UI_Context.text = intent.getStringExtra("Content")

        inspirationCommentAdapter = InspirationCommentAdapter(1, dataList).apply {
            // The empty layout is attached to the RecyclerView's parent and appears while dataList
            // has no rows.
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            // position indexes dataList directly, which is valid because the adapter renders that
            // same list.
            this.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.UI_UserFace -> {
                        ActivityUtils.startActivity(Intent().apply {
                            putExtra("userId", (dataList[position] as InspirationCommentBean.DataBean.ListBean).UserId)
                            setClass(this@DesignCaseCommentReplyActivity, UserDetailsActivity::class.java)
                        })
                    }
                    R.id.UI_Praise -> {
                        showProgress()
                        // bean is the very object the row displays. Mutating it and then calling
                        // notifyItemChanged redraws only that row, with no refetch.
                        val bean = dataList[position] as InspirationCommentBean.DataBean.ListBean
                        if (bean.IsFabulous == 0)
                            RetrofitManager.getInstance().apiService().commentDesignFabulous(bean.CommentId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            bean.IsFabulous = 1
                                            // The reply's count is bumped locally, so 4 likes
                                            // become 5 on screen.
                                            bean.FabulousCount++
                                            adapter.notifyItemChanged(position)
                                        }
                                    })
                        else
                            RetrofitManager.getInstance().apiService().cancelDesignCommentFabulous(bean.CommentId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            bean.IsFabulous = 0
                                            // The reply's count is lowered locally, so 5 likes
                                            // become 4 on screen.
                                            bean.FabulousCount--
                                            adapter.notifyItemChanged(position)
                                        }
                                    })
                    }
                }
            }
        }
        UI_RecyclerView.adapter = inspirationCommentAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Only IME_ACTION_DONE sends the text as a reply to commentId under caseId. Returning true
        // consumes every editor action, including those that send nothing.
        UI_EditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE)
                RetrofitManager.getInstance().apiService().addDesignerComment(v.text.toString(), caseId, commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                // The input field is cleared when the observer completes, not as
                                // soon as the text is sent.
                                v.text = ""
                            }

                            override fun onSuccess(model: ResponseBody) {
                                // The whole reply list is reloaded, so the new reply appears in
                                // the server's order.
                                refreshData()
                            }
                        })
            true
        }
    }

    //刷新数据
    private fun refreshData() {
        // This runs once at startup and again after each successful reply. Each time, the fetched
        // replies replace the current contents of dataList.
        RetrofitManager.getInstance().apiService().getDecorationCommentreply(commentId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationCommentBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationCommentBean) {
                        dataList.clear()
                        // If Data or List is null, dataList stays empty after the clear, and the
                        // empty view is shown.
                        model.Data?.List?.let { dataList.addAll(it) }
                        // A full notifyDataSetChanged is used because the list may change length
                        // arbitrarily between fetches.
                        inspirationCommentAdapter.notifyDataSetChanged()
                    }
                })
    }
}
