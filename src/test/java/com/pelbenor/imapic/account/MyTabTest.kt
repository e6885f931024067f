package com.pelbenor.imapic.account

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.MyFragment
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().view!!
        fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.UI_UserName) == "小林" }
        assertEquals(listOf("1", "0"), listOf(text(R.id.UI_Following), text(R.id.UI_follower)))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.UI_Guide).visibility)

        tab.findViewById<View>(R.id.UI_Guide).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.UI_Cancel).performClick()     // not now
        assertEquals(1, server.store.find("users", "id", 1)!!["userType"].asInt)
        tab.findViewById<View>(R.id.UI_Guide).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.UI_Submit).performClick()
        waitUntil { tab.findViewById<View>(R.id.UI_Guide).visibility == View.GONE }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.UI_MyDesignInvited).visibility)
        assertEquals(2, synchronized(server.store) { server.store.find("users", "id", 1)!!["userType"].asInt })
        assertEquals(2, SPUtils.getInstance().getInt("USER_TYPE"))
        screen.pause().stop().destroy()                                          // its bus listeners end with it
    }
}
