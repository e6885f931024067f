/*
 * Opens BindPhoneActivity directly with the extras of a WeChat sign-in and walks its SMS code flow
 * against the app's test server. The test asks for a code, submits a wrong one and checks that the
 * screen stays open, then submits the one the server sent. Afterwards the result code must be
 * RESULT_OK, seeded user 3 must carry the WeChat id, and the saved user id and token must both
 * belong to that user.
 */
package com.pelbenor.imapic.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.account.BindPhoneActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Binding a WeChat account to a phone (BindPhoneActivity), with the extras LoginRegisterActivity sends after a
 * WeChat/QQ authorisation (which the Umeng stand-in refuses, so the screen is opened here directly).
 */
@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {
    @Test
    fun aWeChatAccountIsBoundToAPhoneWithItsCode() {
        val server = startServerForApp()
        // Removing the token makes sure that the token read at the end can only come from this
        // binding.
        SPUtils.getInstance().remove("ACCESS_TOKEN")
        val intent = Intent().putExtra("paramsKey", "weixinId").putExtra("paramsKeyId", "wx-open-77")
            .putExtra("face", server.baseUrl + "img/face-wx.png").putExtra("nikeName", "微信用户").putExtra("phone", "")
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.UI_Phone).setText("13800000003")
        screen.findViewById<View>(R.id.UI_code).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        // The server's store keeps the last code sent for each phone, so the test can type the
        // real one.
        val code = server.store.smsCodes["13800000003"]!!

        // Picks whichever of two fixed codes differs from the sent code, so this code is wrong
        // whatever was sent.
        screen.findViewById<EditText>(R.id.UI_ETCode).setText(if (code == "1111") "2222" else "1111")
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "输入的验证码有误" }
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.UI_ETCode).setText(code)
        screen.findViewById<View>(R.id.UI_loginSubmit).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The phone belongs to seeded user 3, so the WeChat id lands on that row.
        assertEquals("wx-open-77", server.store.find("users", "id", 3)!!["weixinId"].asString)
        assertEquals("3", SPUtils.getInstance().getString("userId"))
        assertEquals(3, server.store.userIdForToken(SPUtils.getInstance().getString("ACCESS_TOKEN")))
    }
}
