/*
 * Shows one layout plan passed in through the intent, lets its owner edit the name and description
 * or publish it, and lists related plans in a two-column grid. onCreate runs initView, which wires
 * the listeners and builds the adapter over moreDatalist, then initData, which reads the "plan"
 * extra and starts three requests keyed by plan.caseId. The listeners read plan, which initData
 * assigns in the same onCreate call, before any click can arrive. UI_Next does two jobs depending
 * on its label, and setPageState switches that label between browse mode (0) and edit mode (1).
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.LayoutPlanMoreAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.LayoutPlanBean
import com.pelbenor.imapic.bean.MyCaseBean
import com.pelbenor.imapic.bean.MyHouseType
import com.pelbenor.imapic.config.Case3dReleaseSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.design.LayoutPlanActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.utils.checkLogin

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_layout_plan.*

import okhttp3.ResponseBody

class MyLayoutPlanActivity : BaseActivity() {

    /**
     * Assigned in initData from the "plan" extra and read by every request and button handler.
     */
    lateinit var plan: HouseTypeDetailBean.ResultBean.CaseListInfosBean
    lateinit var layoutPlanMoreAdapter: LayoutPlanMoreAdapter
    /**
     * Shared with the adapter: the related-plans response clears and refills this same list, and
     * item clicks index into it, so it must stay one instance.
     */
    var moreDatalist: ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_layout_plan)
        initView()
        initData()
    }


    private fun initView() {

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_Next.setOnClickListener {
            // The label chooses the action: "完成" is set only by setPageState(1), so edit mode
            // saves the edits and any other label publishes.
            if (UI_Next.text.toString() == "完成") {
                val description = UI_LayoutDescription.text.toString()
                val planname = UI_PlanName.text.toString()
                // isTrimEmpty treats whitespace-only text as empty, so both fields need visible
                // text before the update request is sent.
                if (StringUtils.isTrimEmpty(description) || StringUtils.isTrimEmpty(planname)) {
                    ToastUtils.showShort("方案名称和描述不能为空")
                    return@setOnClickListener
                }
                showProgress()
                //修改
                RetrofitManager.getInstance().apiService().updateMycaseCase3d(plan.caseId, planname, description)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // A successful update returns the page to browse mode, which relabels
                            // the button to publish and locks both fields.
                            setPageState(0)
                            ToastUtils.showShort("修改成功")
                        }
                    })
            } else {
                showProgress()
                // 发布
                RetrofitManager.getInstance().apiService().releaseCase3d(plan.caseId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<MyCaseBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: MyCaseBean) {
                            // Only Code 200 counts as published; that case posts
                            // Case3dReleaseSuccessEvent on RxBus for any subscriber and closes the
                            // screen.
                            if (model.Code == 200) {
                                ToastUtils.showLong("发布成功")
                                RxBus.get().post(Case3dReleaseSuccessEvent())
                                finish()
                            } else {
                                ToastUtils.showLong("发布失败")
                            }
                        }
                    })


            }
        }

        UI_EditPlan.setOnClickListener {
            setPageState(1)
        }

        // Hands scrolling to the inner list once UI_MoreTitle's top on screen reaches the status
        // bar height plus 48dp. For example, with a 72px status bar at density 3 the threshold is
        // 72 + 144 = 216px: a title at y=300 keeps the outer view scrolling, and at y=200 the list
        // scrolls itself.
        UI_NestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val location = IntArray(2)
            UI_MoreTitle.getLocationOnScreen(location)

            UI_MoreRecyclerView.isNestedScrollingEnabled = (location[1] <= SizeUtils.dp2px(48f) + BarUtils.getStatusBarHeight())
        })

        // Starts disabled so that the outer scroll view moves first until the title reaches the
        // threshold.
        UI_MoreRecyclerView.isNestedScrollingEnabled = false
        //调整高度
        val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
        // For example, at density 3 with a 1920px screen and a 72px status bar: 1920 - 144 - 123 -
        // 72 = 1581px.
        layoutParams.height =
            ScreenUtils.getScreenHeight() - SizeUtils.dp2px(48f) - SizeUtils.dp2px(41f) - BarUtils.getStatusBarHeight()
        UI_MoreRecyclerView.layoutParams = layoutParams
        //初始化
        layoutPlanMoreAdapter = LayoutPlanMoreAdapter(this@MyLayoutPlanActivity, moreDatalist)
        // The empty layout is attached to the list's parent and appears while moreDatalist has no
        // items.
        layoutPlanMoreAdapter.setEmptyView(R.layout.empty_layout, UI_MoreRecyclerView.parent as ViewGroup)
        layoutPlanMoreAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val intent = Intent()
                // The tapped related plan is passed under the same "plan" key that this screen
                // reads.
                intent.putExtra("plan", moreDatalist[position])
                intent.setClass(this@MyLayoutPlanActivity, LayoutPlanActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        // Two vertical columns whose items may differ in height.
        UI_MoreRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_MoreRecyclerView.adapter = layoutPlanMoreAdapter

    }

    private fun initData() {
        plan = intent.getParcelableExtra("plan")

        //1 显示发布与编辑
        if (intent.getIntExtra("Release", 0) == 1) {
            UI_Next.visibility = View.VISIBLE
            UI_EditPlan.visibility = View.VISIBLE
        } else {
            UI_Next.visibility = View.GONE
            UI_EditPlan.visibility = View.GONE
        }



        // The 3D entry exists only when andriodCaseUrl has non-blank text.
        if (StringUtils.isTrimEmpty(plan.andriodCaseUrl)) {
            UI_Plan3D.visibility = View.GONE
        } else {
            UI_Plan3D.visibility = View.VISIBLE
            UI_Plan3D.setOnClickListener {
                // A user who is not logged in is sent to the login screen, and the 3D page is not
                // opened.
                if (!checkLogin()) {
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                    return@setOnClickListener
                }
                if (StringUtils.isTrimEmpty(plan.andriodCaseUrl)) return@setOnClickListener
                val intent = Intent()
                intent.putExtra("url", plan.andriodCaseUrl)
                intent.setClass(this@MyLayoutPlanActivity, LandscapeWebActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        RetrofitManager.getInstance().apiService().getMoreHouse(plan.caseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<LayoutPlanBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: LayoutPlanBean) {
                    // When success is false, the list and its height are left as they were.
                    if (model.success) {
                        moreDatalist.clear()
                        moreDatalist.addAll(model.result)
                        // With more than 10 results the list gets a fixed height 50dp shorter than
                        // initView's (98dp instead of 48dp), e.g. 1920 - 294 - 123 - 72 = 1431px
                        // at density 3; with 10 or fewer it wraps its items.
                        if (moreDatalist.size > 10) {
                            val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
                            layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(98f) - SizeUtils.dp2px(41f) - BarUtils.getStatusBarHeight()
                            UI_MoreRecyclerView.layoutParams = layoutParams
                        } else {
                            val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
                            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                            UI_MoreRecyclerView.layoutParams = layoutParams
                        }

                        // The list was replaced in place, so the adapter must be told to rebind
                        // everything.
                        layoutPlanMoreAdapter.notifyDataSetChanged()
                    }
                }
            })

        RetrofitManager.getInstance().apiService().myDetailCase3d(plan.caseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<MyHouseType>() {
                override fun onCompleted() {
                }

                override fun onSuccess(model: MyHouseType) {
                    // Only Code 200 loads the house layout image; any other code leaves it unset.
                    if (model.Code == 200) {
                        UI_HouseLayoutImage.load(model.Data.detail.HouseTypeImage)
                    }
                }
            })

        // These fields come straight from the intent bean and are filled without waiting for the
        // requests.
        UI_PlanImage.load(plan.image)
        UI_AuthorAvatar.loadCircle(plan.avatar)
        UI_AuthorName.text = plan.nickname
        UI_AuthorDate.text = plan.createDate
        // setText is used because the name and description are EditTexts that become editable in
        // edit mode.
        UI_PlanName.setText(plan.caseName)
        UI_HouseTitle.text = "小区: ${plan.communityName}"
        UI_HouseTypeName.text = "户型: ${plan.houseInfo}"
        UI_HouseTypeSize.text = "面积: ${plan.buildArea}"
        UI_LayoutDescription.setText(plan.description)

    }

    /**
     * 0默认浏览模式
     * 1编辑模式
     */
    fun setPageState(index: Int) {
        // The height is changed on the description's own params object in both branches; an index
        // other than 0 or 1 changes nothing.
        val layoutParams = UI_LayoutDescription.layoutParams
        when (index) {
            // Browse mode: the button reads publish, the fields are locked and transparent, and
            // the description wraps its text with no padding.
            0 -> {
                UI_Next.text = "发布"

                editTextable(UI_LayoutDescription, false)
                editTextable(UI_PlanName, false)

                UI_LayoutDescription.setBackgroundResource(R.color.transparency)
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                UI_LayoutDescription.setPadding(0, 0, 0, 0)
                UI_PlanName.setBackgroundResource(R.color.transparency)
            }

            // Edit mode: the button reads done, the fields unlock with a gray shape background,
            // and the description is fixed at 94dp with 8dp padding.
            1 -> {
                UI_Next.text = "完成"

                editTextable(UI_LayoutDescription, true)
                editTextable(UI_PlanName, true)

                UI_LayoutDescription.setBackgroundResource(R.drawable.shape_text_bg_rect_gray)
                layoutParams.height = SizeUtils.dp2px(94f)

                val padding = SizeUtils.dp2px(8f)
                UI_LayoutDescription.setPadding(padding, padding, padding, padding)
                UI_PlanName.setBackgroundResource(R.drawable.shape_text_bg_rect_gray)
            }

        }
    }


    /**
     * Focusable, focusable-in-touch-mode and clickable are switched together; with all three off
     * the EditText still shows its text but cannot take focus, so it cannot be typed into.
     */
    private fun editTextable(editText: EditText, editable: Boolean) {
        if (!editable) {
            editText.isFocusable = false
            editText.isFocusableInTouchMode = false
            editText.isClickable = false
        } else {
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.isClickable = true
        }
    }


}
