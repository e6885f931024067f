/*
 * Shows a back button and a tab strip bound to a pager of four collection fragments, one per title
 * in PAGE_TITLE_DATA. onCreate sets the layout, then initView fills FRG_CLASS_LIST and attaches
 * the adapter. The adapter creates each page's fragment on first request and caches it in
 * mFrgsHolder, so later requests for that index return the same instance.
 */
package com.pelbenor.imapic.ui.my.collect

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray

import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_my_collect.*


class MyCollectActivity : BaseActivity() {

    // Tab titles, read by position in parallel with FRG_CLASS_LIST, so both lists must keep the
    // same length and order.
    private val PAGE_TITLE_DATA = arrayListOf("商品", "画板", "设计", "攻略")

    private val FRG_CLASS_LIST = ArrayList<Class<out Fragment>>()

    // Fragments created so far, keyed by page index
    private val mFrgsHolder = SparseArray<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        // The order of these adds sets the page order and must match PAGE_TITLE_DATA.
        FRG_CLASS_LIST.add(MyCollectProductFragment::class.java)
        FRG_CLASS_LIST.add(MyCollectPictureFragment::class.java)
        FRG_CLASS_LIST.add(MyCollectDesignFragment::class.java)
        FRG_CLASS_LIST.add(MyCollectGuidanceFragment::class.java)

        UI_ViewPager.adapter = MyCollectFragmentAdapter()
        // With four pages, a limit of three keeps every page attached once it has been created.
        UI_ViewPager.offscreenPageLimit = 3
        UI_TabLayout.setupWithViewPager(UI_ViewPager)

        hideProgress()
    }

    inner class MyCollectFragmentAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(index: Int): Fragment {
            // The fragment is built through its no-argument constructor only the first time an
            // index is asked for.
            if (mFrgsHolder[index] == null) {
                mFrgsHolder.put(index, FRG_CLASS_LIST[index].newInstance())
            }
            return mFrgsHolder[index]
        }

        override fun getCount(): Int {
            return FRG_CLASS_LIST.size
        }

        override fun getPageTitle(position: Int): String {
            return PAGE_TITLE_DATA[position]
        }

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this);
    }
}
