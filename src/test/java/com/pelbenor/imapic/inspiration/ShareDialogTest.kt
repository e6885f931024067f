/*
 * Opens the share sheet over a plain BaseActivity and taps its WeChat entry. It checks that the
 * sheet closes, that a toast explains the share can't go ahead, and that photo 1's sharedCount in
 * the store is 1 afterwards.
 */
package com.pelbenor.imapic.inspiration

import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sharing a photo to WeChat: the sheet closes, and without WeChat on this host the app says so and reports no share. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    @Test
    fun sharingWithoutWeChatTellsTheUserAndCountsNothing() {
        val server = startServerForApp()
        // A bare BaseActivity is enough to host the sheet, which has arguments and a dialog and is
        // shown with showAllowingStateLoss.
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val sheet = ShareDiaLog.createBuilder(host).setPageType_2(1).setPageTypeID_2(1)
            .setUrl(server.baseUrl + "ios3/static/share1/photo.html?id=1&type=0").setContext("浅色木地板配布艺沙发").setTitle("北欧原木客厅")
            .showAllowingStateLoss()
        waitUntil { sheet.dialog?.isShowing == true }
        // setPageType_2(1) ends up in the sheet's arguments under the key sharePageType.
        assertEquals(1, sheet.arguments!!.getInt("sharePageType"))
        sheet.dialog!!.findViewById<View>(R.id.UI_Wechat).performClick()
        // The sheet can close by dropping its dialog or by hiding it, so either outcome is
        // accepted.
        waitUntil { sheet.dialog == null || !sheet.dialog!!.isShowing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("目前您的微信版本过低或未安装微信"))
        // find looks up the photos row whose id is 1, and !! fails the test if that row is
        // missing.
        assertEquals(1, synchronized(server.store) { server.store.find("photos", "id", 1)!!["sharedCount"].asInt })
    }
}
