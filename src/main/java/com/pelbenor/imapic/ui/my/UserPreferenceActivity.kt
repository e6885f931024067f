/*
 * Builds a three-tab preference screen: a view pager holds colour, material and style fragments,
 * and a MagicIndicator tab strip sits above it. Titles in page and fragments in fragmentPage are
 * added in the same order, so title i labels fragment i, and the navigator adapter reads page for
 * both its count and its titles. ViewPagerHelper.bind makes the indicator follow the pager, and
 * tapping a title moves the pager. initView touches the synthetic view properties, so it must run
 * after setContentView.
 */
package com.pelbenor.imapic.ui.my

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.SizeUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.PreferenceViewPageAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.ui.main.preference.PreferenceColorFragment
import com.pelbenor.imapic.ui.main.preference.PreferenceMaterialFragment
import com.pelbenor.imapic.ui.main.preference.PreferenceStyleFragment
import com.pelbenor.imapic.view.PrefercenceClipPagerTitleView
import kotlinx.android.synthetic.main.activity_user_preference.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class UserPreferenceActivity : BaseActivity() {
    private lateinit var preferenceViewPageAdapter: PreferenceViewPageAdapter
    /**
     * Tab titles that getCount and getTitleView read, so this list's size must match fragmentPage.
     */
    private var page = ArrayList<String>()
    private val fragmentPage = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_preference)
        initView()
        initData()
    }

    private fun initView() {
        // Order matters: each title here pairs with the fragment added at the same position below.
        page.add("色卡")
        page.add("材质")
        page.add("风格")
        fragmentPage.add(PreferenceColorFragment())
        fragmentPage.add(PreferenceMaterialFragment())
        fragmentPage.add(PreferenceStyleFragment())

         // The pager's pages come from fragmentPage, in that list's order.
         preferenceViewPageAdapter = PreferenceViewPageAdapter(
                this.fragmentPage,
                supportFragmentManager
            )
        UI_ViewPager.adapter = preferenceViewPageAdapter
        var mCommonNavigator = CommonNavigator(this)
        mCommonNavigator.run {
            adapter = object : CommonNavigatorAdapter() {
                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    return PrefercenceClipPagerTitleView(this@UserPreferenceActivity).apply {
                        text = page[index]
                        setTextColor(Color.parseColor("#333333"))
                        setClipColor(Color.WHITE)
                        // A tap jumps the pager to this tab; the bind call below then moves the
                        // indicator to match.
                        setOnClickListener { UI_ViewPager.currentItem = index }
                    }
                }

                override fun getCount(): Int {
                    return page.size
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    return LinePagerIndicator(this@UserPreferenceActivity).apply {
                        val height = SizeUtils.dp2px(38F)
                        val strokeWidth = SizeUtils.dp2px(1F)
                        // the indicator fills the navigator height minus a border on top and bottom
                        lineHeight = (height - strokeWidth * 2).toFloat()
                        // Half the line height gives fully rounded ends; e.g. at 2x density, 76px
                        // - 2*2px = 72px height, 36px radius, 2px offset.
                        roundRadius = lineHeight / 2f
                        yOffset = strokeWidth.toFloat()
                        setColors(Color.parseColor("#ba9d76"))
                    }
                }
            }

        }
        UI_MagicIndicator.navigator = mCommonNavigator
        // Forwards pager scroll and selection events to the indicator, so the pill tracks swipes
        // as well as taps.
        ViewPagerHelper.bind(UI_MagicIndicator, UI_ViewPager)
        hideProgress()
    }

    private fun initData() {

    }
}
