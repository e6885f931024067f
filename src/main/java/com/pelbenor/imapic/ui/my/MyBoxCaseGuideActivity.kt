/*
 * Hosts three tabbed pages (3D works, 2D works and album) in a ViewPager with a TabLayout, plus
 * one action button that switches the visible fragment between two modes. The pager adapter caches
 * one fragment per page in mFrgsHolder. Through that cache, the button always reaches the live
 * fragment instance. On each page change, the listener relabels the button and replaces its click
 * handler. Page 0 toggles set3DPhoto between 1 and 2, page 2 toggles setAddAlbum with the day,
 * month and year lists, and page 1 hides the button. The album lists arrive through setWorks3DData
 * and are only read when page 2 is selected or its button is clicked.
 */
package com.pelbenor.imapic.ui.my

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_my_box_case_guide.*

class MyBoxCaseGuideActivity : BaseActivity() {

    // Tab titles, matched by index to FRG_CLASS_LIST; getPageTitle indexes this list by position,
    // so both lists must stay the same length.
    private val PAGE_TITLE_DATA = arrayListOf("3D作品", "2D作品", "相册")
    private val FRG_CLASS_LIST = ArrayList<Class<*>>()
    private var dayList:ArrayList<MyBoxPhoto> = ArrayList()
    private var monthList:ArrayList<MyBoxPhoto> = ArrayList()
    private var yearList:ArrayList<MyBoxPhoto> = ArrayList()
    // Filled by both getItem and instantiateItem, so the cached fragment is the one the pager
    // actually shows.
    private val mFrgsHolder = SparseArray<Fragment>()
    private var currentIndexPage=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_box_case_guide)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }
        FRG_CLASS_LIST.add(Works3DFragment::class.java)
        FRG_CLASS_LIST.add(Works2DFragment::class.java)
        FRG_CLASS_LIST.add(WorksAlbumFragment::class.java)
        UI_ViewPager.adapter = MyCollectFragmentAdapter()
        // A limit of 3 keeps every other page alive around any selected page, so the cached
        // fragments stay attached while switching tabs.
        UI_ViewPager.offscreenPageLimit =3
        UI_TabLayout.setupWithViewPager(UI_ViewPager)
        UI_ViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each selection resets the fragment to mode 1, resets the label and replaces
            // UI_Action's click handler, so an unfinished edit on a page is dropped when the user
            // leaves it.
            override fun onPageSelected(index: Int) {
                currentIndexPage=index
                when(index) {
                    0-> {
                        setActionUI(View.VISIBLE)
                        (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=0).let {
                            (it as Works3DFragment).set3DPhoto(1)
                        }
                        UI_Action.text = "选择"
                        UI_Action.setOnClickListener {
                            // The label doubles as the mode state: with "选择" showing, a click sets
                            // "完成" and calls set3DPhoto(2); the next click restores "选择" and mode
                            // 1.
                            if (TextUtils.equals("选择", UI_Action.text)) {
                                UI_Action.text = "完成"
                                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=index).let {
                                    (it as Works3DFragment).set3DPhoto(2)
                            }
                            }  else {
                                UI_Action.text = "选择"
                                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=index).let {
                                    (it as Works3DFragment).set3DPhoto(1)
                                }
                            }
                        }

                    }
                    1->{
                        setActionUI(View.GONE)

                    }
                    // The album page receives whatever lists setWorks3DData last stored, or the
                    // empty defaults if it was never called.
                    2->{
                        setActionUI(View.VISIBLE)
                        (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=2).let {
                            (it as WorksAlbumFragment).setAddAlbum(1,dayList,monthList,yearList)
                        }
                        UI_Action.text = "编辑"
                        UI_Action.setOnClickListener {
                            if (TextUtils.equals("编辑", UI_Action.text)) {
                                UI_Action.text = "完成"
                                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=index).let {
                                    (it as WorksAlbumFragment).setAddAlbum(2,dayList,monthList,yearList)
                                }
                            }  else {
                                UI_Action.text = "编辑"
                                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=index).let {
                                    (it as WorksAlbumFragment).setAddAlbum(1,dayList,monthList,yearList)
                                }
                            }
                        }
                    }
                }

            }

        })


        // Handler for the first page as initially shown, since onPageSelected does not run for it;
        // it targets page 0 directly and is replaced on the first page change.
        UI_Action.setOnClickListener {
            if (TextUtils.equals("选择", UI_Action.text)) {
                UI_Action.text = "完成"
                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=0).let {
                    (it as Works3DFragment).set3DPhoto(2)
                }
            }  else {
                UI_Action.text = "选择"
                (UI_ViewPager.adapter as MyCollectFragmentAdapter).getItem(index=0).let {
                    (it as Works3DFragment).set3DPhoto(1)
                }
            }
        }
        hideProgress()
    }
    fun setActionUI(visiable:Int){
        UI_Action.visibility=visiable


    }

    // The casts need ArrayList instances, and any other List implementation throws
    // ClassCastException. The lists are kept by reference, not copied.
    fun setWorks3DData(dayList: List<MyBoxPhoto>, monthList: List<MyBoxPhoto>, yearList: List<MyBoxPhoto>) {
        this.dayList= dayList as ArrayList<MyBoxPhoto>
        this.monthList =monthList as ArrayList<MyBoxPhoto>
        this.yearList =yearList as ArrayList<MyBoxPhoto>
    }


    inner class MyCollectFragmentAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(index: Int): Fragment {
            // Each page's fragment is created once and then reused
            if (mFrgsHolder[index] == null) {
                // Created by reflection, so each page class needs a no-argument constructor; the
                // order of FRG_CLASS_LIST sets the tab order.
                mFrgsHolder.put(index, FRG_CLASS_LIST[index].newInstance() as Fragment)
            }
            return mFrgsHolder[index]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The FragmentManager may return an already-restored fragment without calling getItem,
            // so caching it here keeps the button and the shown page pointing at the same
            // instance.
            val fragment = super.instantiateItem(container, position) as Fragment
            mFrgsHolder.put(position, fragment)
            return fragment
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
        // Paired with MobclickAgent.onPause so Umeng analytics records this activity's visible
        // time.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
