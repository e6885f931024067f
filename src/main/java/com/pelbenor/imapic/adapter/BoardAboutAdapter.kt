/*
 * Pages a ViewPager through a fixed list of RecyclerViews built by the caller up front; each page
 * view itself serves as the page key, which is why isViewFromObject just compares the view with
 * the returned object.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class BoardAboutAdapter(var context: Context,
                        var page: ArrayList<RecyclerView>,
                        var pageTitle: ArrayList<String> = arrayListOf()): PagerAdapter(){
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(page[position])
        return page[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(page[position])
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun getCount(): Int {
        return page.size
    }


    override fun getPageTitle(position: Int): CharSequence? {
        // An empty title list gives every tab an empty title; a non-empty one needs an entry for
        // each page or indexing fails.
        return if (pageTitle.isNotEmpty()) pageTitle[position] else ""
    }
}
