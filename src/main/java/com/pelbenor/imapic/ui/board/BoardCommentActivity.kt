/*
 * Shows a board image and lets the user rate it as liked or disliked and write a comment, then
 * sends that to the server. initView wires the like, dislike, back and submit buttons and shows
 * the image passed in the intent, while initData fetches the saved comment detail for the intent's
 * "id" and fills the views from it. likeType is shared state: selectLike sets it together with the
 * two buttons' selected state, and submit reads it. Both requests run on the io scheduler and
 * deliver on the main thread, with progress shown until completion.
 */
package com.pelbenor.imapic.ui.board

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardCommentDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class BoardCommentActivity : BaseActivity() {
    /**
     * Current rating, 0 none, 1 like, 2 dislike; it is sent unchanged with the comment text.
     */
    private var likeType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_comment)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.UI_DisLike).setOnClickListener { selectLike(2) }
        findViewById<RelativeLayout>(R.id.UI_Like).setOnClickListener { selectLike(1) }
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.UI_InspirationComplete).setOnClickListener {
            val commentContent = findViewById<EditText>(R.id.UI_CommentContent)
            val msg = commentContent.text.toString()
            // Submitting needs non-blank text or a rating; for example, blank text with likeType 1
            // still goes through.
            if (StringUtils.isTrimEmpty(msg) && likeType == 0) {
                ToastUtils.showShort("请填写评价内容,或选择你们喜好")
                return@setOnClickListener
            }
            showProgress()
            // The "id" extra defaults to 0 when absent; here it is sent as a string, while
            // initData passes it as an Int.
            RetrofitManager.getInstance().apiService().addBoardComment(intent.getIntExtra("id", 0).toString(), likeType, msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onSuccess(model: ResponseBody) {
                        ToastUtils.showShort("评价成功")
                        initData()
                        finish()
                    }

                    // Hides the progress shown just before the request.
                    override fun onCompleted() {
                        hideProgress()
                    }
                })
        }
        val inspirationImage = findViewById<ImageView>(R.id.UI_InspirationImage)
        // Shows the caller's image at once; a successful initData replaces it with the server's
        // first photo.
        inspirationImage.load(intent.getStringExtra("image"))
    }

    // 0 未选择，1 喜欢，2 不喜欢
    private fun selectLike(like: Int) {
        // Any value other than 0, 1 or 2 leaves both buttons and likeType unchanged.
        when (like) {
            0 -> {
                findViewById<RelativeLayout>(R.id.UI_DisLike).isSelected = false
                findViewById<RelativeLayout>(R.id.UI_Like).isSelected = false
                likeType = 0
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.UI_DisLike).isSelected = false
                findViewById<RelativeLayout>(R.id.UI_Like).isSelected = true
                likeType = 1
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.UI_DisLike).isSelected = true
                findViewById<RelativeLayout>(R.id.UI_Like).isSelected = false
                likeType = 2
            }
        }
    }

    fun initData() {
        // detail
        showProgress()
        // Runs on create and again after a successful submit.
        RetrofitManager.getInstance().apiService().getBoardCommentDetail(intent.getIntExtra("id", 0))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<BoardCommentDetailBean>() {
                override fun onSuccess(model: BoardCommentDetailBean) {
                    // Views change only when the response reports success.
                    if (model.success) {
                        val inspirationImage = findViewById<ImageView>(R.id.UI_InspirationImage)
                        // Only the first photo of the result is shown.
                        inspirationImage.load(model.result.photos[0].photoLocalUrl)
                        selectLike(model.result.likeType)
                        // A blank saved comment leaves the field's current text in place.
                        if (!StringUtils.isTrimEmpty(model.result.content))
                            findViewById<EditText>(R.id.UI_CommentContent).setText(model.result.content)
                        // For example, a commentCount of 5 shows "5人评论".
                        findViewById<TextView>(R.id.UI_CommentCount).text = "${model.result.commentCount}人评论"
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }
}
