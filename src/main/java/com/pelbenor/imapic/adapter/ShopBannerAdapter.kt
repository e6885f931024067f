/*
 * Supplies the pages of a looping shop banner by wrapping each page index onto the list of banner
 * beans. A bean whose jumpPage is -1 becomes a video page, and every other bean becomes an image
 * page. Each video page reports play, loading, pause and error through an anonymous callback,
 * which forwards the event to whatever VideoCallBackInterface the adapter holds at that moment.
 */
package com.pelbenor.imapic.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.ui.store.FragmentImage
import com.pelbenor.imapic.ui.store.FragmentVideo

class ShopBannerAdapter(fm: FragmentManager?, customBeans: List<ShopBean.BannerBean>) : FragmentPagerAdapter(fm) {
    /**
     * Banner entries, which must not be empty because getItem divides the page position by their
     * count.
     */
    var customBeans: List<ShopBean.BannerBean>


    var videoCallBackInterface: VideoCallBackInterface? = null

    /**
     * This can be called before or after pages are created, because the page callbacks read the
     * field each time an event arrives.
     */
    internal fun setVideoCallBackInterface(videoCallBackInterface: VideoCallBackInterface) {
        this.videoCallBackInterface = videoCallBackInterface
    }

    init {
        this.customBeans = customBeans
    }

    override fun getItem(position: Int): Fragment {
        // Wraps the huge page index onto the list; for example, 3 beans and position 7 give 7 % 3
        // = 1.
        val p = position % customBeans.size
        if (customBeans[p].jumpPage == -1) {
            val videoUrl = customBeans[p].indexPic
            val coverImg = customBeans[p].coverPic
            val videoFragment = FragmentVideo.newInstance(videoUrl, coverImg)
            videoFragment.setVideoCallBackInterface(
                    object : FragmentVideo.VideoCallBackInterface {
                        override fun pause() {
                            if (null != videoCallBackInterface) videoCallBackInterface?.pause()

                        }

                        override fun play() {
                            if (null != videoCallBackInterface) videoCallBackInterface?.play()
                        }

                        override fun loading() {
                            if (null != videoCallBackInterface) videoCallBackInterface?.loading()
                        }

                        override fun error() {
                            if (null != videoCallBackInterface) videoCallBackInterface?.error()
                        }

                    })
            return videoFragment
        } else {
            return FragmentImage.newInstance(customBeans[p])
        }

    }

    // Practically endless page count so the banner can loop; getItem wraps the position
    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }

    interface VideoCallBackInterface {
        fun play()
        fun loading()
        fun pause()
        fun error()
    }
}
