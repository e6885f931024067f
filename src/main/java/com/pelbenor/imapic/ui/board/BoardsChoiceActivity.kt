/*
 * Shows a photo passed in by the intent and lists the user's boards so the photo can be saved into
 * one of them. initView reads the intent extras, wires the buttons and builds the adapter over the
 * shared data list. initData runs on every onStart, fetches the boards again and replaces that
 * list's contents in place. Tapping a row sends the photo id and that row's board id, then shows a
 * toast and closes once the call succeeds.
 */
package com.pelbenor.imapic.ui.board

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoardAddAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.bean.PictureBoardBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.fondesa.recyclerviewdivider.RecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_boards_edit.*

import okhttp3.ResponseBody

/**
 *  图集添加界面
 */
class BoardsChoiceActivity : BaseActivity() {
    /**
     * 我的图集的数据
     */
    val data = ArrayList<BoardDetailsBean.ResultBean>()

    /**
     * 图集列表的Adapter
     */
    lateinit var boardAddAdapter: BoardAddAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView must run after setContentView, because the synthetic view fields only resolve
        // once the layout is inflated.
        setContentView(R.layout.activity_boards_edit)

        initView()
    }

    override fun onStart() {
        super.onStart()

        // The reload sits in onStart rather than onCreate, so the list is fetched again each time
        // the screen becomes visible, for example after coming back from BoardNewActivity.
        initData()
    }


    private fun initView() {
        UI_PhotoImage.load(intent.getStringExtra("photoUrl"))
        UI_PhotoName.text = intent.getStringExtra("Name")
        // When the extra is missing this is 0, and that 0 is what savePhoto receives.
        val photoId = intent.getIntExtra("photoId", 0)
        val photoUrl = intent.getStringExtra("photoUrl")

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_BoardsAdd.setOnClickListener {
            ActivityUtils.startActivity(
                Intent().apply {
                    setClass(this@BoardsChoiceActivity, BoardNewActivity::class.java)
                    putExtra("photoId", photoId)
                    putExtra("photoUrl", photoUrl)
                }
            )
        }

        // The adapter is given the same data object that initData later clears and refills, so the
        // field must never be reassigned.
        boardAddAdapter = BoardAddAdapter(this, data)

        // position indexes into data, so it matches only while the list has not been refilled
        // since the row was drawn.
        boardAddAdapter.setOnItemClickListener { adapter, view, position ->
            // 不检查重复，同一图片可多次添加到同一图集
            RetrofitManager.getInstance().apiService()
                .savePhoto(photoId, data[position].id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onComplete() {
                    }

                    override fun onNext(t: ResponseBody) {
                        ToastUtils.showLong("添加成功")
                        // The screen closes after the first successful save.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.i(e.message)
                    }
                })
        }

        // 使用item divider库
        RecyclerViewDivider.with(this)
            .color(Color.GRAY)
            .size(SizeUtils.dp2px(1f))
            .build()
            .addTo(UI_MyBoardsRecyclerView)

        UI_MyBoardsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_MyBoardsRecyclerView.adapter = boardAddAdapter
    }

    /**
     * 实例化数据
     */
    private fun initData() {
        // The network call runs on the io scheduler, but results arrive on the main thread, so
        // data and the adapter are only touched there.
        RetrofitManager.getInstance().apiService()
                .getMyCollectPicture(1, SPUtils.getInstance().getString("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<PictureBoardBean>() {
                    override fun onComplete() {}

                    override fun onNext(pictureBoardBean: PictureBoardBean) {
                        // Clearing first keeps repeated onStart calls from piling duplicate boards
                        // onto the list.
                        data.clear()
                        data.addAll(pictureBoardBean.result)
                        boardAddAdapter.notifyDataSetChanged()
                    }

                    // Load errors are shown to the user, and the list keeps whatever it showed before.
                    override fun onError(e: Throwable) {
                        LogUtils.i(e.message)
                        ToastUtils.showLong("图集加载失败")
                    }
                })
    }



}
