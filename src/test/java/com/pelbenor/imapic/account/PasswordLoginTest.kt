/*
 * Drives LoginRegActivity, the password screen, against a fresh test server; any saved token and
 * user id are removed first. One test checks the empty-phone toast, then a wrong password, then
 * the right one, while counting login events. The other fills the sign-up form. It first types a
 * phone that is already taken, then enters the code, name and password, and needs the agreement
 * box to be checked. It then follows on to RegisterPreferenceActivity, where two picks are saved
 * on the new user.
 */
package com.pelbenor.imapic.account

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.account.LoginRegActivity
import com.pelbenor.imapic.ui.account.RegisterPreferenceActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The older login page (LoginRegActivity): password login, and sign-up with a code, then the interest picks (RegisterPreferenceActivity). */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest {
    private lateinit var server: ImapicServer

    @Before fun setUp() {
        server = startServerForApp()
        // Clearing both keys means that a token or user id seen later was written by this test's
        // own login.
        SPUtils.getInstance().remove("ACCESS_TOKEN"); SPUtils.getInstance().remove("userId")
    }

    @Test
    fun aPasswordLogsInOnlyWhenItIsRight() {
        var logins = 0
        val listening = RxBus.get().register(LoginSucceedEvent::class.java, Consumer { logins++ })
        val screen = Robolectric.buildActivity(LoginRegActivity::class.java).setup().get()
        // With nothing typed, the phone check fires at once, before any request, so no wait is
        // needed.
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        assertEquals("输入手机号", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.UI_loginAcc).setText("13800000002")
        screen.findViewById<EditText>(R.id.UI_loginPwd).setText("wang000000")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        // The server refuses the wrong password, and the screen must stay open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码或密码错误" }
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.UI_loginPwd).setText("wang123456")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { screen.isFinishing }
        listening.dispose()
        // Only the right password posts an event; the refused try posts none.
        assertEquals(1, logins)
        assertEquals("2", SPUtils.getInstance().getString("userId"))
        assertEquals(2, server.store.userIdForToken(SPUtils.getInstance().getString("ACCESS_TOKEN")))
    }

    @Test
    fun signingUpWithTheCodeSentThenPickingInterests() {
        val screen = Robolectric.buildActivity(LoginRegActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.UI_selectReg).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.UI_regLayout).visibility)
        // Typing a phone already held by a seeded user brings up an alert dialog with no button
        // press. The wait polls until it shows.
        screen.findViewById<EditText>(R.id.UI_regAcc).setText("13800000003")                  // taken
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()

        screen.findViewById<EditText>(R.id.UI_regAcc).setText("13900000007")
        screen.findViewById<View>(R.id.UI_getCode).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        // The code typed is the one the server stored for this phone.
        screen.findViewById<EditText>(R.id.UI_regCode).setText(server.store.smsCodes["13900000007"])
        screen.findViewById<EditText>(R.id.UI_regName).setText("小周")
        screen.findViewById<EditText>(R.id.UI_regPwd).setText("zhou123456")
        screen.findViewById<View>(R.id.UI_regSubmit).performClick()
        // Submit is refused at once, with no request, while the agreement box is unchecked.
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast())
        screen.findViewById<CheckBox>(R.id.UI_regProtocol).isChecked = true
        screen.findViewById<View>(R.id.UI_regSubmit).performClick()
        // Here a successful sign-up shows as a started activity, not as the screen finishing.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RegisterPreferenceActivity::class.java.name, next.component!!.className)
        val user = server.store.find("users", "userName", "13900000007")!!
        // The new row holds the nickname typed in the form.
        assertEquals("小周", user["nickName"].asString)

        val picks = Robolectric.buildActivity(RegisterPreferenceActivity::class.java, next).setup().get()
        val list = picks.findViewById<RecyclerView>(R.id.UI_registerPreferenceRecyclerView)
        // Both conditions must hold before the rows are clicked: the list holds the six items, and
        // a token is saved for the new user.
        waitUntil { picks.preferenceList.size == 6 && SPUtils.getInstance().getString("ACCESS_TOKEN").isNotEmpty() }   // logged in with the new password
        // The saved user id is the id of the new row.
        assertEquals(user["id"].asString, SPUtils.getInstance().getString("userId"))
        // Rows 0 and 2 are chosen, and the user's categorys must end up as [1, 3].
        list.itemAt(0).findViewById<View>(R.id.UI_PreferenceSelect).performClick()
        list.itemAt(2).findViewById<View>(R.id.UI_PreferenceSelect).performClick()
        picks.findViewById<View>(R.id.UI_registerPreferenceSubmit).performClick()
        waitUntil { picks.isFinishing }
        // The row is read while holding the store's monitor, because the server may write it from
        // its own thread.
        assertEquals(listOf(1, 3), synchronized(server.store) { user["categorys"].asJsonArray.map { it.asInt } })
    }
}
