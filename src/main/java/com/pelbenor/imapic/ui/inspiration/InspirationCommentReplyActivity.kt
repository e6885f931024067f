/*
 * Shows one comment and its replies. The header is filled from intent extras, and the reply list
 * is fetched from the server. The header comment and each reply have a like toggle, and an input
 * field posts a new reply. onCreate reads the ids, then initView wires the views, the adapter and
 * the listeners, and then refreshData fills dataList, which the adapter was given. Every request
 * subscribes on the io scheduler and delivers to HttpObserver on the main thread. The progress
 * shown before a like request is hidden in that request's onCompleted.
 */
package com.pelbenor.imapic.ui.inspiration

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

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

import okhttp3.ResponseBody

class InspirationCommentReplyActivity : BaseActivity() {

    /**
     * Lateinit, assigned in initView; refreshData's callback uses it, so initView has to run first
     * or the access throws UninitializedPropertyAccessException.
     */
    lateinit var inspirationCommentAdapter: InspirationCommentAdapter

    /**
     * The list handed to the adapter at construction; refreshData clears and refills this same
     * instance and then notifies that adapter, so the field is never reassigned.
     */
    val dataList = ArrayList<InspirationCommentBean.DataBean.ListBean>()

    /**
     * The comment whose replies are shown; it is used for the header like, the reply fetch and as
     * the parent of posted replies. It falls back to 0 when the extra is missing.
     */
    private var commentId : Int = 0

    /**
     * Read here and used only when posting a new reply.
     */
    private var photoId : Int = 0

    /**
     * Like state of the header comment: 0 means not liked, and any other value counts as liked for
     * both the icon and which request a tap sends.
     */
    private var IsFabulous : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspiration_comment_reply)

        commentId = intent.getIntExtra("commentId", 0)
        photoId = intent.getIntExtra("photoId", 0)
        IsFabulous = intent.getIntExtra("IsFabulous", 0)

        // Must stay before refreshData, because refreshData's success callback touches the adapter
        // created in initView.
        initView()
        refreshData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

        val user = findViewById<ImageView>(R.id.UI_UserAvatar)
        user.loadCircle(intent.getStringExtra("Avatar"))

        val UI_UserName = findViewById<TextView>(R.id.UI_UserName)
        UI_UserName.text = intent.getStringExtra("NickName")

        val UI_Time = findViewById<TextView>(R.id.UI_Time)
        UI_Time.text = intent.getStringExtra("Createdate")

        val UI_LikeCount = findViewById<TextView>(R.id.UI_LikeCount)
        // The count arrives as a string extra and is only changed locally after a like or unlike
        // request succeeds.
        UI_LikeCount.text = intent.getStringExtra("FabulousCount")

        val UI_Like = findViewById<ImageView>(R.id.UI_Like)
        // The same icon expression is repeated in both success callbacks, so the icon always
        // follows IsFabulous.
        UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)

        UI_Like.setOnClickListener{
            showProgress()
            // The request is chosen from the state before the tap: 0 sends a like, anything else
            // sends a cancel.
            if (IsFabulous == 0) {
                RetrofitManager.getInstance().apiService().photoCommentFabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess( model: ResponseBody) {
                                // State and icon change only on success; after a failed request
                                // IsFabulous is unchanged, so the next tap retries the same call.
                                // UI_LikeCount is adjusted locally when it holds a number.
                                IsFabulous = 1
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it + 1).toString() }
                            }

                        })
            } else {
                RetrofitManager.getInstance().apiService().cancelPhotoCommentFabulous(commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess( model: ResponseBody) {
                                // Mirror of the like branch. For example, with a state of 1 and
                                // "5" shown, a successful cancel sets the state to 0 and the text
                                // to "4".
                                IsFabulous = 0
                                UI_Like.setImageResource(if (IsFabulous == 0) R.drawable.dainzan else R.drawable.dj_faxq_dzxz)
                                UI_LikeCount.text.toString().toIntOrNull()?.let { UI_LikeCount.text = (it - 1).toString() }
                            }

                        })
            }
        }

        val UI_Context = findViewById<AppCompatTextView>(R.id.UI_Context)
        UI_Context.text = intent.getStringExtra("Content")

        // The empty view is attached to the RecyclerView's parent so it can take the list's place
        // when there are no replies.
        inspirationCommentAdapter = InspirationCommentAdapter( 1, dataList)
        inspirationCommentAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)
        inspirationCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.UI_Praise -> {
                    showProgress()
                    // Reply state lives on the bean itself, so each row keeps its own like status
                    // independent of the header's IsFabulous.
                    val bean = inspirationCommentAdapter.dataList[position] as InspirationCommentBean.DataBean.ListBean
                    // For example, a bean with IsFabulous 0 and FabulousCount 3 becomes 1 and 4
                    // after a successful like; notifyItemChanged then redraws only that row.
                    if (bean.IsFabulous == 0) {
                        RetrofitManager.getInstance().apiService().photoCommentFabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object: HttpObserver<ResponseBody>() {
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess( model: ResponseBody) {
                                        bean.IsFabulous = 1
                                        bean.FabulousCount++
                                        adapter.notifyItemChanged(position)
                                    }

                                })
                    } else {
                        RetrofitManager.getInstance().apiService().cancelPhotoCommentFabulous(bean.CommentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object: HttpObserver<ResponseBody>() {
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess( model: ResponseBody) {
                                        bean.IsFabulous = 0
                                        bean.FabulousCount--
                                        adapter.notifyItemChanged(position)
                                    }

                                })
                    }
                }
                // Opens the reply author's profile, passing the bean's UserId under the "userId"
                // key.
                R.id.UI_UserFace -> {
                    val intent = Intent()
                    intent.putExtra("userId", (inspirationCommentAdapter.dataList[position] as InspirationCommentBean.DataBean.ListBean).UserId)
                    intent.setClass(this, UserDetailsActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            adapter = inspirationCommentAdapter
            layoutManager = LinearLayoutManager(this@InspirationCommentReplyActivity, LinearLayoutManager.VERTICAL, false)
        }

        // Only IME_ACTION_DONE posts a reply, but every action returns true, so the listener
        // consumes all editor actions.
        findViewById<EditText>(R.id.UI_EditText).setOnEditorActionListener {
            v, actionId, event -> when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                val msgNotification = v.text.toString()
                val request = RetrofitManager.getInstance().apiService()
                // The typed text is posted against photoId, with commentId as the parent comment.
                request.addPhotoComment(msgNotification, photoId, commentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                                // The field is cleared in onCompleted rather than when DONE is
                                // pressed, so the text stays in place while the request is in
                                // flight.
                                v.setText("")
                            }

                            override fun onSuccess( model: ResponseBody) {
                                // Reloads the whole reply list so the new reply appears, instead
                                // of inserting it locally.
                                refreshData()
                            }
                        })
                return@setOnEditorActionListener true
            }
            else -> return@setOnEditorActionListener true
        }
        }
    }

    /**
     * Fetches the replies of commentId with the second argument fixed at 1; no other value is ever
     * requested here.
     */
    private fun refreshData() {
        RetrofitManager.getInstance().apiService().getPhotoCommentReply( commentId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: HttpObserver<InspirationCommentBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess( model: InspirationCommentBean) {
                        // Replaces the contents instead of appending, so a repeated refresh never
                        // duplicates rows; when Data or List is null the list is left empty.
                        dataList.clear()
                        model.Data?.List?.let { dataList.addAll(it) }
                        inspirationCommentAdapter.notifyDataSetChanged()
                    }

                })
    }
}
