/*
 * Drives the settings, design-preference and password-reset screens under Robolectric against a
 * server that setUp starts fresh for each test. Each test checks what the screen shows and also
 * what the server's store or the local preferences hold afterwards. Asynchronous answers are
 * awaited with waitUntil, which polls a visible condition. Started screens are read from the
 * application's shadow, so each test consumes the started intents in order. Tests that need a user
 * call loginAs first; the cache test works without a login.
 */
package com.pelbenor.imapic.account

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.config.LogoutSucceedEvent
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.account.ForgetPassWordActivity
import com.pelbenor.imapic.ui.my.MySetActivity
import com.pelbenor.imapic.ui.my.UserPreferenceActivity
import com.pelbenor.imapic.ui.web.TextWebActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings (MySetActivity), design preferences (UserPreferenceActivity) and the password reset (ForgetPassWordActivity). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Assigned anew in setUp, so each test works on its own server and store and does not see
     * changes made by an earlier test.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
    }

    @Test
    fun aboutOpensItsPageAndLogOutForgetsTheLogin() {
        loginAs(server, 1)
        var logouts = 0
        // Registered before the screen is built so the logout event posted by the exit tap is
        // counted; it is disposed after the tap, so the single count checked below comes from this
        // test.
        val listening = RxBus.get().register(LogoutSucceedEvent::class.java, Consumer { logouts++ })
        val screen = Robolectric.buildActivity(MySetActivity::class.java).setup().get()

        screen.findViewById<View>(R.id.UI_About).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The click may start the page asynchronously, so the test polls with peek, which leaves
        // the intent in place, before consuming it with nextStartedActivity.
        waitUntil { app.peekNextStartedActivity() != null }
        val page = app.nextStartedActivity
        assertEquals(TextWebActivity::class.java.name, page.component!!.className)
        assertEquals("关于我们", page.getStringExtra("title"))
        // The about page address is server.baseUrl plus the static path, so the check follows
        // whatever address this run's server has.
        assertEquals(server.baseUrl + "static/about.html", page.getStringExtra("url"))

        screen.findViewById<View>(R.id.UI_Exit).performClick()
        listening.dispose()
        // Logging out must empty both the stored user id and the access token; SPUtils reads a
        // missing key back as the empty string.
        assertEquals("", SPUtils.getInstance().getString("userId"))
        assertEquals("", SPUtils.getInstance().getString("ACCESS_TOKEN"))
        assertEquals(1, logouts)
        // The settings screen closes itself after logging out.
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun theCacheIsClearedOnlyWhenItHoldsSomething() {
        // Seeding one entry makes the size label non-zero, so the first clear tap takes the
        // clearing branch.
        CacheDiskUtils.getInstance().put("userInfo", "小林")                       // what MyFragment keeps
        val screen = Robolectric.buildActivity(MySetActivity::class.java).setup().get()
        assertFalse(screen.findViewById<TextView>(R.id.UI_CacheSize).text.startsWith("0"))
        screen.findViewById<View>(R.id.UI_CleanCache).performClick()
        // The toast and the size label are paired into one assertion so that a failure shows both;
        // after clearing, the label reads 0B.
        assertEquals("清理完成" to "0B", ShadowToast.getTextOfLatestToast() to screen.findViewById<TextView>(R.id.UI_CacheSize).text.toString())
        assertEquals(0L, CacheDiskUtils.getInstance().cacheSize)
        // A second tap on the now-empty cache takes the other branch and shows a different toast.
        screen.findViewById<View>(R.id.UI_CleanCache).performClick()
        assertEquals("无需清理", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aColourIsChosenAndUnchosen() {
        loginAs(server, 1)
        val screen = Robolectric.buildActivity(UserPreferenceActivity::class.java).setup().get()
        val cards = screen.findViewById<RecyclerView>(R.id.UI_ColorCardRecyclerView)
        val chosen = screen.findViewById<RecyclerView>(R.id.UI_ColorTagRecyclerView)
        // The colour cards load from the server; the seeded data has four, and cards are tapped
        // only after all of them are bound.
        waitUntil { cards.adapter!!.itemCount == 4 }
        // Reads user 1's stored preference ids straight from the server table, so the checks cover
        // what was saved and not just what the screen shows.
        fun mine() = server.store.table("preferenceChoices").filter { it["userId"].asInt == 1 }.map { it["preferenceId"].asInt }

        // Tapping the first card stores preference id 1, which then appears as one entry in the
        // chosen list.
        cards.itemAt(0).performClick()
        waitUntil { chosen.adapter!!.itemCount == 1 }
        assertEquals(listOf(1), mine())

        // Edit mode is tapped first; the close icon on the chosen entry then removes the colour
        // from the list and from the server table.
        screen.findViewById<View>(R.id.UI_ColorCardEdit).performClick()
        chosen.itemAt(0).findViewById<View>(R.id.UI_CloseIcon).performClick()
        waitUntil { chosen.adapter!!.itemCount == 0 }
        assertEquals(emptyList<Int>(), mine())
    }

    @Test
    fun aForgottenPasswordIsResetWithTheCodeSent() {
        val screen = Robolectric.buildActivity(ForgetPassWordActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.UI_UsernameEditText).setText("13800000009")
        screen.findViewById<View>(R.id.UI_Part1Btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该账号未注册" }

        screen.findViewById<EditText>(R.id.UI_UsernameEditText).setText("13800000003")
        screen.findViewById<View>(R.id.UI_Part1Btn).performClick()
        val part2 = screen.findViewById<View>(R.id.UI_ForgetPart2)
        waitUntil { part2.visibility == View.VISIBLE }
        // The code the server generated for this number is read from its store, standing in for
        // the text message.
        val code = server.store.smsCodes["13800000003"]!!
        screen.findViewById<EditText>(R.id.UI_Password).setText("zhao654321")
        // Picks a code that cannot match the real one: 222222 when the real code happens to be
        // 111111, otherwise 111111.
        screen.findViewById<EditText>(R.id.UI_Code).setText(if (code == "111111") "222222" else "111111")
        screen.findViewById<View>(R.id.UI_Part2Btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A wrong code leaves the screen open.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.UI_Code).setText(code)
        screen.findViewById<View>(R.id.UI_Part2Btn).performClick()
        waitUntil { screen.isFinishing }
        // Success is checked in the store: user 3, the account for this number, now holds the new
        // password.
        assertEquals("zhao654321", server.store.find("users", "id", 3)!!["password"].asString)
    }
}
