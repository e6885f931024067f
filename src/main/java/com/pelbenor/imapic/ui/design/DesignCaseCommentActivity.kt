/*
 * Shows the comment list for one design case and lets the user sort it, like or unlike a comment,
 * open the author's profile or reply screen, and post a new comment. onCreate reads the case id
 * from the intent and wires the views. onStart, each sort toggle and each successful post call
 * refreshData, which reloads page 1 from the API into the shared dataList that the adapter
 * renders. Like and unlike results change the cached item in place and redraw only that row
 * instead of fetching the list again.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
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

import kotlinx.android.synthetic.main.activity_design_case_comment.*

import okhttp3.ResponseBody

/*
	作品-评论
 */
class DesignCaseCommentActivity : BaseActivity() {

	lateinit var inspirationCommentAdapter: InspirationCommentAdapter
	val dataList = ArrayList<InspirationCommentBean.DataBean.ListBean>()
	/**
	 * Passed straight to the comment request; 0 pairs with the label 热度 and 1 with 时间, and the
	 * sort button flips between them.
	 */
	var sortid = 0
	var caseId = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_design_case_comment)

		// Defaults to 0 when the extra is absent, and that 0 is then sent as the case id in every
		// request.
		caseId = intent.getIntExtra("caseId", 0)

		initView()
	}

	private fun initView() {
		UI_BackBtn.setOnClickListener {
			finish()
		}

		UI_Sort.setOnClickListener {
			// Toggle, then reload: from 0 it becomes 1 with the label 时间, and refreshData requests
			// with 1.
			if (sortid == 0) {
				sortid = 1
				UI_SortText.text = "时间"
			} else {
				sortid = 0
				UI_SortText.text = "热度"
			}
			refreshData()
		}

		// The adapter is given dataList itself, so refreshData's clear and addAll show up after
		// notifyDataSetChanged without building a new adapter.
		this.inspirationCommentAdapter = InspirationCommentAdapter(0, dataList)
		inspirationCommentAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
		inspirationCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
			when (view.id) {
				R.id.UI_Praise -> {
					// Progress is shown before either branch and hidden in onCompleted of
					// whichever request runs.
					showProgress()
					val item = inspirationCommentAdapter.dataList[position]
					// IsFabulous 0 sends the like call and any other value sends the cancel call;
					// on success the flag and count change locally, e.g. a count of 5 becomes 6,
					// and only this row is redrawn.
					if (item.IsFabulous == 0) {
						RetrofitManager.getInstance().apiService()
								.commentDesignFabulous(item.CommentId)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(object : HttpObserver<ResponseBody>() {
									override fun onCompleted() {
										hideProgress()
									}

									override fun onSuccess(model: ResponseBody) {
										item.IsFabulous = 1
										item.FabulousCount++
										adapter.notifyItemChanged(position)
									}
								})
					} else {
						RetrofitManager.getInstance().apiService()
								.cancelDesignCommentFabulous(item.CommentId)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(object : HttpObserver<ResponseBody>() {
									override fun onCompleted() {
										hideProgress()
									}

									override fun onSuccess(model: ResponseBody) {
										item.IsFabulous = 0
										item.FabulousCount--
										adapter.notifyItemChanged(position)
									}
								})
					}
				}
				R.id.UI_UserFace -> {
					val intent = Intent()
					intent.putExtra("userId", inspirationCommentAdapter.dataList[position].UserId)
					intent.setClass(this, UserDetailsActivity::class.java)
					ActivityUtils.startActivity(intent)
				}
				R.id.UI_Comment -> {
					val intent = Intent()
					intent.setClass(this, DesignCaseCommentReplyActivity::class.java)
					intent.putExtra("commentId", inspirationCommentAdapter.dataList[position].CommentId)
					intent.putExtra("caseId", caseId)
					intent.putExtra("Avatar", inspirationCommentAdapter.dataList[position].Avatar)
					intent.putExtra("NickName", inspirationCommentAdapter.dataList[position].NickName)
					intent.putExtra("Createdate", inspirationCommentAdapter.dataList[position].Createdate)
					// The count is put as a String while IsFabulous keeps its numeric type, so the
					// receiving screen has to read each extra with the matching type.
					intent.putExtra("FabulousCount", inspirationCommentAdapter.dataList[position].FabulousCount.toString())
					intent.putExtra("IsFabulous", inspirationCommentAdapter.dataList[position].IsFabulous)
					intent.putExtra("Content", inspirationCommentAdapter.dataList[position].Content)
					ActivityUtils.startActivity(intent)
				}
			}
		}

		UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		UI_RecyclerView.adapter = inspirationCommentAdapter

		// Only the Done action posts, but the listener returns true for every action, so it
		// consumes them all.
		UI_EditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Posts the field's text as a comment on this case; the field is cleared in
				// onCompleted, while the list reloads only on success.
				RetrofitManager.getInstance().apiService()
						.addDesignerComment(v.text.toString(), caseId, null)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(object : HttpObserver<ResponseBody>() {
							override fun onCompleted() {
								v.text = ""
							}

							override fun onSuccess(model: ResponseBody) {
								refreshData()
							}

						})
			}
			true
		})
	}

	override fun onStart() {
		super.onStart()
		// Fetching here means the list is loaded again each time the screen comes back into view,
		// such as after the reply screen closes.
		refreshData()
	}

	fun refreshData() {
		showProgress()
		RetrofitManager.getInstance().apiService()
				.getDecorationCasecomment(caseId, 1, sortid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : HttpObserver<InspirationCommentBean>() {
					override fun onCompleted() {
						hideProgress()
					}

					override fun onSuccess(model: InspirationCommentBean) {
						// A null Data leaves the current list as it was rather than clearing it.
						if (model.Data != null) {
							dataList.clear()
							dataList.addAll(model.Data.List)
							inspirationCommentAdapter.notifyDataSetChanged()
						}
					}
				})
	}

}
