/*
 * Shows one layout plan received as the "plan" intent extra, filling the image, author, comment
 * preview, house info and collect and like counters from it, and loads related plans into a
 * two-column staggered grid. onCreate must call initView before initData, because initData and its
 * network callback notify adapters that initView creates. The collect and like buttons each call a
 * server endpoint picked from the plan's current flag. A per-button in-flight flag blocks repeat
 * taps, and a successful response flips the flag and adjusts the shown count locally. A scroll
 * listener hands scrolling to the related-plans grid only once its title reaches the top bar.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.LayoutPlanMoreAdapter
import com.pelbenor.imapic.adapter.PlanCommentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.LayoutPlanBean
import com.pelbenor.imapic.config.ACTIVITY_CALCELCOLLECTCASE
import com.pelbenor.imapic.config.ACTIVITY_CANCELFABULOUS
import com.pelbenor.imapic.config.ACTIVITY_COLLECTCASE
import com.pelbenor.imapic.config.ACTIVITY_FABULOUS
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.utils.checkLogin

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_layout_plan.*

/** 户型方案详情 */
class LayoutPlanActivity : BaseActivity() {
	/** 方案数据实体类 */
	lateinit var plan: HouseTypeDetailBean.ResultBean.CaseListInfosBean

	/** 更多方案 */
	lateinit var layoutPlanMoreAdapter: LayoutPlanMoreAdapter
	// Backing list for layoutPlanMoreAdapter; it is cleared and refilled in place, so the adapter
	// keeps the same list and only needs notifyDataSetChanged.
	var moreDatalist = ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>()

	private lateinit var planCommentAdapter: PlanCommentAdapter
	// Filled from plan.commentTop3 only when commentCount is positive and commentTop3 is non-null;
	// otherwise it stays empty and the adapter shows its empty view.
	private val commentDatalist = ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean.CommentTop3Bean>()

	// Each flag is set when its request starts and cleared in onComplete or onError; taps while it
	// is set are ignored, so one button has at most one request in flight.
	private var collectRequesting = false
	private var fabulousRequesting = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_layout_plan)

		// initView must run first: initData notifies both adapters and sets the grid's layout
		// params.
		initView()
		initData()
	}

	private fun initData() {
		plan = intent.getParcelableExtra("plan")

		// The related-plans request runs asynchronously; the rest of the screen below is filled
		// from plan at once without waiting for it.
		compositeDisposable.add(RetrofitManager.getInstance().apiService()
			.getMoreByHouse(plan.caseId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeWith(object : DisposableObserver<LayoutPlanBean>(){
				override fun onComplete() {
					hideProgress()
				}

				override fun onNext(t: LayoutPlanBean) {
					// When success is false the old list and height stay as they were and no
					// message is shown.
					if (t.success){
						moreDatalist.clear()
						moreDatalist.addAll(t.result)

						// With more than 10 items the grid gets a fixed height so it scrolls
						// inside itself; e.g. a 1920px screen at density 3 with a 72px status bar
						// gives 1920 - 294 - 123 - 72 = 1431px. With 10 or fewer it wraps its
						// content and scrolls with the page.
						if (moreDatalist.size > 10){
							val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
							layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(98f) - SizeUtils.dp2px(41f) - BarUtils.getStatusBarHeight()
							UI_MoreRecyclerView.layoutParams = layoutParams
						}else{
							val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
							layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
							UI_MoreRecyclerView.layoutParams = layoutParams
						}
						layoutPlanMoreAdapter.notifyDataSetChanged()
					}
				}

				override fun onError(e: Throwable) {
					hideProgress()
					ToastUtils.showShort("加载失败")
				}

			}))

		UI_PlanImage.load(plan.image)
		UI_AuthorAvatar.loadCircle(plan.avatar)
		// A blank or whitespace-only URL hides the 3D entry entirely, so no listener is set.
		if (StringUtils.isTrimEmpty(plan.andriodCaseUrl)){
			UI_Plan3D.visibility = View.GONE
		}else{
			UI_Plan3D.visibility = View.VISIBLE
			UI_Plan3D.setOnClickListener {
				if (!checkLogin()){
					ActivityUtils.startActivity(LoginRegisterActivity::class.java)
					return@setOnClickListener
				}
				if (StringUtils.isTrimEmpty(plan.andriodCaseUrl)){
					return@setOnClickListener
				}
				val intent = Intent()
				intent.putExtra("url", plan.andriodCaseUrl)
				intent.setClass(this, LandscapeWebActivity::class.java)
				ActivityUtils.startActivity(intent)
			}
		}
		UI_AuthorName.text = plan.nickname
		UI_AuthorDate.text = plan.createDate

		UI_PlanName.text = plan.caseName
		// The comment section and its count label appear only when commentCount is above zero.
		if (plan.commentCount > 0){
			UI_CommentLayout.visibility = View.VISIBLE
			UI_CommentCount.text = "方案评论(${plan.commentCount})"

			if (plan.commentTop3 != null){
				commentDatalist.clear()
				commentDatalist.addAll(plan.commentTop3)
				planCommentAdapter.notifyDataSetChanged()
			}
		}else{
			UI_CommentLayout.visibility = View.GONE
		}

		UI_HouseTitle.text = "小区: ${plan.communityName}"
		UI_HouseTypeName.text = "户型: ${plan.houseInfo}"
		UI_HouseTypeSize.text = "面积: ${plan.buildArea}"

		UI_LayoutDescription.text = plan.description

		// Only the value 1 counts as collected; any other value shows the not-collected icon.
		if (plan.isCollect == 1){
			UI_CollectionImage.setImageResource(R.drawable.product_collect)
		}else {
			UI_CollectionImage.setImageResource(R.drawable.product_collect_title)
		}
		UI_CollectionText.text = plan.collectionCount.toString()

		if (plan.isFabulous == 1) {
			UI_FabulousImage.setImageResource(R.drawable.dj_faxq_dzxz)
		}else{
			UI_FabulousImage.setImageResource(R.drawable.dj_faxq_dz)
		}
		UI_FabulousText.text = plan.fabulousCount.toString()

		UI_CommentText.text = plan.commentCount.toString()

		// 收藏点击事件
		UI_CollectionLayout.setOnClickListener {
			if (!checkLogin()){
				ActivityUtils.startActivity(LoginRegisterActivity::class.java)
				return@setOnClickListener
			}

			if (collectRequesting){
				return@setOnClickListener
			}
			collectRequesting = true

			// Picking the endpoint from the current flag lets the same button both collect and
			// cancel.
			val url = if (plan.isCollect == 1){
				ACTIVITY_CALCELCOLLECTCASE
			}else{
				ACTIVITY_COLLECTCASE
			}
			compositeDisposable.add(RetrofitManager.getInstance().apiService()
				.postSetCollectcase(url, SPUtils.getInstance().getString("token"), plan.caseId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(object : DisposableObserver<Any>(){
					override fun onComplete() {
						collectRequesting = false
					}

					// The response body is ignored; reaching onNext counts as success. The count
					// is read back from the shown text, and a decrement never drops below 0 ("1"
					// becomes "0", "5" becomes "4"). Flipping isCollect makes the next tap use the
					// opposite endpoint.
					override fun onNext(t: Any) {
						if (plan.isCollect == 1){
							UI_CollectionImage.setImageResource(R.drawable.product_collect_title)
							if (UI_CollectionText.text.toString().toInt() > 1){
								UI_CollectionText.text = "${UI_CollectionText.text.toString().toInt() - 1}"
							}else{
								UI_CollectionText.text = "0"
							}

							plan.isCollect = 0
						}else{
							UI_CollectionImage.setImageResource(R.drawable.product_collect)
							UI_CollectionText.text = "${UI_CollectionText.text.toString().toInt() + 1}"

							plan.isCollect = 1
						}
					}

					// The flag is reset here too, because onComplete does not run after onError;
					// without this the button would stay locked.
					override fun onError(e: Throwable) {
						collectRequesting = false
						ToastUtils.showShort("操作失败")
					}

				}))
		}

		// 方案评论全部点击事件
		UI_AllComment.setOnClickListener {
			// This button and UI_CommentLayoutBtn both require login and open CaseCommentActivity
			// with the same caseId.
			if (!checkLogin()){
				ActivityUtils.startActivity(LoginRegisterActivity::class.java)
				return@setOnClickListener
			}

			val intent = Intent()
			intent.setClass(this, CaseCommentActivity::class.java)
			intent.putExtra("caseId", plan.caseId)
			ActivityUtils.startActivity(intent)
		}

		// 方案评论点击事件
		UI_CommentLayoutBtn.setOnClickListener {
			if (!checkLogin()){
				ActivityUtils.startActivity(LoginRegisterActivity::class.java)
				return@setOnClickListener
			}

			val intent = Intent()
			intent.setClass(this, CaseCommentActivity::class.java)
			intent.putExtra("caseId", plan.caseId)
			ActivityUtils.startActivity(intent)
		}

		// 点赞点击事件
		UI_FabulousLayout.setOnClickListener {
			if (!checkLogin()){
				ActivityUtils.startActivity(LoginRegisterActivity::class.java)
				return@setOnClickListener
			}

			if (fabulousRequesting){
				return@setOnClickListener
			}
			fabulousRequesting = true

			// Same toggle pattern as collecting: the endpoint comes from isFabulous, and on
			// success the icon, count and flag flip locally.
			val url = if (plan.isFabulous == 1){
				ACTIVITY_CANCELFABULOUS
			}else{
				ACTIVITY_FABULOUS
			}

			compositeDisposable.add(RetrofitManager.getInstance().apiService()
				.postSetFabulous(url, SPUtils.getInstance().getString("token"), plan.caseId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(object : DisposableObserver<Any>(){
					override fun onComplete() {
						fabulousRequesting = false
					}

					// The count comes from the displayed text, not plan.fabulousCount, so earlier
					// toggles on this screen are included.
					override fun onNext(t: Any) {
						if (plan.isFabulous == 1){
							UI_FabulousImage.setImageResource(R.drawable.dj_faxq_dz)
							if (UI_FabulousText.text.toString().toInt() > 1){
								UI_FabulousText.text = "${UI_FabulousText.text.toString().toInt() - 1}"
							}else{
								UI_FabulousText.text = "0"
							}

							plan.isFabulous = 0
						}else{
							UI_FabulousImage.setImageResource(R.drawable.dj_faxq_dzxz)
							UI_FabulousText.text = "${UI_FabulousText.text.toString().toInt() + 1}"

							plan.isFabulous = 1
						}
					}

					// Clears the in-flight flag, since onComplete is skipped after an error.
					override fun onError(e: Throwable) {
						fabulousRequesting = false
						ToastUtils.showShort("操作失败")
					}

				}))
		}
	}

	private fun initView() {
		UI_BackBtn.setOnClickListener {
			finish()
		}
		UI_NestedScrollView.setOnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
			val position = IntArray(2)
			UI_MoreTitle.getLocationOnScreen(position)
			// The title's on-screen top is compared with 48dp plus the status bar height. At or
			// above that line the inner grid takes nested scrolling; below it the outer
			// NestedScrollView scrolls alone.
			if (position[1] <= SizeUtils.dp2px(48f) + BarUtils.getStatusBarHeight()){
				UI_MoreRecyclerView.isNestedScrollingEnabled = true
			}else{
				UI_MoreRecyclerView.isNestedScrollingEnabled = false
			}
		}

		// The grid starts with nested scrolling off and the same fixed height as the over-10 case,
		// until the scroll listener or the loaded data changes them.
		UI_MoreRecyclerView.isNestedScrollingEnabled = false
		val layoutParams = UI_MoreRecyclerView.layoutParams as LinearLayout.LayoutParams
		layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(98f) - SizeUtils.dp2px(41f) - BarUtils.getStatusBarHeight()
		UI_MoreRecyclerView.layoutParams = layoutParams
		layoutPlanMoreAdapter = LayoutPlanMoreAdapter(this, moreDatalist)
		// The empty view is attached to the grid's parent, which the cast requires to be a
		// ViewGroup.
		layoutPlanMoreAdapter.setEmptyView(R.layout.empty_layout, UI_MoreRecyclerView.parent as ViewGroup)
		layoutPlanMoreAdapter.setOnItemClickListener { _, _, position ->
			val intent = Intent()
			// Tapping a related plan opens a new instance of this screen with that item as its
			// plan extra.
			intent.putExtra("plan", moreDatalist[position])
			intent.setClass(this, LayoutPlanActivity::class.java)
			ActivityUtils.startActivity(intent)
		}
		UI_MoreRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
		UI_MoreRecyclerView.adapter = layoutPlanMoreAdapter

		// The comment list does not scroll by itself; it moves with the outer scroll view.
		UI_CommentRecyclerView.isNestedScrollingEnabled = false
		UI_CommentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		planCommentAdapter = PlanCommentAdapter(this, commentDatalist)
		planCommentAdapter.setEmptyView(R.layout.empty_layout, UI_CommentRecyclerView.parent as ViewGroup)
		UI_CommentRecyclerView.adapter = planCommentAdapter
	}
}
