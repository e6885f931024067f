/*
 * Covers app start and the main tabs against a server started for each test. The first test begins
 * logged out and runs the splash into MainActivity. It checks that the my tab opens
 * LoginRegisterActivity, logs in with the SMS code the server stored, and then selects each
 * remaining tab. The second logs in directly and clicks every entry of the my tab, gathering
 * failures into one list. The third waits for LocationSucceedEvent on RxBus when the location fix
 * carries no city. Each test calls storeAnswerTaken and then takes MainActivity through pause,
 * stop and destroy.
 */
package com.pelbenor.imapic.start

import android.Manifest
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.location.StandInLocation
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.LocationSucceedEvent
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.design.DesignOrderListActivity
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.SplashActivity
import com.pelbenor.imapic.ui.my.MyAppointmentActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseActivity
import com.pelbenor.imapic.ui.my.MyCommentActivity
import com.pelbenor.imapic.ui.my.MyInfoActivity
import com.pelbenor.imapic.ui.my.MySetActivity
import com.pelbenor.imapic.ui.my.OrderActivity
import com.pelbenor.imapic.ui.my.UserPreferenceActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.ui.user.UserFollowActivity
import com.pelbenor.imapic.storeAnswerTaken
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the splash, then MainActivity's tabs; tabs 1 to 4 ask for a login, which goes through the login screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * True when v is shown and either is a RecyclerView with at least one item or contains such a
     * view at any depth; this detects a loaded first tab without knowing its layout.
     */
    private fun filledList(v: View): Boolean = v.isShown &&
        ((v is RecyclerView && (v.adapter?.itemCount ?: 0) > 0) || (v is ViewGroup && (0 until v.childCount).any { filledList(v.getChildAt(it)) }))

    @Test
    fun theSplashOpensTheTabsAndTheLoginGateLetsTheUserIn() {
        val server = startServerForApp()
        // The token is removed and afreshBuilder called before any screen starts, so the run
        // begins without a login.
        SPUtils.getInstance().remove("ACCESS_TOKEN")
        RetrofitManager.getInstance().afreshBuilder()
        val app = RuntimeEnvironment.getApplication() as ImapicApplication

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The start button is tapped only once the application's ossClient is non-null.
        waitUntil { app.ossClient != null }
        splash.findViewById<View>(R.id.UI_TvStart).performClick()
        val toMain = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // Moving on to MainActivity also finishes the splash.
        assertTrue(splash.isFinishing)

        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        val main = mainScreen.get()
        // Waits with a larger argument than the other waits here for any visible, non-empty list
        // inside the fragment container; tab UI_a must then be selected.
        waitUntil(10000) { filledList(main.findViewById(R.id.UI_fragment)) }
        assertTrue(main.findViewById<View>(R.id.UI_a).isSelected)

        // Without a login, tab 4 opens the login screen and tab 0 stays selected.
        main.findViewById<View>(R.id.UI_myPage).performClick()
        val toLogin = shadowOf(app).nextStartedActivity
        assertEquals(LoginRegisterActivity::class.java.name, toLogin.component!!.className)
        assertTrue(main.findViewById<View>(R.id.UI_a).isSelected)
        assertFalse(main.findViewById<View>(R.id.UI_myPage).isSelected)

        val login = Robolectric.buildActivity(LoginRegisterActivity::class.java, toLogin).setup().get()
        login.findViewById<EditText>(R.id.UI_Phone).setText("13800000001")
        login.findViewById<View>(R.id.UI_code).performClick()
        // The server's store keeps the code per phone number, so the test reads it from there and
        // types it in.
        waitUntil { server.store.smsCodes["13800000001"] != null }
        login.findViewById<EditText>(R.id.UI_ETCode).setText(server.store.smsCodes["13800000001"])
        login.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { login.isFinishing }
        // The login is proved by the stored ACCESS_TOKEN resolving to a user id on the server.
        assertNotNull(server.store.userIdForToken(SPUtils.getInstance().getString("ACCESS_TOKEN")))

        // Logged in, each tab opens itself.
        for (tab in listOf(R.id.UI_b, R.id.UI_c, R.id.UI_d, R.id.UI_myPage)) {
            main.findViewById<View>(tab).performClick()
            // Polls for each tab in turn to become selected before clicking the next.
            waitUntil { main.findViewById<View>(tab).isSelected }
        }
        // The screens' event subscriptions end with them.
        storeAnswerTaken(main)
        mainScreen.pause().stop().destroy()
    }

    @Test
    fun everyEntryOfTheMyTabOpensItsScreen() {
        val server = startServerForApp()
        loginAs(server, 1)
        val app = RuntimeEnvironment.getApplication()
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        main.findViewById<View>(R.id.UI_myPage).performClick()
        // The my tab is ready once its user name equals user 1's nickName in the users table;
        // intents started up to then are cleared, so each entry is checked against its own start.
        waitUntil { main.findViewById<TextView>(R.id.UI_UserName)?.text?.toString() == server.store.find("users", "id", 1)!!["nickName"].asString }
        shadowOf(app).clearNextStartedActivities()
        val entries = listOf(R.id.UI_UserAvatar to MyInfoActivity::class.java, R.id.UI_MyOrder to OrderActivity::class.java,
            R.id.UI_MyShoppingCart to ShoppingCartActivity::class.java, R.id.UI_MyCollect to MyCollectActivity::class.java,
            R.id.UI_MyCase to MyBoxCaseActivity::class.java, R.id.UI_MyWork to DesignOrderListActivity::class.java,
            R.id.UI_MyPreference to UserPreferenceActivity::class.java, R.id.UI_MyComment to MyCommentActivity::class.java,
            R.id.UI_MySetting to MySetActivity::class.java, R.id.UI_MyAppointment to MyAppointmentActivity::class.java,
            R.id.UI_followerLayout to UserFollowActivity::class.java, R.id.UI_FollowingLayout to UserFollowActivity::class.java)
        // Yields null when an entry started the expected screen and that screen survived setup,
        // idling and teardown; otherwise it yields a message naming the screen and the problem.
        // The follower and following entries both expect UserFollowActivity.
        val broken = entries.mapNotNull { (id, screen) ->
            main.findViewById<View>(id).performClick()
            val opened = shadowOf(app).nextStartedActivity
            if (opened?.component?.className != screen.name) return@mapNotNull "${screen.simpleName}: opened ${opened?.component?.className}"
            try {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(screen as Class<Activity>, opened).setup()
                // The sleep gives background work time to post, and idling the main looper runs
                // what was posted, so failures surface inside this try.
                Thread.sleep(300)
                shadowOf(android.os.Looper.getMainLooper()).idle()
                controller.pause().stop().destroy()
                null
            } catch (e: Throwable) { "${screen.simpleName}: $e" }
        }
        storeAnswerTaken(main)
        mainScreen.pause().stop().destroy()
        // Comparing with an empty list reports every broken entry in one assertion message.
        assertEquals(emptyList<String>(), broken)
    }

    @Test
    fun aFixWithoutACityStillAnnouncesTheLocation() {
        startServerForApp()
        // A null city with Shanghai coordinates; the event must still arrive.
        StandInLocation.set(null, 31.2304, 121.4737)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var located = false
        // Subscribed before MainActivity starts so the event cannot be missed.
        val events = RxBus.get().register(LocationSucceedEvent::class.java, Consumer { located = true })
        try {
            val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil { located }
            storeAnswerTaken(mainScreen.get())
            mainScreen.pause().stop().destroy()
        } finally {
            // Runs even when the test fails, dropping the subscription and restoring the 上海 city
            // for later tests.
            events.dispose()
            StandInLocation.set("上海", 31.2304, 121.4737)
        }
    }
}
