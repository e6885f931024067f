package com.pelbenor.imapic.account

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.account.BindPhoneActivity
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.web.TextWebActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in with phone and SMS code on LoginRegisterActivity, the login gate of the app. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterActivityTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
    }

    private fun open() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    /** Types the phone, asks for the code and types the one the server "sent". */
    private fun LoginRegisterActivity.enterPhoneAndCode(phone: String, code: ((String) -> String)? = null) {
        findViewById<EditText>(R.id.UI_Phone).setText(phone)
        findViewById<View>(R.id.UI_code).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        assertFalse(findViewById<View>(R.id.UI_code).isEnabled)
        val sent = server.store.smsCodes[phone]!!
        findViewById<EditText>(R.id.UI_ETCode).setText(code?.invoke(sent) ?: sent)
    }

    @Test
    fun aKnownPhoneLogsInWithItsSmsCode() {
        var logins = 0
        val listening = RxBus.get().register(LoginSucceedEvent::class.java, Consumer { logins++ })
        val screen = open()
        screen.enterPhoneAndCode("13800000002")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { screen.isFinishing }
        listening.dispose()

        val sp = SPUtils.getInstance()
        assertEquals("2", sp.getString("userId"))
        assertEquals(2, server.store.userIdForToken(sp.getString("ACCESS_TOKEN")))
        assertEquals("13800000002", sp.getString("USER_ACC"))
        assertEquals("王设计", sp.getString("USER_NICKNAME"))
        assertEquals(2, sp.getInt("USER_TYPE"))
        assertEquals(1, logins)
        assertNull("a code is good for one login", server.store.smsCodes["13800000002"])
    }

    @Test
    fun aNewPhoneIsRegisteredThenLoggedIn() {
        val screen = open()
        screen.enterPhoneAndCode("13900000009")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { screen.isFinishing }

        val user = server.store.find("users", "userName", "13900000009")!!
        assertEquals(user["id"].asString, SPUtils.getInstance().getString("userId"))
        assertEquals(user["id"].asInt, server.store.userIdForToken(SPUtils.getInstance().getString("ACCESS_TOKEN")))
    }

    @Test
    fun aWrongCodeIsRefusedAndNothingIsStored() {
        val screen = open()
        screen.enterPhoneAndCode("13800000001") { sent -> if (sent == "1111") "2222" else "1111" }
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "输入的验证码有误" }
        assertFalse(screen.isFinishing)
        assertEquals("", SPUtils.getInstance().getString("ACCESS_TOKEN"))
    }

    @Test
    fun theFormAsksForAValidPhoneAndACodeBeforeAnyRequest() {
        val screen = open()
        screen.findViewById<View>(R.id.UI_code).performClick()
        assertEquals("输入手机号", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.UI_Phone).setText("1380000")
        screen.findViewById<View>(R.id.UI_code).performClick()
        assertEquals("输入有效的手机号", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.UI_Phone).setText("13800000001")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        assertEquals("输入验证码", ShadowToast.getTextOfLatestToast())
        assertTrue(server.store.smsCodes.isEmpty())
    }

    @Test
    fun qqSignInIsRefusedByTheStandIn() {
        val screen = open()
        screen.findViewById<View>(R.id.UI_loginQQ).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theUserAgreementOpensInTextWebActivity() {
        val screen = open()
        val protocol = screen.findViewById<TextView>(R.id.UI_protocol)
        (protocol.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single().onClick(protocol)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(TextWebActivity::class.java.name, intent.component!!.className)
        assertEquals("用户协议", intent.getStringExtra("title"))
        assertEquals(server.baseUrl + "static/agreement.html", intent.getStringExtra("url"))

        val page = Robolectric.buildActivity(TextWebActivity::class.java, intent).setup().get()
        assertEquals("用户协议", page.findViewById<TextView>(R.id.UI_Title).text.toString())
    }

    /** What LoginRegisterActivity opens when a QQ account has no phone yet (the QQ sign-in itself is refused here). */
    @Test
    fun aQqAccountIsBoundToThePhoneAndLogsIn() {
        val opened = Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity::class.java).putExtra("paramsKey", "qqId")
            .putExtra("paramsKeyId", "QQ-5F2A").putExtra("face", "img/qq-face.png").putExtra("nikeName", "QQ用户").putExtra("phone", "")
        val controller = Robolectric.buildActivity(BindPhoneActivity::class.java, opened).setup()
        val screen = controller.get()
        val submit = screen.findViewById<View>(R.id.UI_loginSubmit)
        screen.findViewById<EditText>(R.id.UI_Phone).setText("13800000001")
        assertFalse("no code yet", submit.isEnabled)
        screen.findViewById<View>(R.id.UI_code).performClick()
        waitUntil { server.store.smsCodes["13800000001"] != null }
        screen.findViewById<EditText>(R.id.UI_ETCode).setText(server.store.smsCodes["13800000001"])
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitUntil { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("QQ-5F2A", server.store.find("users", "id", 1)!!["qqId"].asString)
        assertEquals("1", SPUtils.getInstance().getString("userId"))
        assertEquals(1, server.store.userIdForToken(SPUtils.getInstance().getString("ACCESS_TOKEN")))
    }
}
