/*
 * Shows the comment list for one case, read from the "caseId" extra, in a RecyclerView whose
 * adapter was built with the shared dataList. refreshData fetches the comments with the current
 * sortid, clears dataList and refills it, then notifies the adapter. It runs on every onStart,
 * after each sort toggle and after a new comment is posted. Taps on a row open the reply screen or
 * the author's profile, or like and unlike the comment in place. A progress indicator is shown
 * before each fetch or like call and hidden in that call's onCompleted.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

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

import kotlinx.android.synthetic.main.activity_case_comment.*

import okhttp3.ResponseBody

class CaseCommentActivity : BaseActivity() {

    /**
     * Stays 0 when the launching intent has no "caseId" extra, and that 0 is then sent to every
     * request.
     */
    var caseId = 0
    /**
     * Holds only 0 or 1 and is passed as the last argument of getCasecomment; the sort button
     * flips it.
     */
    var sortid = 0
    /**
     * The adapter is built with this list, and refreshData changes it in place instead of
     * replacing it.
     */
    val dataList = ArrayList<InspirationCommentBean.DataBean.ListBean>()
    lateinit var inspirationCommentAdapter: InspirationCommentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_comment)
        caseId = intent.getIntExtra("caseId", 0)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }

        // The label and sortid change together before the reload, so the fetch already uses the
        // new value: pressing once from 0 sets it to 1 and refetches.
        UI_Sort.setOnClickListener {
            if (sortid == 0) {
                sortid = 1
                UI_SortText.text = "时间"
            } else {
                sortid = 0
                UI_SortText.text = "热度"
            }
            refreshData()
        }
        inspirationCommentAdapter = InspirationCommentAdapter(0, dataList)
        inspirationCommentAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        // Each branch reads the row from inspirationCommentAdapter.dataList using the position
        // given by the click.
        inspirationCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // This branch and the UI_ReplyLayout branch build the same intent, so both open
                // the reply screen with the comment's fields already filled in.
                R.id.UI_Comment -> {
                    var intent = Intent().apply {
                        setClass(this@CaseCommentActivity, CaseCommentReplyActivity::class.java)
                        putExtra("commentId", inspirationCommentAdapter.dataList[position].CommentId)
                        putExtra("caseId", caseId)
                        putExtra("Avatar", inspirationCommentAdapter.dataList[position].Avatar)
                        putExtra("NickName", inspirationCommentAdapter.dataList[position].NickName)
                        putExtra("Createdate", inspirationCommentAdapter.dataList[position].Createdate)
                        // FabulousCount is sent as a String, while IsFabulous is sent as its own
                        // type.
                        putExtra("FabulousCount", inspirationCommentAdapter.dataList[position].FabulousCount.toString())
                        putExtra("IsFabulous", inspirationCommentAdapter.dataList[position].IsFabulous)
                        putExtra("Content", inspirationCommentAdapter.dataList[position].Content)
                    }
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_ReplyLayout -> {
                    var intent = Intent().apply {
                        setClass(this@CaseCommentActivity, CaseCommentReplyActivity::class.java)
                        putExtra("commentId", inspirationCommentAdapter.dataList[position].CommentId)
                        putExtra("caseId", caseId)
                        putExtra("Avatar", inspirationCommentAdapter.dataList[position].Avatar)
                        putExtra("NickName", inspirationCommentAdapter.dataList[position].NickName)
                        putExtra("Createdate", inspirationCommentAdapter.dataList[position].Createdate)
                        putExtra("FabulousCount", inspirationCommentAdapter.dataList[position].FabulousCount.toString())
                        putExtra("IsFabulous", inspirationCommentAdapter.dataList[position].IsFabulous)
                        putExtra("Content", inspirationCommentAdapter.dataList[position].Content)
                    }
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_UserFace -> {
                    var intent = Intent().apply {
                        putExtra("userId", inspirationCommentAdapter.dataList[position].UserId)
                        setClass(this@CaseCommentActivity, UserDetailsActivity::class.java)
                    }
                    ActivityUtils.startActivity(intent)
                }
                // The row is held in bean so the callback changes that same object, even if the
                // list is refilled while the request is running.
                R.id.UI_Praise -> {
                    showProgress()
                    var bean = inspirationCommentAdapter.dataList[position]
                    // IsFabulous 0 sends a like and any other value sends a cancel. The flag and
                    // count change only after the server succeeds, so a failed call leaves the row
                    // as it was.
                    if (inspirationCommentAdapter.dataList[position].IsFabulous == 0) {
                        RetrofitManager.getInstance().apiService().commentfabulous(inspirationCommentAdapter.dataList[position].CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>() {
                                    override fun onSuccess(model: ResponseBody) {
                                        bean.IsFabulous = 1
                                        // For example, a count of 3 with IsFabulous 0 becomes 4
                                        // with IsFabulous 1, and the cancel path turns it back to
                                        // 3.
                                        bean.FabulousCount = bean.FabulousCount + 1
                                        // Only the row at the position captured at click time is
                                        // redrawn.
                                        inspirationCommentAdapter.notifyItemChanged(position)
                                    }

                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                })
                    } else {
                        RetrofitManager.getInstance().apiService().cancelcommentfabulous(inspirationCommentAdapter.dataList[position].CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>() {
                                    override fun onSuccess(model: ResponseBody) {
                                        bean.IsFabulous = 0
                                        bean.FabulousCount = bean.FabulousCount - 1
                                        inspirationCommentAdapter.notifyItemChanged(position)
                                    }

                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                })
                    }
                }
            }
        }
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_RecyclerView.adapter = inspirationCommentAdapter

        // Only the Done action sends a comment, and the null third argument of addcomment goes out
        // unchanged.
        UI_EditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                RetrofitManager.getInstance().apiService()
                        .addcomment(v.text.toString(), caseId, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            // On success the whole list is fetched again, so the new comment shows
                            // in its server-given place under the current sort.
                            override fun onSuccess(model: ResponseBody) {
                                refreshData()
                            }

                            override fun onCompleted() {
                                // The field is cleared in onCompleted rather than in onSuccess.
                                v.text = ""
                            }

                        })
            }
            // Returns true for every editor action, Done or not, so the listener consumes them
            // all.
            true;
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading in onStart, not onCreate, also refreshes the list when the user returns from
        // the reply or profile screen.
        refreshData()
    }

    fun refreshData() {
        showProgress()
        // The second argument is fixed at 1, and the third is the current sortid.
        RetrofitManager.getInstance().apiService().getCasecomment(caseId, 1, sortid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationCommentBean>() {
                    override fun onSuccess(model: InspirationCommentBean) {
                        // The old rows are cleared before the null check, so a response without
                        // Data also empties the screen.
                        dataList.clear()
                        // With no Data the list is left empty, the adapter is notified and the
                        // method returns.
                        if (model.Data == null) {
                            inspirationCommentAdapter.notifyDataSetChanged()
                            return
                        }
                        // New rows are appended to the cleared list, so a reload replaces the rows
                        // instead of adding duplicates.
                        dataList.addAll(model.Data.List)
                        inspirationCommentAdapter.notifyDataSetChanged()
                    }

                    override fun onCompleted() {
                        // Hiding the indicator here matches the showProgress call at the top of
                        // refreshData.
                        hideProgress()
                    }
                })
    }
}
