/*
 * Shows one user's profile page, identified by the Int extra "userId" from the launching Intent.
 * initView wires the static parts: the back button, the banner, the horizontal tag list, a
 * three-tab ViewPager and the comment and design shortcuts. initData then fetches the user's info
 * on the io scheduler and hands it to refreshUI on the main thread. refreshUI fills the counters,
 * the banner, the tags and the follow button, and the result is also posted on RxBus as
 * RefreshUserInfoDataEvent. The follow button flips the fetched model's IsFollow flag only after
 * the server call succeeds.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserTagHorizontalAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.config.RefreshUserInfoDataEvent
import com.pelbenor.imapic.config.SELECT_LABEL_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.ui.design.DesignCaseCommentActivity
import com.pelbenor.imapic.ui.design.SelectCaseByDesignerActivity
import com.pelbenor.imapic.ui.web.PortraitWebActivity
import com.pelbenor.imapic.utils.GlideImageLoader
import com.youth.banner.Transformer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_user_details.*
import okhttp3.ResponseBody

class UserDetailsActivity: BaseActivity() {
    /**
     * PAGE_TITLE_DATA and FRG_CLASS_LIST are parallel lists, so the title at index i labels the
     * fragment class at index i; getCount uses the class list's size and getPageTitle indexes the
     * title list with the same position.
     */
    private val PAGE_TITLE_DATA = arrayListOf<String>()
    private val FRG_CLASS_LIST = arrayListOf<Class<*>>()
    /**
     * Caches one fragment per tab position, so getItem hands back the same instance on repeated
     * calls instead of building a new one.
     */
    private val mFrgsHolder = SparseArray<Fragment>()

    private val tags = arrayListOf<String>()
    /**
     * The adapter is built around the same tags list that refreshUI clears and refills in place,
     * which is why a notifyDataSetChanged call is enough to show new tags.
     */
    private val userTagHorizontalAdapter = UserTagHorizontalAdapter(tags)

    private lateinit var userDetailsFragmentAdapter: UserDetailsFragmentAdapter

    /**
     * Stays -1 when the Intent has no "userId" extra; that value is then sent unchanged to
     * getUserInfoV2 and put into each fragment's arguments.
     */
    private var userId = -1

    /**
     * initView must run before initData, because initView reads userId from the Intent and
     * initData sends it in the request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        initView()
        initData()
    }

    private fun initView(){
        intent?.run {
            userId = getIntExtra("userId", -1)
        }

        UI_BackBtn.setOnClickListener {
            finish()
        }

        // Both lists are filled before the adapter is set and setupWithViewPager runs, so the tabs
        // take their titles and count from populated lists.
        PAGE_TITLE_DATA.run {
            add("TA的收藏")
            add("TA的设计")
            add("TA的资料")
        }

        FRG_CLASS_LIST.run {
            add(UserDetailsCollectFragment::class.java)
            add(UserDetailsCaseFragment::class.java)
            add(UserDetailsDataFragment::class.java)
        }

        UI_Banner.setImageLoader(GlideImageLoader())
        UI_Banner.setBannerAnimation(Transformer.DepthPage)

        UI_UserTagRecyclerView.adapter = userTagHorizontalAdapter
        UI_UserTagRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        userDetailsFragmentAdapter = UserDetailsFragmentAdapter()
        UI_ViewPager.adapter = userDetailsFragmentAdapter
        // With three pages, a limit of 2 keeps every tab alive whichever one is selected.
        UI_ViewPager.offscreenPageLimit = 2
        UI_TabLayout.setupWithViewPager(UI_ViewPager)

        UI_TvComment.setOnClickListener {
            val intent = Intent().apply {
                setClass(this@UserDetailsActivity, DesignCaseCommentActivity::class.java)
                // The user id is sent under the "caseId" key here.
                putExtra("caseId", userId)
            }
            ActivityUtils.startActivity(intent)
        }

        UI_TvDesign.setOnClickListener {
            val intent = Intent().apply {
                setClass(this@UserDetailsActivity, DecorationHouseTypeSearchActivity::class.java)
                // This screen gets the id as a String extra, while the fragments get it as an Int.
                putExtra("userId", userId.toString())
            }
            ActivityUtils.startActivity(intent)
        }
    }

    private fun initData(){
        // The progress indicator shown here is hidden in onCompleted.
        showProgress()
        RetrofitManager.getInstance().apiService()
                .getUserInfoV2(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserInfoBean>(){
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: UserInfoBean) {
                        refreshUI(model)
                        RxBus.get().post(RefreshUserInfoDataEvent(model))
                    }
                })
    }

    private fun refreshUI(userInfoBean: UserInfoBean){
        // One span instance is applied to all three counter strings.
        val colorSpan = ForegroundColorSpan(Color.parseColor("#F9DC52"))

        userInfoBean.info?.let {
            // The span starts at index 2, right after the two-character label, so it colours the
            // space and the number; with Follower = 15 the text has length 5 and the span covers "
            // 15".
            val spannableString = SpannableString("粉丝 ${it.Follower}")
            spannableString.setSpan(colorSpan, 2, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            UI_Followers.text = spannableString

            val spannableString1 = SpannableString("关注 ${it.flwing}")
            spannableString1.setSpan(colorSpan, 2, spannableString1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            UI_Following.text = spannableString1

            val spannableString2 = SpannableString("设计 ${it.WorksNum}")
            spannableString2.setSpan(colorSpan, 2, spannableString2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            UI_Case.text = spannableString2

            UI_UserName.text = it.NickName
            // Sex 2 selects the woman icon; any other value, including 0, selects the man icon.
            UI_UserSex.setImageResource(if (it.Sex == 2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
            UI_UserAge.text = "${it.Age}"

            // The design row is visible only for UserType 2 or 4 when the profile's Id differs
            // from the "userId" stored in SPUtils, which is parsed as an Int for this comparison.
            if (it.UserType == 2 || it.UserType == 4) {
                if (it.Id != SPUtils.getInstance().getString("userId").toInt()) {
                    UI_LlDesign.visibility = View.VISIBLE
                } else {
                    UI_LlDesign.visibility = View.GONE
                }

            } else {
                UI_LlDesign.visibility = View.GONE
            }

            // The initial look comes from IsFollow: 1 means followed, and any other value shows
            // the follow prompt.
            UI_FollowingBtn.let { followingBtn ->
                followingBtn.text = if (it.IsFollow == 1) "已关注" else "+ 关注"
                followingBtn.setBackgroundResource(if (it.IsFollow == 1) R.drawable.rect_yellow_dark_14 else R.drawable.rect_yellow_14)
                followingBtn.setTextColor(if (it.IsFollow == 1) Color.parseColor("#FFF8DE59") else Color.BLACK)
                // IsFollow is read when the button is clicked, not when the listener is set, so a
                // successful call that flips the flag also switches which request the next click
                // sends; only 0 sends addUserFollowing, and any other value sends
                // cancelUserFollowing.
                followingBtn.setOnClickListener { _ ->
                    if (it.IsFollow == 0) {
                        showProgress()
                        RetrofitManager.getInstance().apiService()
                                .addUserFollowing(it.Id.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        // The UI and the model flag are updated only after the
                                        // server answers successfully; nothing is fetched again.
                                        it.IsFollow = 1
                                        followingBtn.text = "已关注"
                                        followingBtn.setBackgroundResource(R.drawable.rect_yellow_dark_14)
                                        followingBtn.setTextColor(Color.parseColor("#FFF8DE59"))
                                    }
                                })
                    } else {
                        showProgress()
                        RetrofitManager.getInstance().apiService()
                                .cancelUserFollowing(it.Id.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : HttpObserver<ResponseBody>(){
                                    override fun onCompleted() {
                                        hideProgress()
                                    }

                                    override fun onSuccess(model: ResponseBody) {
                                        it.IsFollow = 0
                                        followingBtn.text = "+ 关注"
                                        followingBtn.setBackgroundResource(R.drawable.rect_yellow_14)
                                        followingBtn.setTextColor(Color.BLACK)
                                    }
                                })
                    }
                }
            }
        }

        val headimgs = userInfoBean.headimgs
        // Uses every head image's FaceImage when the list is present and non-empty; otherwise the
        // banner shows a single image, info's FaceImage, or "" when that is null.
        if (headimgs != null && headimgs.isNotEmpty()) {
            UI_Banner.setImages(headimgs.map { it1 -> it1.FaceImage })
            UI_Banner.isAutoPlay(false)
            UI_Banner.start()
        } else {
            UI_Banner.setImages(arrayListOf(userInfoBean.info?.FaceImage?:""))
            UI_Banner.isAutoPlay(false)
            UI_Banner.start()
        }

        // tags is one comma-separated string, so "a,b" becomes two chips; an empty string leaves
        // the previous tags in place.
        userInfoBean.tags?.let {
            if (it.isNotEmpty()) {
                tags.clear()
                tags.addAll(it.split(","))
                userTagHorizontalAdapter.notifyDataSetChanged()
            }
        }

        // A user with at least one work opens case selection under "designerId"; a user with none
        // opens the web page at SELECT_LABEL_HTML with an empty "caseID".
        UI_SelectWork.setOnClickListener {
            if (userInfoBean.info.WorksNum > 0) {
                val intent = Intent().apply {
                    setClass(this@UserDetailsActivity, SelectCaseByDesignerActivity::class.java)
                    putExtra("designerId", userInfoBean.info.Id.toString())
                }
                ActivityUtils.startActivity(intent)
            } else {
                val intent = Intent().apply {
                    setClass(this@UserDetailsActivity, PortraitWebActivity::class.java)
                    putExtra("url", SELECT_LABEL_HTML)
                    putExtra("userID", userInfoBean.info.Id.toString())
                    putExtra("caseID", "")
                }
                ActivityUtils.startActivity(intent)
            }
        }

        // Ids are compared as Strings here. On the user's own profile the follow button is hidden;
        // the bottom layout is set to GONE in both branches.
        if (userInfoBean.info.Id.toString() == SPUtils.getInstance().getString("userId")) {
            UI_BottomConstraintLayout.visibility = View.GONE
            UI_FollowingBtn.visibility = View.GONE
        } else {
            UI_BottomConstraintLayout.visibility = View.GONE
            UI_FollowingBtn.visibility = View.VISIBLE
        }
    }

    inner class UserDetailsFragmentAdapter: FragmentPagerAdapter(supportFragmentManager) {

        /**
         * A fragment is made only on the first request for an index, by reflection through
         * newInstance, so each class in FRG_CLASS_LIST needs a public no-argument constructor; it
         * gets userId through its arguments Bundle.
         */
        override fun getItem(index: Int): Fragment {
            if (mFrgsHolder.get(index) == null) {
                val fragment = FRG_CLASS_LIST[index].newInstance() as Fragment
                val bundle = Bundle().apply {
                    putInt("userId", userId)
                }
                fragment.arguments = bundle
                mFrgsHolder.put(index, fragment)
            }
            return mFrgsHolder.get(index)
        }

        override fun getCount(): Int {
            return FRG_CLASS_LIST.size
        }

        /**
         * position comes from the pager and stays below getCount, which matches the size of the
         * title list.
         */
        override fun getPageTitle(position: Int): String {
            return PAGE_TITLE_DATA[position]
        }
    }
}
