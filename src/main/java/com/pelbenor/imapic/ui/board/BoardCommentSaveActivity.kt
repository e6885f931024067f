/*
 * Shows two tabbed lists for one photo, its comments and the boards that saved it, and lets the
 * user follow or unfollow from either list. onCreate runs initView and then initData, in that
 * order. initView reads photoId and pageType from the launching intent, builds one RecyclerView
 * per tab, and links the ViewPager to a MagicIndicator tab strip. initData then fetches page 1 of
 * both lists in parallel on the io scheduler and fills the shared lists on the main thread. Follow
 * toggles change the row's flag only after the server replies, then redraw that list.
 */
package com.pelbenor.imapic.ui.board

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoardAboutAdapter
import com.pelbenor.imapic.adapter.BoardCommentAdapter
import com.pelbenor.imapic.adapter.BoardSaveAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardsCommentBean
import com.pelbenor.imapic.bean.BoardsSaveBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_board_about.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import okhttp3.ResponseBody

class BoardCommentSaveActivity : BaseActivity() {

    /**
     * Assigned in initView; the network callbacks call notifyDataSetChanged on these, so initView
     * must finish before any request is started.
     */
    private lateinit var boardAboutAdapter: BoardAboutAdapter
    private lateinit var boardCommentAdapter: BoardCommentAdapter
    private lateinit var boardSaveAdapter: BoardSaveAdapter

    /**
     * Stays -1 when the intent has no "photoId" extra, and -1 is then sent to both list requests.
     */
    var photoId = -1
    /**
     * Page order is fixed: index 0 is the comment list and index 1 is the saved-board list,
     * matching titleList and the "pageType" extra.
     */
    private val pageList = ArrayList<RecyclerView>()
    /**
     * Tab labels for the comment and save pages, in the same order as pageList; getCount uses this
     * size, so both lists must stay the same length.
     */
    val titleList = arrayListOf("评论", "保存")

    /**
     * The adapters get these lists by reference, so responses clear and refill them in place
     * rather than replacing them.
     */
    private val commentDataList = ArrayList<BoardsCommentBean.ResultBean>()
    private val saveDataList = ArrayList<BoardsSaveBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_board_about)

        initView()
        initData()

    }


    private fun initView() {

        // Read before initData runs, because both requests use photoId.
        photoId = intent.getIntExtra("photoId", -1)

        UI_BackBtn.setOnClickListener {
            finish()
        }

        val commentRecyclerView = RecyclerView(this)
        commentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false )
        boardCommentAdapter = BoardCommentAdapter(this, commentDataList)
        // Position indexes commentDataList directly, which works only because the adapter shows
        // that same list unfiltered.
        boardCommentAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_AddFollowing -> {
                    upDateCommentFollowing(commentDataList[position])
                }
                R.id.UI_Avatar -> {
                    // Opens the commenter's profile, keyed by the row's userId.
                    val intent = Intent().apply {
                        putExtra("userId", commentDataList[position].userId)
                        setClass(this@BoardCommentSaveActivity, UserDetailsActivity::class.java)
                    }
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        commentRecyclerView.adapter = boardCommentAdapter

        val saveRecyclerView = RecyclerView(this)
        saveRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false )
        boardSaveAdapter = BoardSaveAdapter(this, saveDataList)
        boardSaveAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_AddFollowing -> {
                    // Here the follow button targets the board, not its owner; see
                    // upDateSaveFollowing.
                    upDateSaveFollowing(saveDataList[position])
                }
                R.id.UI_Avatar -> {
                    val intent = Intent().apply {
                        putExtra("userId", saveDataList[position].userId)
                        setClass(this@BoardCommentSaveActivity, UserDetailsActivity::class.java)
                    }
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_Boards -> {
                    val intent = Intent().apply {
                        // Passes the board's own id, the same id the follow toggle uses.
                        putExtra("id", saveDataList[position].id)
                        setClass(this@BoardCommentSaveActivity, BoardPreviewActivity::class.java)
                    }
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        saveRecyclerView.adapter = boardSaveAdapter

        pageList.add(commentRecyclerView)
        pageList.add(saveRecyclerView)
        boardAboutAdapter = BoardAboutAdapter(this, pageList)
        UI_ViewPager.adapter = boardAboutAdapter

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = titleList[index]
                // Normal and selected colors are the same, so the title never changes color and
                // the yellow indicator line is the only sign of the selected tab.
                simplePagerTitleView.normalColor = Color.parseColor("#ff000000")
                simplePagerTitleView.selectedColor = Color.parseColor("#ff000000")
                // Tapping a title jumps the pager to that page; ViewPagerHelper.bind below covers
                // the reverse direction, swipes moving the indicator.
                simplePagerTitleView.setOnClickListener {
                    UI_ViewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getCount(): Int = titleList.size

            override fun getIndicator(context: Context?): IPagerIndicator {
                // Uses the activity as context, not the context argument passed in.
                val linePagerIndicator = LinePagerIndicator(this@BoardCommentSaveActivity)
                linePagerIndicator.setColors(Color.parseColor("#f7e61c"))
                return linePagerIndicator
            }

        }

        UI_MagicIndicator.navigator = commonNavigator

        ViewPagerHelper.bind(UI_MagicIndicator, UI_ViewPager)

        // Picks the starting tab, 0 for comments (also the default when the extra is missing) and
        // 1 for saved boards.
        UI_ViewPager.currentItem = intent.getIntExtra("pageType", 0)

    }


    private fun initData() {

        // Requests only page 1; the comment and save requests run at the same time and may finish
        // in either order, since each fills its own list.
        RetrofitManager.instance
            .apiService()
            .getPhotoComments(photoId, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<BoardsCommentBean>() {
                override fun onComplete() {
                }

                override fun onNext(responseBody: BoardsCommentBean) {

                    val getList = responseBody.result

                    // A null result leaves the current comment rows as they are.
                    getList?.let {
                        commentDataList.clear()
                        commentDataList.addAll(it)
                        boardCommentAdapter.notifyDataSetChanged()
                    }

                }

                override fun onError(e: Throwable) {

                }

            })

        RetrofitManager.instance
            .apiService()
            .getSavedBoards(photoId, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<BoardsSaveBean>() {
                override fun onComplete() {
                }

                override fun onNext(responseBody: BoardsSaveBean) {

                    val getList = responseBody.result

                    // Replaces the whole saved-board list with the returned page.
                    saveDataList.clear()
                    saveDataList.addAll(getList)
                    boardSaveAdapter.notifyDataSetChanged()

                }

                override fun onError(e: Throwable) {

                }

            })

    }


    /**
     * isFollowing is an Int where 1 means already following and calls cancel; any other value,
     * such as 0, calls add. For example, a row with isFollowing 1 sends cancelUserFollowing with
     * its userId and becomes 0 only once onNext arrives.
     */
    private fun upDateCommentFollowing(bean: BoardsCommentBean.ResultBean) {

        if (bean.isFollowing == 1) {
            RetrofitManager.instance
                .apiService()
                .cancelUserFollowing(bean.userId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onComplete() {
                    }

                    override fun onNext(responseBody: ResponseBody) {

                        // bean is the same object held in commentDataList, so changing it here
                        // plus a full notify redraws the row; on error the flag stays unchanged.
                        bean.isFollowing = 0
                        boardCommentAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        } else {
            RetrofitManager.instance
                .apiService()
                .addUserFollowing(bean.userId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onComplete() {
                    }

                    override fun onNext(responseBody: ResponseBody) {

                        // Another comment row by the same user keeps its old flag, because only
                        // this bean is updated.
                        bean.isFollowing = 1
                        boardCommentAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        }
    }


    /**
     * Same request-then-flip pattern as upDateCommentFollowing, but the flag is a Boolean isFollow
     * and the request sends the board id, so it follows or unfollows the board.
     */
    private fun upDateSaveFollowing(bean: BoardsSaveBean.ResultBean) {

        if (bean.isFollow) {
            RetrofitManager.instance
                .apiService()
                .cancelFollowBoard(
                    bean.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onComplete() {
                    }

                    override fun onNext(responseBody: ResponseBody) {

                        // Set only after the cancel request succeeds, so repeated taps before a
                        // reply send the same cancel request again.
                        bean.isFollow = false
                        boardSaveAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        } else {
            RetrofitManager.instance
                .apiService()
                .addFollowBoard(
                    bean.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onComplete() {
                    }

                    override fun onNext(responseBody: ResponseBody) {

                        // The saved-board row that was tapped now shows as followed once the add
                        // request has returned.
                        bean.isFollow = true
                        boardSaveAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: Throwable) {

                    }

                })
        }

    }


}
