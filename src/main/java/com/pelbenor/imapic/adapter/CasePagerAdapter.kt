/*
 * Builds ViewPager pages for a house type's case list. Each page is inflated from
 * item_house_project and shows the case image, author avatar and name, and three counts. Tapping a
 * page opens LandscapeWebActivity with the case's URL. instantiateItem returns the page view
 * itself as the key object, so destroyItem removes that view and isViewFromObject matches it by
 * identity.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.web.LandscapeWebActivity

class CasePagerAdapter(private val mData: ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>, private val mContext: Context) : PagerAdapter() {

    override fun getCount(): Int = mData.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val infosBean = mData[position]
        // A new view is inflated each time a page is instantiated; views are not reused between
        // pages.
        val view = View.inflate(mContext, R.layout.item_house_project, null)
        val uiCaseImage = view.findViewById<ImageView>(R.id.UI_CaseImage)
        uiCaseImage.load(infosBean.image)
        val uiAvatar = view.findViewById<ImageView>(R.id.UI_CaseAuthorAvatar)
        uiAvatar.loadCircle(infosBean.avatar)
        view.findViewById<TextView>(R.id.UI_CaseName).text = infosBean.caseName
        view.findViewById<TextView>(R.id.UI_CaseAuthorName).text = infosBean.nickname
        // String concatenation turns the numeric counts into text before they are assigned.
        view.findViewById<TextView>(R.id.UI_CaseFabulousCount).text = "" + infosBean.fabulousCount
        view.findViewById<TextView>(R.id.UI_CaseCollectionCount).text = "" + infosBean.collectionCount
        view.findViewById<TextView>(R.id.UI_CaseCommentCount).text = "" + infosBean.commentCount

        view.setOnClickListener({
            val intent = Intent()
            // The case URL is put under the key "url" for the started activity.
            intent.putExtra("url", infosBean.andriodCaseUrl)
            intent.setClass(mContext, LandscapeWebActivity::class.java)
            ActivityUtils.startActivity(intent)
        })
        // PagerAdapter leaves it to the adapter to add the page to the container, so the view must
        // be added here before it is returned.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * The key returned by instantiateItem is the view itself, so a reference check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }


}
