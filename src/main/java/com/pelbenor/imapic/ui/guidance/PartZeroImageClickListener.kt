/*
 * On a cover click, opens the case's 3D page or its panorama page, reading the activity and case
 * data from the request listener at click time.
 */
package com.pelbenor.imapic.ui.guidance

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity

/**
 * 封面图点击：没有全景图时横屏打开案例的 3D 链接，否则竖屏打开该案例的全景页并带上 3D 链接
 */
class PartZeroImageClickListener(private val requestListener: PartZeroImageRequestListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        // These are read on every click, so the listener's current data is used.
        val activity = requestListener.activity
        val data = requestListener.data
        val intent = Intent()
        if (data.PanoramaImgUrl.isNullOrEmpty()) {
            intent.putExtra("url", data.Link)
            intent.setClass(activity, LandscapeGuideWebViewActivity::class.java)
        } else {
            // For example, caseId 12 gives BASE_URL + "pana?caseId=12", and the 3D link goes along
            // as url3D.
            intent.putExtra("url", BASE_URL + "pana?caseId=" + data.caseId)
            intent.putExtra("url3D", data.Link)
            intent.setClass(activity, PortraitGuideWebViewActivity::class.java)
        }
        ActivityUtils.startActivity(intent)
    }
}
