/*
 * Shows one board: a header with its name and photo count, the owner's avatar, and a two-column
 * grid of its photos. onCreate builds the views and the adapter once, and onStart fetches the
 * board detail each time the screen becomes visible, so returning from editing shows fresh data.
 * The fetched BoardDetailsBean is the shared state read by the avatar, share and multi-action
 * buttons, and each of them does nothing until the first response has arrived. Board delete or
 * update events on RxBus close the screen; those subscriptions and the fetch are held in
 * compositeDisposable.
 */
package com.pelbenor.imapic.ui.board

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.config.DeleteBoradEvent
import com.pelbenor.imapic.config.SHARE_BOARD_HTML
import com.pelbenor.imapic.config.UpdateBoradEvent
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class BoardPreviewActivity : BaseActivity() {
    /**
     * Set only in onNext of the detail fetch; readers check isInitialized first because taps can
     * come before the first response.
     */
    lateinit var boardDetailsBean: BoardDetailsBean
    /**
     * Backing list for the photo grid, emptied and refilled on each fetch.
     */
    val dataList = ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean>()
    lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter
    /**
     * Header row that the adapter shows above the photos; its TextViews are filled on each fetch.
     */
    lateinit var headView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_preview)
        // initView must run first because it sets headView and the adapter that initData's
        // callback writes to; onStart only comes after onCreate.
        initView()
        initEvent()
    }

    private fun initEvent() {
        // The consumer ignores the event's contents, so any board delete or update event closes
        // this screen.
        compositeDisposable.add(RxBus.get().register(DeleteBoradEvent::class.java, Consumer {
            finish()
        }))
        compositeDisposable.add(RxBus.get().register(UpdateBoradEvent::class.java, Consumer {
            finish()
        }))
    }

    override fun onStart() {
        super.onStart()
        initData()
    }

    private fun initData() {
        // Falls back to -1 when the extra is missing, and that -1 is still sent to getBoardDetail.
        val id = intent.getIntExtra("id", -1)
        compositeDisposable.add(RetrofitManager.getInstance().apiService().getBoardDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BoardDetailsBean>() {
                    override fun onComplete() {
                    }

                    override fun onNext(t: BoardDetailsBean) {
                        boardDetailsBean = t
                        t.result?.let {
                            findViewById<ImageView>(R.id.UI_Avatar).loadCircle(it.faceImage)
                            headView.findViewById<TextView>(R.id.UI_BoardName).text = it.boardName
                            headView.findViewById<TextView>(R.id.UI_BoardCount).text = "${it.photoCount}张"
                            // Example: a stored userId "42" and a board userId of 42 give "42" ==
                            // "42", so the owner sees the edit icon; the click handler on
                            // UI_BoardMulti uses the same test to choose its action.
                            if (SPUtils.getInstance().getString("userId") == it.userId.toString()) {
                                findViewById<ImageView>(R.id.UI_BoardMulti).load(R.drawable.address_edit_icon)
                            } else {
                                findViewById<ImageView>(R.id.UI_BoardMulti).load(R.drawable.dj_faxq_msg)
                            }
                            // Clearing before addAll makes repeated onStart calls replace the
                            // photos instead of appending duplicates.
                            dataList.clear()
                            dataList.addAll(it.photos)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                        }
                    }

                    // Errors are ignored, so whatever was shown before stays on screen.
                    override fun onError(e: Throwable) {
                    }
                }))
    }

    private fun initView() {
        val back: ImageView = findViewById(R.id.UI_BackBtn)
        back.setOnClickListener { finish() }

        // Passing the RecyclerView's parent gives the header layout params for that container;
        // attachToRoot false leaves the actual adding to addHeaderView below.
        headView = layoutInflater.inflate(R.layout.item_board_preview_head, findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup, false)

        findViewById<ImageView>(R.id.UI_BoardMulti).setOnClickListener {
            if (!::boardDetailsBean.isInitialized) return@setOnClickListener
            boardDetailsBean.result?.let {
                // The board owner edits it; anyone else opens its comments
                if (SPUtils.getInstance().getString("userId") == it.userId.toString()) {
                    val intent = Intent()
                    intent.putExtra("data", it)
                    intent.setClass(this@BoardPreviewActivity, BoardEditActivity::class.java)
                    ActivityUtils.startActivity(intent)
                } else {
                    val intent = Intent()
                    intent.putExtra("id", it.id)
                    // Only the first board photo's URL is passed as a preview image, and only when
                    // the list is not empty.
                    if (it.boardPhotos != null && it.boardPhotos.size > 0) {
                        intent.putExtra("image", it.boardPhotos[0].photoLocalUrl)
                    }
                    intent.setClass(this@BoardPreviewActivity, BoardCommentActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        findViewById<ImageView>(R.id.UI_Avatar).setOnClickListener {
            if (!::boardDetailsBean.isInitialized) return@setOnClickListener
            boardDetailsBean.result?.let {
                val intent = Intent()
                intent.putExtra("userId", it.userId)
                intent.setClass(this@BoardPreviewActivity, UserDetailsActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.UI_BoardShare).setOnClickListener {
            if (!::boardDetailsBean.isInitialized) return@setOnClickListener
            boardDetailsBean.result?.let {
                // Example: id 7 and userType 2 give "$SHARE_BOARD_HTML?id=7&type=2"; a null
                // description becomes an empty string.
                ShareDiaLog.createBuilder(this).setUrl("$SHARE_BOARD_HTML?id=${it.id}&type=${it.userType}").setTitle(it.boardName).setContext(it.description
                        ?: "").showAllowingStateLoss()
            }
        }

        inspirationPhotoAdapter = InspirationPhotoAdapter(this, dataList, false, false)
        // The adapter shows this layout when dataList has no items.
        inspirationPhotoAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)
        inspirationPhotoAdapter.addHeaderView(headView)
        inspirationPhotoAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val intent = Intent()
                // The clicked photo's id is passed as photoId to InspirationActivity.
                intent.putExtra("photoId", (inspirationPhotoAdapter.dataList[position] as InspirationDetailBean.ResultBean.BoardPhotosBean).id)
                intent.setClass(this@BoardPreviewActivity, InspirationActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
        // Two spans with orientation 1, the vertical constant, give a two-column grid that scrolls
        // downward.
        findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager = StaggeredGridLayoutManager(2, 1)
        findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter = inspirationPhotoAdapter
    }
}
