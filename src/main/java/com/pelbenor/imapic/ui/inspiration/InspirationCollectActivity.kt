/*
 * Shows a vertical list of the boards a photo has been saved to, for the photo id passed in the
 * launching intent. onCreate inflates the layout, then initView reads the id and wires the back
 * button, adapter and RecyclerView, and only then initData requests page 1 of saved boards. That
 * order matters because the request uses photoId and the success handler notifies
 * boardSaveAdapter. Results replace the contents of saveDataList, which the adapter shares by
 * reference, and tapping a row's board or avatar opens the matching preview or user screen.
 */
package com.pelbenor.imapic.ui.inspiration

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoardSaveAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardsSaveBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.board.BoardPreviewActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InspirationCollectActivity : BaseActivity() {

    /**
     * Stays -1 when the intent carries no "photoId"; the value is sent to the request unchanged.
     */
    var photoId = -1
    /**
     * The same list instance is handed to BoardSaveAdapter, so it is changed in place and never
     * reassigned.
     */
    private val saveDataList = ArrayList<BoardsSaveBean.ResultBean>()
    private lateinit var boardSaveAdapter: BoardSaveAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_inspiration_collect)
        this.initView()
        this.initData()
    }

    private fun initView() {
        this.photoId = this.intent.getIntExtra("photoId", -1)

        this.findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            this.finish()
        }

        this.boardSaveAdapter = BoardSaveAdapter(this, saveDataList)
        // position indexes saveDataList directly, which works because the adapter renders that
        // same list.
        this.boardSaveAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.UI_Boards -> {
                    val intent: Intent = Intent()
                    intent.putExtra("id", this.saveDataList[position].id)
                    intent.setClass(this, BoardPreviewActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_Avatar -> {
                    val intent: Intent = Intent()
                    intent.putExtra("userId", this.saveDataList[position].userId)
                    intent.setClass(this, UserDetailsActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        this.findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            this.layoutManager = LinearLayoutManager(this@InspirationCollectActivity, LinearLayout.VERTICAL, false)
            this.adapter = this@InspirationCollectActivity.boardSaveAdapter
        }
    }

    private fun initData() {
        RetrofitManager.getInstance().apiService().getSavedBoards(this.photoId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<BoardsSaveBean>() {
                    override fun onCompleted() {
                        this@InspirationCollectActivity.hideProgress()
                    }

                    override fun onSuccess(model: BoardsSaveBean) {
                        // A null result leaves the list and its previous contents untouched;
                        // otherwise the contents are replaced wholesale, not appended, and the
                        // whole list is redrawn.
                        model.result?.let {
                            this@InspirationCollectActivity.saveDataList.clear()
                            this@InspirationCollectActivity.saveDataList.addAll(it)
                            this@InspirationCollectActivity.boardSaveAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }
}
