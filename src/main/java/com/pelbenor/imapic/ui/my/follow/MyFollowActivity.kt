/*
 * Builds a follow-list screen: a title strip over a ViewPager whose pages hold user, optional
 * category and board fragments, chosen by the "isFollowing" intent extra. initData fills two
 * parallel lists, the page titles and the fragment classes, and initView then hands both to the
 * indicator adapter and the pager adapter. The two lists must stay the same size and order,
 * because both adapters index them by page position. Fragments are built by reflection on first
 * request, cached per index, and each gets the same isFollowing flag as an argument. showLoading
 * and cancelLoading let those pages drive the activity's progress display.
 */
package com.pelbenor.imapic.ui.my.follow

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatTextView
import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadCircle
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyFollowActivity : BaseActivity(), IFollowActivity {

    /**
     * Assigned in initView, so it must not be read before onCreate has run.
     */
    private lateinit var mViewpagerAdapter : MyFollowFragmentAdapter
    private var isFollowing : Boolean = false
    /**
     * Title per page; index i must describe the fragment class at FRG_CLASS_LIST[i].
     */
    val PAGE_TITLE_DATA : ArrayList<String> = ArrayList()
    val FRG_CLASS_LIST : ArrayList<Class<*>> = ArrayList()
    /**
     * Fragment instances keyed by page index, filled lazily by getItem.
     */
    private val mFrgsHolder : SparseArray<Fragment> = SparseArray()

    /**
     * Lazy so resources are only read on first use, after the activity is attached, rather than
     * during construction.
     */
    private val mGoldColor : Int by lazy {
        return@lazy resources.getColor(R.color.golden)
    }
    private val mBlackColor : Int by lazy {
        return@lazy resources.getColor(R.color.text_black_4)
    }
    private val mGrayColor : Int by lazy {
        return@lazy resources.getColor(R.color.text_black_3)
    }

    override fun showLoading() {
        showProgress()
    }

    override fun cancelLoading() {
        hideProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_follow)
        // initData must run before initView, since both adapters read the lists it fills.
        initData()
        initView()
    }

    private fun initData() {
        // A missing extra defaults to false, giving two pages and the "被关注" titles.
        this.isFollowing = intent.getBooleanExtra("isFollowing",false)
        PAGE_TITLE_DATA.apply {
            add("用户")
            // With isFollowing true there are three pages and index 1 is the category page;
            // otherwise index 1 is the board page.
            if( isFollowing ) add("主题")
            add("画板")
        }
        FRG_CLASS_LIST.apply {
            add(MyFollowUserFragment::class.java)
            if( isFollowing) add(MyFollowCategoryFragment::class.java)
            add(MyFollowBoardFragment::class.java)
        }
    }

    private fun initView(){
        hideProgress()

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener{ finish() }
        findViewById<TextView>(R.id.UI_Title).text = if( isFollowing ) "关注" else "被关注"
        findViewById<AppCompatTextView>(R.id.UI_MyFollow).text = if( isFollowing ) "我关注的" else "被关注"
        findViewById<ImageView>(R.id.UI_UserAvatar).loadCircle(intent.getStringExtra("headUrl"))
        findViewById<AppCompatTextView>(R.id.UI_MyFollowCount).text = intent.getStringExtra("followCount")

        val viewPagerIndicator : MagicIndicator = findViewById(R.id.UI_ViewPagerIndicator)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter(){

            // Page count follows the title list, so the strip and the pager report the same number
            // of pages.
            override fun getCount(): Int  = PAGE_TITLE_DATA.size
            override fun getTitleView(ctx: Context, index: Int): ColorTransitionPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(ctx)
                simplePagerTitleView.normalColor = mGrayColor
                simplePagerTitleView.selectedColor = mBlackColor
                simplePagerTitleView.text = PAGE_TITLE_DATA[index]
                // Tapping a title moves the pager to that title's index.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.UI_ViewPager).currentItem = index
                }
                return simplePagerTitleView
            }
            override fun getIndicator(ctx: Context): LinePagerIndicator {
                val indicator = LinePagerIndicator(ctx)
                indicator.mode = 1
                indicator.setColors(mGoldColor)
                // 7dp of horizontal padding on both sides of the indicator line.
                val padding = 7.dp2px(this@MyFollowActivity)
                indicator.setPadding(padding,0,padding,0)
                return indicator
            }
        }
        viewPagerIndicator.navigator = commonNavigator
        mViewpagerAdapter = MyFollowFragmentAdapter()
        findViewById<ViewPager>(R.id.UI_ViewPager).adapter = mViewpagerAdapter
        // With at most three pages, a limit of 2 keeps every page alive once created.
        findViewById<ViewPager>(R.id.UI_ViewPager).offscreenPageLimit = 2
        // Links the pager and the indicator so that scrolling and selection in one are mirrored in
        // the other.
        ViewPagerHelper.bind(findViewById(R.id.UI_ViewPagerIndicator),findViewById(R.id.UI_ViewPager))
    }

    inner class MyFollowFragmentAdapter : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Creates the fragment on the first request for an index, then returns the cached one;
         * e.g. index 0 always yields the same user fragment.
         */
        override fun getItem(index: Int): Fragment {
            if (mFrgsHolder.get(index) == null) {
                // newInstance needs a public no-argument constructor on each listed fragment
                // class.
                val frg = (FRG_CLASS_LIST[index].newInstance() as Fragment?)?.apply {
                    val bundle = Bundle()
                    // Each page receives the same flag the activity read, so it can load the
                    // matching list.
                    bundle.putBoolean("isFollowing",isFollowing)
                    this.arguments = bundle
                }
                mFrgsHolder.put(index,frg)
            }
            return mFrgsHolder.get(index)
        }

        override fun getCount(): Int {
            return PAGE_TITLE_DATA.size
        }
    }
}
