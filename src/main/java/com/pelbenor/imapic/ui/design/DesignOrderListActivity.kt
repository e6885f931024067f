/*
 * Shows two tabbed pages of design orders, each page being a fragment inside a ViewPager. initView
 * fills a list of tab titles and a list of fragment classes at matching indices. The inner adapter
 * then reads both lists by page index. Both lists must be filled before the adapter is attached,
 * because its page count is the size of the class list.
 */
package com.pelbenor.imapic.ui.design

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray

import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import kotlinx.android.synthetic.main.activity_design_order_list.*

/**
 *  我的设计订单/邀请设计订单
 */
class DesignOrderListActivity :BaseActivity(){

    // The title and class lists are parallel, so index 0 pairs the first title with
    // MyDesignOrderFragment and index 1 pairs the second with MyInvitedOrderFragment.
    private val PAGE_TITLE_DATA =ArrayList<String>()
    private val FRG_CLASS_LIST =ArrayList<Class<*>>()
    // Keyed by page index, so getItem returns the same fragment instance for a given position.
    private val mFrgsHolder =SparseArray<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_order_list)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }

        PAGE_TITLE_DATA.add("我的需求")
        PAGE_TITLE_DATA.add("设计邀请")

        FRG_CLASS_LIST.add(MyDesignOrderFragment::class.java)
        FRG_CLASS_LIST.add(MyInvitedOrderFragment::class.java)

        UI_ViewPager.adapter =DesignOrderFragmentAdapter()
        // With only two pages, a limit of 2 keeps the other page attached while the user switches
        // tabs.
        UI_ViewPager.offscreenPageLimit =2
        // The tabs are built from the adapter's count and page titles, which is why the adapter is
        // assigned first.
        UI_TabLayout.setupWithViewPager(UI_ViewPager)
    }

    inner class DesignOrderFragmentAdapter :FragmentPagerAdapter(supportFragmentManager){
        override fun getItem(index: Int): Fragment {
            // Fragments are created once per page and cached
            if (mFrgsHolder.get(index) == null) {
                // Reflection calls the public no-argument constructor, so each listed fragment
                // class needs one.
                val frg = FRG_CLASS_LIST[index].newInstance() as Fragment
                mFrgsHolder.put(index, frg)
            }
            return mFrgsHolder.get(index)
        }

        override fun getCount(): Int {
            return FRG_CLASS_LIST.size
        }

        override fun getPageTitle(position: Int): String {
            return PAGE_TITLE_DATA[position]
        }
    }
}
