/*
 * A user's profile summary screen with three sections: a board photo preview, one work card with
 * collect and share actions, and up to four products. initView sets up the "all" buttons and the
 * product grid once. Data arrives only through RefreshUserInfoDataEvent on RxBus, which calls
 * refreshUI. refreshUI stores userId, fills or hides each section and wires click handlers to the
 * received bean. A placeholder view is shown only when all three sections end up hidden.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserDetailsProductAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.config.RefreshUserInfoDataEvent
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.GridDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import kotlinx.android.synthetic.main.fragment_user_details_collect.*

import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.board.BoardPreviewActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog

class UserDetailsCollectFragment : BaseFragment() {
    /**
     * The adapter is built on this list, and refreshUI changes it in place before notifying. Item
     * clicks index into the same list, so a position always matches the row shown.
     */
    private val productDataList = ArrayList<UserInfoBean.ProductsBean>()
    /**
     * Stays 0 until the first event reaches refreshUI. The "all" buttons read it when tapped, so a
     * tap before any data arrives sends 0.
     */
    var userId: Int = 0
    /**
     * Assigned in initView. refreshUI calls notifyDataSetChanged on it, so it must exist before
     * any event is handled.
     */
    lateinit var userDetailsProductAdapter: UserDetailsProductAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_details_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs before initEvent so the adapter and views are ready before a subscription
        // can deliver data to refreshUI.
        initView()
        initEvent()
    }

    private fun initView() {
        // The three buttons open the same list screen and differ only in pageType: 0 for
        // UI_BroadsAll, 1 for UI_WorksAll, 2 for UI_ProductAll.
        UI_BroadsAll.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), UserInfoAllListActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("pageType", 0)

            ActivityUtils.startActivity(intent)
        }
        UI_WorksAll.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), UserInfoAllListActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("pageType", 1)

            ActivityUtils.startActivity(intent)
        }
        UI_ProductAll.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireContext(), UserInfoAllListActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("pageType", 2)

            ActivityUtils.startActivity(intent)
        }

        userDetailsProductAdapter = UserDetailsProductAdapter(productDataList).apply {
            // The position is valid for productDataList because the adapter was given this same
            // list.
            setOnItemClickListener { _, _, position ->
                val intent = Intent()
                intent.setClass(requireContext(), ProductDetailsActivity::class.java)
                intent.putExtra("productId", productDataList[position].Id)

                ActivityUtils.startActivity(intent)
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }
        UI_ProductRecyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            // Two columns, with a 6dp divider converted to pixels for the current screen density.
            addItemDecoration(GridDividerItemDecoration(SizeUtils.dp2px(6F), 0))
            adapter = userDetailsProductAdapter
        }
    }

    private fun initEvent() {
        // The subscription goes into the inherited compositeDisposable rather than being dropped.
        compositeDisposable.add(RxBus.get().register(RefreshUserInfoDataEvent::class.java, Consumer() {
            refreshUI(it.data)
        }))
    }

    /**
     * A null bean returns early and leaves the previous content in place. Each non-null call sets
     * new click listeners, so every handler refers to the latest bean.
     */
    private fun refreshUI(userInfoBean: UserInfoBean?) {
        if (userInfoBean == null) return
        val userInfo = userInfoBean

        userId = userInfo.info.Id

        if (userInfo.broads != null && userInfo.broads.BoardPhotos != null && userInfo.broads.BoardPhotos.isNotEmpty()) {
            // At most 8 photos are shown. Photo i loads into child i of UI_BroadsConstraint, which
            // must be an ImageView. With 3 photos, only children 0 to 2 change and any others keep
            // earlier images.
            userInfo.broads.BoardPhotos?.take(8)?.forEachIndexed { index, any ->
                val boardPhotosBean = any as UserInfoBean.BroadsBean.BoardPhotosBean

                val imageView = (UI_BroadsConstraint.getChildAt(index) as ImageView)
                imageView.load(boardPhotosBean.PhotoLocalUrl)
            }
            // Tapping the preview opens the board by the board's Id, not by a photo id.
            UI_BroadsConstraint.setOnClickListener {
                val intent = Intent()
                intent.putExtra("id", userInfo.broads.Id)
                intent.setClass(requireContext(), BoardPreviewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            UI_BoardLayout.visibility = View.VISIBLE
        } else {
            UI_BoardLayout.visibility = View.GONE
        }

        if (userInfo.works != null) {
            UI_UserAvatar.loadCircle(userInfo.works.Avatar ?: "")
            UI_UserName.text = userInfo.works.NickName ?: ""
            // Sex 2 selects the woman icon; any other value, 0 included, shows the man icon.
            UI_UserSex.load(if (userInfo.works.Sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
            UI_UserAge.text = userInfo.works.Age.toString()
            UI_Date.text = userInfo.works.CreateDate

            UI_WorkImg.load(userInfo.works.Image)
            UI_WorkName.text = userInfo.works.CaseName
            UI_CommentCount.text = userInfo.works.CommentCount.toString()
            UI_CollectionCount.text = userInfo.works.CollectionCount.toString()
            UI_FabulousCount.text = userInfo.works.FabulousCount.toString()

            UI_WorksLayout.visibility = View.VISIBLE

            UI_DesignCardView.setOnClickListener {
                val intent = Intent()
                intent.setClass(requireContext(), WorkDetailsActivity::class.java)
                        .putExtra("caseId", userInfo.works.CaseId)
                ActivityUtils.startActivity(intent)
            }
            UI_CommentIcon.setOnClickListener {
                val intent = Intent()
                intent.setClass(requireContext(), CaseCommentActivity::class.java)
                        .putExtra("caseId", userInfo.works.CaseId)
                ActivityUtils.startActivity(intent)
            }
            // IsCollection 0 means not collected and shows product_collect_title; any other value
            // shows product_collect.
            UI_CollectionIcon.load(if (userInfo.works.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
            UI_CollectionIcon.setOnClickListener {
                // The flag is read at tap time, and the success handlers change it, so taps
                // alternate between collect and cancel. For example, IsCollection 0 with a count
                // of 5 becomes 1 with 6 after a successful collect, and the next tap cancels.
                if (userInfo.works.IsCollection == 0) {
                    RetrofitManager.getInstance().apiService().collectcase(userInfo.works.CaseId, 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {}

                                // The bean, icon and count change only after the server call
                                // succeeds. Until then a second tap still sends the same request.
                                override fun onSuccess(model: ResponseBody) {
                                    userInfo.works.IsCollection = 1
                                    userInfo.works.CollectionCount++
                                    UI_CollectionIcon.load(if (userInfo.works.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                                    UI_CollectionCount.text = userInfo.works.CollectionCount.toString()
                                }
                            })
                } else {
                    RetrofitManager.getInstance().apiService().calcelcollectcase(userInfo.works.CaseId, 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {}

                                override fun onSuccess(model: ResponseBody) {
                                    // The cancel request mirrors the collect path: the flag goes
                                    // back to 0 and the count drops by one.
                                    userInfo.works.IsCollection = 0
                                    userInfo.works.CollectionCount--
                                    UI_CollectionIcon.load(if (userInfo.works.IsCollection == 0) R.drawable.product_collect_title else R.drawable.product_collect)
                                    UI_CollectionCount.text = userInfo.works.CollectionCount.toString()
                                }
                            })
                }
            }
            // Despite its name, this icon opens the share dialog for the work, using page type 2,
            // the case id and its share link.
            UI_FabulousIcon.setOnClickListener {
                ShareDiaLog.createBuilder(requireActivity())
                        .setPageType(2)
                        .setPageTypeID(userInfo.works.CaseId)
                        .setUrl(userInfo.works.ShareLink)
                        .setTitle("我的设计")
                        .setContext("得见 - 家居场景化智能导购")
                        .showAllowingStateLoss()
            }
        } else {
            UI_WorksLayout.visibility = View.GONE
        }
        if (userInfo.products != null && userInfo.products.isNotEmpty()) {
            productDataList.clear()
            // Only the first 4 products are kept. When the list is null or empty the old items
            // stay in productDataList and only the layout is hidden.
            productDataList.addAll(userInfo.products.take(4))
            UI_ProductLayout.visibility = View.VISIBLE
            userDetailsProductAdapter.notifyDataSetChanged()
        } else {
            UI_ProductLayout.visibility = View.GONE
        }

        // This must run after the three section branches above, since it reads their final
        // visibility. The placeholder appears only when boards, works and products are all GONE.
        UI_EmptyUI.visibility = if (UI_ProductLayout.visibility == View.GONE && UI_WorksLayout.visibility == View.GONE && UI_BoardLayout.visibility == View.GONE)
            View.VISIBLE else View.GONE
    }
}
