/*
 * Checks that a WeChat Open SDK pay request leads to WXPayEntryActivity posting the pay result
 * code on RxBus and finishing. The package manager is given an entry for the activity so that
 * sendReq has somewhere to start. The intent it starts is then used to create the activity, while
 * a bus registration collects every WxPayrespEvent code.
 */
package com.pelbenor.imapic.wxapi

import android.content.pm.ActivityInfo
import com.pelbenor.imapic.config.WxPayrespEvent
import com.pelbenor.imapic.tools.RxBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {

    @Test
    fun payOutcomeFromWeChatReachesTheBus() {
        val app = RuntimeEnvironment.getApplication()
        // Without this entry Robolectric's package manager has no activity with this name, and the
        // test needs sendReq to report that it was sent.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = WXPayEntryActivity::class.java.name
            packageName = app.packageName
        })
        val codes = ArrayList<Int>()
        // Codes are gathered in a list, so a second event would also make the list comparison
        // fail.
        val registration = RxBus.get().register(WxPayrespEvent::class.java, Consumer { codes.add(it.code) })

        val api = WXAPIFactory.createWXAPI(app, null)
        // The same app id is used as the request's appId.
        api.registerApp("wx-app")
        val sent = api.sendReq(PayReq().apply {
            appId = "wx-app"; partnerId = "p1"; prepayId = "pre1"; packageValue = "Sign=WXPay"
            nonceStr = "n1"; timeStamp = "1700000000"; sign = "s1"
        })
        // Only create() is run; the test expects the result to be posted and the activity to
        // finish during it.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity)
            .create().get()
        // Disposed before the assertions, so the subscription ends whether or not they pass.
        registration.dispose()

        assertTrue(sent)
        // Nothing was paid: WeChat answers that the user cancelled.
        assertEquals(listOf(-2), codes)
        assertTrue(entry.isFinishing)
    }
}
