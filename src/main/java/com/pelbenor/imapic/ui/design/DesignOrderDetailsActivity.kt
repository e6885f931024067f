/*
 * Shows one design order, looked up by the order id passed in the intent, and lets the viewer
 * cancel it, start or finish the design, edit the design description, and collect, comment on or
 * share the linked case. onCreate reads the intent and wires the listeners that never change.
 * onStart fetches the order every time the screen becomes visible, and refreshUI repaints the
 * views and rebinds listeners that capture the freshly fetched DataBean. designUrl is built from
 * each fetch result and read when a web-view launch is clicked. setBottomBtn alone maps status 4
 * to the cancelled look; it runs after each fetch and after a successful cancel.
 */
package com.pelbenor.imapic.ui.design

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserRequsertTagHorizontalAdapter
import com.pelbenor.imapic.adapter.UserTagHorizontalAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DesignOrderDetailsBean
import com.pelbenor.imapic.config.RefreshDesignState
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.web.LandscapeWebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_design_order_details.*

import okhttp3.ResponseBody

/**
 * Detail screen for a design order, used both for invitations and for demand requests.
 */
class DesignOrderDetailsActivity : BaseActivity() {

    /**
     * 1 selects the invitation view, which shows the invitation title, the start button and the
     * design section; any other value gives the demand view.
     */
    private var pageType = 0
    /**
     * Keys the detail fetch and the cancel, start and finish requests.
     */
    private var orderId = ""

    /**
     * Owned by userTagHorizontalAdapter; refreshUI refills this same list in place and notifies
     * the adapter, so the list object must not be replaced.
     */
    private val tags = ArrayList<String>()
    private val userTagHorizontalAdapter = UserTagHorizontalAdapter(tags)

    /**
     * Backs the request-tag grid in the same way; refreshUI keeps at most 8 entries, which fill
     * two rows of the 4-column grid.
     */
    private var requsertTagDataList = ArrayList<String>()
    private var userRequsertTagHorizontalAdapter = UserRequsertTagHorizontalAdapter(requsertTagDataList, R.layout.item_details_requsert_tag)

    /**
     * Rebuilt on every successful fetch and read at click time, so the web-view launches open the
     * link from the latest fetch.
     */
    var designUrl = ""

    /**
     * Inflates the layout and wires the static parts once; the data load is left to onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_order_details)
        initView()
    }


    /**
     * initData runs before super.onStart, so the order is fetched again each time this screen
     * returns to view, for example after the web or comment screen closes.
     */
    override fun onStart() {
        initData()
        super.onStart()
    }

    //初始化界面
    private fun initView() {
        val intent = this.intent
        pageType = intent.getIntExtra("pageType", 0)
        // Every request on this screen uses this id.
        orderId = intent.getStringExtra("orderId")

        UI_BackBtn.setOnClickListener { finish() }
        UI_Title.text = if (pageType == 1) "邀请详情" else "需求详情"
        UI_UserTagRecyclerView.adapter = userTagHorizontalAdapter
        UI_UserTagRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        UI_RequsertTagRecyclerView.adapter = userRequsertTagHorizontalAdapter
        UI_RequsertTagRecyclerView.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)

        //取消订单
        UI_CancelOrder.setOnClickListener {
            // The cancel request is sent only when the dialog is confirmed. On success the bottom
            // buttons are set to status 4 locally, without a refetch, and a RefreshDesignState
            // event is posted on RxBus for any subscriber.
            AlertDialog.Builder(this)
                                .setTitle("确认取消订单")
                                .setCancelable(true)
                                .setPositiveButton("确认") { _, _ ->
                                    RetrofitManager.getInstance().apiService().cancelDesignOrder(orderId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : HttpObserver<ResponseBody>() {

                                                override fun onCompleted() {

                                                }

                                                override fun onSuccess(model: ResponseBody) {
                                                    setBottomBtn(4)
                                                    RxBus.get().post(RefreshDesignState())
                                                }
                                            })
                                }
                                .show()
        }

        //发送私信
        UI_SendMsg.setOnClickListener {
            ToastUtils.showLong("开发中")
        }

        //开始设计
        UI_StartOrder.visibility = if (pageType == 0) View.GONE else View.VISIBLE

    }


    /**
     * Loads the order on the io scheduler and delivers the result on the main thread. On success
     * it sets designUrl first and then hands the data to refreshUI.
     */
    private fun initData() {
        RetrofitManager.getInstance().apiService().getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<DesignOrderDetailsBean>() {

                    override fun onCompleted() {

                    }

                    override fun onSuccess(model: DesignOrderDetailsBean) {
                        // For example, Link "L?id=3" and OrderId 9 give "L?id=3&orderId=9".
                        designUrl = model.Data.Link + "&orderId=" + model.Data.OrderId
                        refreshUI(model.Data)
                    }

                })
    }


    /**
     * Runs after every fetch. It overwrites the views and replaces each click listener, so each
     * listener uses the latest DataBean, and the collect listener changes that same object.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUI(designOrderDetailsBean : DesignOrderDetailsBean.DataBean) {

        //刷新用户头像
        UI_UserAvatar.loadCircle(designOrderDetailsBean.UserFace)
        UI_UserName.text = designOrderDetailsBean.UserName ?: ""
        // Sex 2 selects the woman icon; every other value, 0 included, selects the man icon.
        UI_UserSex.setImageResource(if (designOrderDetailsBean.UserSex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
        UI_UserAge.text = designOrderDetailsBean.UserAge.toString()

        //粉丝
        val followerStr = SpannableString("粉丝 ${designOrderDetailsBean.Follower}")
        // The prefix is two characters and a space, so index 3 is where the number begins. For
        // Follower 128 the text has length 6, and the span [3, 6) colours "128". The same indices
        // work for the following and works lines below.
        followerStr.setSpan(ForegroundColorSpan(Color.parseColor("#F9DC52")), 3, followerStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        UI_UserFollower.text = followerStr
        //关注
        val followingStr = SpannableString("关注 ${designOrderDetailsBean.Following}")
        followingStr.setSpan(ForegroundColorSpan(Color.parseColor("#F9DC52")), 3, followingStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        UI_UserFollowing.text = followingStr
        //作品
        val worksNumStr = SpannableString("作品 ${designOrderDetailsBean.WorksNum}")
        worksNumStr.setSpan(ForegroundColorSpan(Color.parseColor("#F9DC52")), 3, worksNumStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        UI_UserWorksNum.text = worksNumStr

        //刷新用户标签
        if (designOrderDetailsBean.UserTags != null && designOrderDetailsBean.UserTags.isNotEmpty()){
            tags.clear()
            tags.addAll(designOrderDetailsBean.UserTags.split(",").filter{ it.isNotEmpty() }.take(4))
            userTagHorizontalAdapter.notifyDataSetChanged()
        }
        // No null check here, unlike UserTags. Up to 8 tags are kept.
        if (designOrderDetailsBean.Requsert_tag.isNotEmpty()){
            requsertTagDataList.clear()
            requsertTagDataList.addAll(designOrderDetailsBean.Requsert_tag.split(",").filter{ it.isNotEmpty() }.take(8))
            userRequsertTagHorizontalAdapter.notifyDataSetChanged()
        }

        //设计师信息
        if (designOrderDetailsBean.LoveCaseId > 0){
            UI_DesignerAvatar.loadCircle(designOrderDetailsBean.DesignerFace)
            UI_DesignerName.text = designOrderDetailsBean.DesignerName
            UI_DesignerSex.setImageResource(if (designOrderDetailsBean.DesignerSex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
            UI_DesignerAge.text = designOrderDetailsBean.DesignerAge.toString()

            UI_CreateTime.text = designOrderDetailsBean.CreateTime
            UI_LovedCaseImage.load(designOrderDetailsBean.LovedCaseImage)
            UI_LovedCaseDescription.text =  designOrderDetailsBean.DesignDescription
            UI_CollectionCount.text = designOrderDetailsBean.CollectionCount.toString()
            UI_CommentCount.text = designOrderDetailsBean.CommentCount.toString()
            UI_ShareCount.text = designOrderDetailsBean.ShareCount.toString()
            // IsCollection 0 means not collected and shows the uncollected icon; any other value
            // shows the collected icon.
            UI_CollectionIcon.load(if (designOrderDetailsBean.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)

            //评论
            UI_CommentIcon.setOnClickListener {
                val intent = Intent()
                intent.setClass(this, CaseCommentActivity::class.java)
                intent.putExtra("caseId", designOrderDetailsBean.LoveCaseId)
                ActivityUtils.startActivity(intent)
            }

            //收藏
            UI_CollectionIcon.setOnClickListener {
                // Branches on the DataBean's current flag, which the success handlers flip. Each
                // tap therefore does the opposite of the last confirmed one. The count moves by
                // one locally, without a refetch. The second argument is 2 in both calls.
                if (designOrderDetailsBean.IsCollection == 0) {
                    RetrofitManager.getInstance().apiService().collectcase(designOrderDetailsBean.LoveCaseId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {

                            }

                            override fun onSuccess(model: ResponseBody) {
                                designOrderDetailsBean.IsCollection = 1
                                designOrderDetailsBean.CollectionCount++
                                UI_CollectionCount.text = designOrderDetailsBean.CollectionCount.toString()
                                UI_CollectionIcon.load(if (designOrderDetailsBean.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            }
                        })
                }else {
                    RetrofitManager.getInstance().apiService().calcelcollectcase(designOrderDetailsBean.LoveCaseId, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {

                            }

                            override fun onSuccess(model: ResponseBody) {
                                designOrderDetailsBean.IsCollection = 0
                                designOrderDetailsBean.CollectionCount--
                                UI_CollectionCount.text = designOrderDetailsBean.CollectionCount.toString()
                                UI_CollectionIcon.load(if (designOrderDetailsBean.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                            }
                        })
                }
            }

            //分享
            UI_ShareIcon.setOnClickListener {
                // Shares the loved case with page type 2 and its case id. showAllowingStateLoss
                // lets the dialog show even after state has been saved.
                ShareDiaLog.createBuilder(this)
                        .setPageType(2)
                        .setPageTypeID(designOrderDetailsBean.LoveCaseId)
                        .setUrl(designOrderDetailsBean.ShareLink)
                        .setTitle("我的设计")
                        .setContext("得见 - 家居场景化智能导购")
                        .showAllowingStateLoss()
            }

        }else{
            UI_DesignCaseTitle.visibility = View.GONE
            UI_DesignCardView.visibility = View.GONE
        }

        //如果有创建设计的话
        if (designOrderDetailsBean.DesignCaseId > 0){
            //显示设计图
            UI_DesignDescription.text = designOrderDetailsBean.DesignDescription
            UI_DesignCaseImage.load(designOrderDetailsBean.DesignImg)
        }


        // The design section appears only in the invitation view and only once a design case
        // exists.
        UI_DesignTextView.visibility = if (pageType == 1 && designOrderDetailsBean.DesignCaseId > 0) View.VISIBLE else View.GONE
        UI_DesignConstraintLayout.visibility = if (pageType == 1 && designOrderDetailsBean.DesignCaseId > 0) View.VISIBLE else View.GONE
        // Reads designUrl when clicked, so it opens the link from the latest fetch.
        UI_DesignCaseId.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, LandscapeWebActivity::class.java)
            intent.putExtra("url", designUrl)
            ActivityUtils.startActivity(intent)
        }
        UI_DesignDescriptionEdit.setOnClickListener {

            // The typed text is trimmed. Blank input gets a toast and no request. On success the
            // trimmed text is shown directly, without a refetch.
            val inputServer = EditText(this)
            AlertDialog.Builder(this).setTitle("设计描述")
                    .setView(inputServer)
                    .setPositiveButton("确定") { _, _ ->
                        val inputName = inputServer.text.toString()
                        if (inputName.trim().isNotEmpty()) {
                            RetrofitManager.getInstance().apiService().UpdateCaseDescription(inputServer.text.toString().trim(), designOrderDetailsBean.DesignCaseId.toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {

                                        override fun onCompleted() {
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            UI_DesignDescription.text = inputServer.text.toString().trim()
                                        }

                                    })
                        }else{
                            ToastUtils.showLong("描述不能为空")
                        }
                    }.show()

        }


        // The server status drives the cancel and start buttons; 4 disables both.
        setBottomBtn(designOrderDetailsBean.Status)

        // An existing design case turns the button into "finish design"; otherwise it reads "start
        // design".
        UI_StartOrder.text = if (designOrderDetailsBean.DesignCaseId > 0) "完成设计" else "开始设计"

        UI_StartOrder.setOnClickListener {

            // Finishing calls designDone, then opens WorkDetailsActivity for the design case and
            // closes this screen. Starting calls startDesign and opens designUrl while this screen
            // stays open; when it returns to view, onStart refetches, so DesignCaseId and the
            // label update.
            if (designOrderDetailsBean.DesignCaseId > 0){
                RetrofitManager.getInstance().apiService().designDone(orderId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {

                            override fun onCompleted() {

                            }

                            override fun onSuccess(model: ResponseBody) {

                                val intent = Intent()
                                intent.setClass(this@DesignOrderDetailsActivity, WorkDetailsActivity::class.java)
                                intent.putExtra("caseId", designOrderDetailsBean.DesignCaseId)
                                ActivityUtils.startActivity(intent)

                                this@DesignOrderDetailsActivity.finish()
                            }

                        })
            }else {
                RetrofitManager.getInstance().apiService().startDesign(orderId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {

                            override fun onCompleted() {

                            }

                            override fun onSuccess(model: ResponseBody) {

                                val intent = Intent()
                                intent.setClass(this@DesignOrderDetailsActivity, LandscapeWebActivity::class.java)
                                intent.putExtra("url", designUrl)
                                ActivityUtils.startActivity(intent)

                            }

                        })
            }

        }
    }

    //刷新底部状态
    fun setBottomBtn(status : Int){
        // Status 4 shows "已取消" and disables both buttons. Any other status restores "取消" and
        // enables them, so a later refresh can re-enable the buttons.
        UI_CancelOrder.text = if (status == 4) "已取消" else "取消"
        UI_CancelOrder.isEnabled = status != 4
        UI_StartOrder.isEnabled = status != 4
    }
}
