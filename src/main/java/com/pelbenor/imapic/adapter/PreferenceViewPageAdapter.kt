/*
 * Pages a fixed fragment list through a ViewPager, in list order.
 */
package com.pelbenor.imapic.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class PreferenceViewPageAdapter(var data: ArrayList<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        return if (data.size > 0) data[position] else null
    }

    override fun getCount(): Int {
        // This yields data.size either way. An empty list gives 0 pages, so getItem is never asked
        // for one.
        return if (data.size > 0) data.size else 0
    }
}
