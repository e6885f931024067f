/*
 * Profile screen showing the signed-in user's avatar, name and follow counts, with entry points
 * that open other screens. The user id, token and numeric user type live in SPUtils and are shared
 * by every method here. initView wires the clicks and picks an initial layout from the stored
 * type, and each onStart or UserInfoUpdateEvent calls refreshData. refreshData fetches the user
 * from the server, caches it, stores the token and type, and then redraws. The same four views are
 * toggled between two layouts in four places, driven by the stored type, a fresh server reply or a
 * successful upgrade request.
 */
package com.pelbenor.imapic.ui.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.config.UserInfoUpdateEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.user.UserFollowActivity
import com.pelbenor.imapic.ui.my.MyInfoActivity
import com.pelbenor.imapic.ui.my.MySetActivity
import com.pelbenor.imapic.ui.my.MyAppointmentActivity
import com.pelbenor.imapic.ui.my.MyDesignInvitedActivity
import com.pelbenor.imapic.ui.my.OrderActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseGuideActivity
import com.pelbenor.imapic.ui.design.DesignOrderListActivity
import com.pelbenor.imapic.ui.my.UserPreferenceActivity
import com.pelbenor.imapic.ui.my.MyCommentActivity
import com.pelbenor.imapic.view.CommonBaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import okhttp3.ResponseBody

class MyFragment : BaseFragment() {

    /**
     * Assigned only inside refreshData's success callback, and setUIData reads it. Reading it
     * before the first successful fetch throws UninitializedPropertyAccessException.
     */
    lateinit var userInfo: UserBean.ResultBean

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_d, container, false)
    }

    /**
     * The findViewById calls in initView need the view returned by onCreateView, so setup happens
     * here rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // Both bus subscriptions go into the base class's compositeDisposable, so they share its
        // lifetime.
        compositeDisposable.add(
            RxBus.get().register(
                UserInfoUpdateEvent::class.java,
                //修改用户信息事件
                Consumer {
                    refreshData()
                })
        )
        compositeDisposable.add(
            RxBus.get().register(
                LoginSucceedEvent::class.java,
                Consumer {

                    // After a login the stored type decides the layout. A missing key never equals
                    // 2, so it falls into the non-designer branch.
                    val userType = SPUtils.getInstance().getInt("USER_TYPE")
                    // This four-view toggle is repeated in initView, refreshData and
                    // upgradeSalesRequest, so a new type-dependent entry must be added to all
                    // four.
                    if (userType == 2) {//设计师
                        view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility =
                            View.GONE
                        view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility =
                            View.VISIBLE
                        view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                            View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility =
                            View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility =
                            View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                            View.VISIBLE
                        view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                            View.GONE
                    }

                })
        )
    }

    /**
     * Refreshing on every onStart reloads the profile when the user comes back from screens such
     * as MyInfoActivity.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }

    //初始化ui
    private fun initView() {
        //头像
        view!!.findViewById<ImageView>(R.id.UI_UserAvatar).setOnClickListener {
            ActivityUtils.startActivity(MyInfoActivity::class.java)
        }

        //我的订单
        view!!.findViewById<LinearLayout>(R.id.UI_MyOrder).setOnClickListener {
            ActivityUtils.startActivity(OrderActivity::class.java)
        }

        //购物车
        view!!.findViewById<LinearLayout>(R.id.UI_MyShoppingCart).setOnClickListener {
            ActivityUtils.startActivity(com.pelbenor.imapic.ui.store.ShoppingCartActivity::class.java)
        }

        //我的收藏
        view!!.findViewById<LinearLayout>(R.id.UI_MyCollect).setOnClickListener {
            ActivityUtils.startActivity(MyCollectActivity::class.java)
        }

        //我的盒子案例
        view!!.findViewById<RelativeLayout>(R.id.UI_MyCase).setOnClickListener {
            // The type is read when the user taps, so after an upgrade sets USER_TYPE to 2 this
            // entry opens the guide screen without rebuilding the fragment.
            if (SPUtils.getInstance().getInt("USER_TYPE") == 2) {//设计师
                ActivityUtils.startActivity(MyBoxCaseGuideActivity::class.java)
            } else {
                ActivityUtils.startActivity(MyBoxCaseActivity::class.java)
            }

        }
        //我的作品
        view!!.findViewById<LinearLayout>(R.id.UI_MyWork).setOnClickListener {
            ActivityUtils.startActivity(DesignOrderListActivity::class.java)
        }
        //我的消息
        view!!.findViewById<LinearLayout>(R.id.UI_MyMsg).setOnClickListener {
            // This entry opens no screen and only shows a short toast.
            ToastUtils.showShort("披星戴月开发中，敬请期待！")
        }

        //我的偏好
        view!!.findViewById<LinearLayout>(R.id.UI_MyPreference).setOnClickListener {
            ActivityUtils.startActivity(UserPreferenceActivity::class.java)
        }

        //我的评论
        view!!.findViewById<LinearLayout>(R.id.UI_MyComment).setOnClickListener {
            ActivityUtils.startActivity(MyCommentActivity::class.java)
        }

        //设置
        view!!.findViewById<LinearLayout>(R.id.UI_MySetting).setOnClickListener {
            ActivityUtils.startActivity(MySetActivity::class.java)
        }

        //我的预约
        view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).setOnClickListener {
            ActivityUtils.startActivity(MyAppointmentActivity::class.java)
        }

        //我的邀约
        view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).setOnClickListener {
            ActivityUtils.startActivity(MyAppointmentActivity::class.java)
        }

        //设计订单
        view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).setOnClickListener {
            ActivityUtils.startActivity(MyDesignInvitedActivity::class.java)
        }

        //我的粉丝
        view!!.findViewById<LinearLayout>(R.id.UI_followerLayout).setOnClickListener {
            // Despite its name this is an Intent. pageType 1 here and 0 in the next handler pick
            // the two lists in UserFollowActivity, and mine is 1 in both.
            val bundle = Intent()
            bundle.setClass(requireContext(), UserFollowActivity::class.java)
            bundle.putExtra("userId", SPUtils.getInstance().getString("userId"))
            bundle.putExtra("pageType", 1)
            bundle.putExtra("mine", 1)
            ActivityUtils.startActivity(bundle)
        }

        //我的关注
        view!!.findViewById<LinearLayout>(R.id.UI_FollowingLayout).setOnClickListener {
            val bundle = Intent()
            bundle.setClass(requireContext(), UserFollowActivity::class.java)
            bundle.putExtra("userId", SPUtils.getInstance().getString("userId"))
            bundle.putExtra("pageType", 0)
            bundle.putExtra("mine", 1)
            ActivityUtils.startActivity(bundle)

        }
        // The first layout comes from the cached type, before any server reply. refreshData
        // overwrites it once the fetch succeeds.
        if (SPUtils.getInstance().getInt("USER_TYPE") == 2) {//设计师
            view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                View.GONE
            view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                View.GONE

        }
        // The dialog is centred with 20dp left and right margins, converted to pixels by dp2px.
        // Clicks on both UI_Submit and UI_Cancel are routed to the listener below.
        view!!.findViewById<LinearLayout>(R.id.UI_Guide).setOnClickListener {
            CommonBaseDialog.showDialog(
                requireActivity(),
                R.layout.fragment_guide_dialog
            )!!.setDialogLocation(
                Gravity.CENTER, dp2px(20, requireActivity()), 0,
                dp2px(20, requireActivity()), 0
            )!!.setViewListener(
                object : CommonBaseDialog.OnCloseListener {
                    // Only UI_Submit starts the upgrade request, and either button then falls
                    // through to the dismiss.
                    override fun onClick(dialog: Dialog, viewId: Int) {
                        when (viewId) {
                            R.id.UI_Submit -> {
                                //申请成为设计师
                                upgradeSalesRequest()
                            }
                        }
                        // This runs for every registered id, so Cancel closes the dialog as well
                        // as Submit.
                        dialog.dismiss()

                    }
                },
                R.id.UI_Submit,
                R.id.UI_Cancel
            )
        }
    }

    //更新数据
    fun refreshData() {
        // An empty user id, as before any login, skips the request entirely, so no progress
        // indicator is shown.
        val userId = SPUtils.getInstance().getString("userId")
        // The progress shown next is paired with hideProgress in onCompleted.
        if (userId.length > 0) {


            (activity as BaseActivity).showProgress()
            val apiService = RetrofitManager.getInstance().apiService()
            apiService.getUserInfo(SPUtils.getInstance().getString("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onSuccess(model: UserBean) {
                        // When success is false nothing is cached or redrawn, and only the
                        // progress is hidden in onCompleted.
                        if (model.success) {
                            // This is the only place userInfo is set, which keeps it valid for
                            // setUIData two lines later.
                            userInfo = model.result
                            //保存用户信息
                            CacheDiskUtils.getInstance().put(
                                "userInfo",
                                userInfo as Serializable?
                            )
                            // The stored token is overwritten with the one from each successful
                            // fetch.
                            SPUtils.getInstance().put("token", userInfo.token)
                            // The reply can arrive after the fragment's view is destroyed, so
                            // drawing is skipped while the data above is still saved.
                            if (view != null) setUIData()
                            // The type is saved whether or not a view exists, so a later initView
                            // or click handler sees the server's value.
                            SPUtils.getInstance().put("USER_TYPE", userInfo.userType)
                            // Example: a reply with userType 1 fails this test and, when a view
                            // exists, takes the else branch, showing UI_Guide and UI_MyAppointment
                            // and hiding the invitation entries.
                            if (view != null && userInfo.userType == 2) {//设计师
                                view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility =
                                    View.GONE
                                view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility =
                                    View.VISIBLE
                                view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                                    View.GONE
                                view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                                    View.VISIBLE
                            } else if (view != null) {
                                view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility =
                                    View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility =
                                    View.GONE
                                view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                                    View.VISIBLE
                                view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                                    View.GONE
                            }
                        }
                    }

                    // The as? cast yields null once the fragment is detached, and hiding is then
                    // skipped instead of throwing.
                    override fun onCompleted() {
                        (activity as? BaseActivity)?.hideProgress()
                    }

                })
        }
    }

    /**
     * 申请成为设计师
     */
    fun upgradeSalesRequest() {
        (activity as BaseActivity).showProgress()
        // The request takes no arguments. The user is identified only by whatever the shared
        // Retrofit client sends.
        RetrofitManager.getInstance().apiService().UpgradeSales()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                // The response body is not read, so any call reaching onSuccess marks the user as
                // type 2.
                override fun onSuccess(model: ResponseBody) {
                    //更新用户类型，更新界面显示
                    SPUtils.getInstance().put("USER_TYPE", 2)
                    // USER_TYPE is already saved at this point, so a view rebuilt later picks the
                    // designer layout in initView.
                    if (view == null) return
                    view!!.findViewById<LinearLayout>(R.id.UI_Guide).visibility =
                        View.GONE
                    view!!.findViewById<LinearLayout>(R.id.UI_MyInvitation).visibility =
                        View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.UI_MyAppointment).visibility =
                        View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.UI_MyDesignInvited).visibility =
                        View.VISIBLE
                }

                // This mirrors refreshData: the progress shown before the request is hidden here.
                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()
                }

            })
    }

    /**
     * Callers must ensure that view is non-null and userInfo has been assigned, and refreshData
     * checks both before calling.
     */
    private fun setUIData() {
        // The avatar is loaded from faceImage through the loadCircle helper, onto the same
        // ImageView that opens MyInfoActivity when tapped.
        loadCircle(view!!.findViewById<ImageView>(R.id.UI_UserAvatar), userInfo.faceImage)
        view!!.findViewById<TextView>(R.id.UI_UserName).text = userInfo.nickName
        // The follow counts are numbers turned into text, for example 12 becomes "12".
        view!!.findViewById<TextView>(R.id.UI_Following).text = userInfo.following.toString()
        view!!.findViewById<TextView>(R.id.UI_follower).text = userInfo.follower.toString()
    }
}
