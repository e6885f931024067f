/*
 * Logs in as seeded users and opens MainActivity's "my" tab, whose header is filled by the
 * getUserInfo answer. The first test reads the header counts and opens the become-a-designer
 * dialog twice. Cancelling leaves userType at 1. Submitting sets it to 2 on the server and in
 * SPUtils, and swaps the guide entry for the invited one. The second test opens the collections
 * screen from the tab and reads the first row of two of its pages. Both tests wait for the store
 * tab's answer before destroying the activity, so no answer arrives after it is gone.
 */
package com.pelbenor.imapic.account

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.MyFragment
import com.pelbenor.imapic.ui.my.collect.MyCollectActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectDesignFragment
import com.pelbenor.imapic.ui.my.collect.MyCollectGuidanceFragment
import com.pelbenor.imapic.storeAnswerTaken
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tab 4 when logged in: MyFragment's header from getUserInfo, and the become-a-designer dialog (UpgradeSales). */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    @Test
    fun theHeaderShowsMeAndTheDialogMakesMeADesigner() {
        val server = startServerForApp()
        loginAs(server, 1)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.findViewById<View>(R.id.UI_myPage).performClick()
        // single() fails if the tab holds no MyFragment, or more than one.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().view!!
        fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
        // Polls until the getUserInfo answer has reached the header.
        waitUntil { text(R.id.UI_UserName) == "小林" }
        // For user 1, the header must show 1 following and 0 followers.
        assertEquals(listOf("1", "0"), listOf(text(R.id.UI_Following), text(R.id.UI_follower)))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.UI_Guide).visibility)

        tab.findViewById<View>(R.id.UI_Guide).performClick()
        // The latest dialog is the one this click just opened. Cancelling it must leave the user's
        // row untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.UI_Cancel).performClick()     // not now
        assertEquals(1, server.store.find("users", "id", 1)!!["userType"].asInt)
        tab.findViewById<View>(R.id.UI_Guide).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.UI_Submit).performClick()
        waitUntil { tab.findViewById<View>(R.id.UI_Guide).visibility == View.GONE }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.UI_MyDesignInvited).visibility)
        // The row is read while holding the store's monitor, because the server may write it from
        // its own thread.
        assertEquals(2, synchronized(server.store) { server.store.find("users", "id", 1)!!["userType"].asInt })
        assertEquals(2, SPUtils.getInstance().getInt("USER_TYPE"))
        // Waits for the store tab's list to fill, so that its answer cannot land after destroy
        // below.
        storeAnswerTaken(main)
        screen.pause().stop().destroy()                                          // its bus listeners end with it
    }

    @Test
    fun myCollectionsListTheCollectedDesignAndGuide() {
        val server = startServerForApp()
        loginAs(server, 2)                                                       // 王设计 collected case 3
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.UI_myPage).performClick()
        screen.get().supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().view!!.findViewById<View>(R.id.UI_MyCollect).performClick()
        // The tab's click started MyCollectActivity, and its recorded intent is used to build that
        // screen.
        val collect = Robolectric.buildActivity(MyCollectActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // ViewPager also creates the pages next to the current one. Moving to page 3 therefore
        // brings both the design page and the guide page into existence.
        collect.findViewById<ViewPager>(R.id.UI_ViewPager).currentItem = 3        // 攻略, with 设计 beside it
        fun row(page: Class<out Fragment>): View {
            val list = collect.supportFragmentManager.fragments.single { page.isInstance(it) }.view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView)
            // itemAt(0) alone could return the empty-view row, so the wait is on the adapter's
            // data instead.
            waitUntil { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }            // not the empty view
            return list.itemAt(0)
        }
        // Both pages list the same collected case, and each row shows its title in its own view
        // id.
        assertEquals("陆家嘴花园 三居 新中式", row(MyCollectDesignFragment::class.java).findViewById<TextView>(R.id.UI_Title).text)
        assertEquals("陆家嘴花园 三居 新中式", row(MyCollectGuidanceFragment::class.java).findViewById<TextView>(R.id.UI_CaseName).text)
        storeAnswerTaken(screen.get())
        screen.pause().stop().destroy()
    }
}
