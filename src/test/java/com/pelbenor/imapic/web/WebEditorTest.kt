/*
 * Calls the JavaScriptInterface that the landscape and portrait web editor screens register as
 * "AndroidMethod" directly, the same way page script would. Each test opens a screen with an
 * editor URL, waits for the JavaScript handshake the screen sends to its page when it applies, and
 * then checks what each bridge call leads to: share sheet arguments, started intents, toasts,
 * orientation, a finished screen, a new case in the store, or the page loaded again.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.PhotoLenvovBean
import com.pelbenor.imapic.config.HOUSE_EDITOR_HTML
import com.pelbenor.imapic.config.HOUSE_FREE_HTML
import com.pelbenor.imapic.config.SELECT_LABEL_HTML
import com.pelbenor.imapic.config.SHARE_CASE_HTML
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.boxdesign.ARScanHouseActivity
import com.pelbenor.imapic.ui.boxdesign.PhotoLenovoActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.web.JavaScriptInterface
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.ui.web.PortraitWebActivity
import com.pelbenor.imapic.waitUntil
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The web editors' pages calling into the app through window.AndroidMethod (JavaScriptInterface). */
@RunWith(RobolectricTestRunner::class)
class WebEditorTest {
    /**
     * Reset in logIn before every test.
     */
    private lateinit var server: ImapicServer
    private val screens = Screens()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }
    @After fun close() = screens.closeAll()

    /**
     * Declared non-null, so a call that started no activity fails inside this helper rather than
     * at a later use.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * Always puts the "url" extra. extras then runs with the Intent as its receiver, so callers
     * add putExtra calls directly.
     */
    private fun <T : FragmentActivity> open(cls: Class<T>, url: String, extras: Intent.() -> Unit = {}) =
        screens.start(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url).apply(extras))
    /**
     * The share sheet is shown as a ShareDiaLog fragment, possibly after the call returns. The
     * test waits for it and returns the first one found.
     */
    private fun shareSheet(screen: FragmentActivity): ShareDiaLog {
        waitUntil { screen.supportFragmentManager.fragments.any { it is ShareDiaLog } }
        return screen.supportFragmentManager.fragments.first { it is ShareDiaLog } as ShareDiaLog
    }
    /**
     * Builds the argument shareCase expects. The sheet's shareUrl comes from "pelbenor" while
     * "url" stays empty, and imageUrl comes from imgUrl. title is inserted without escaping, so it
     * must contain no quotes or backslashes.
     */
    private fun shareJson(title: String) = """{"type":1,"imgUrl":"${server.baseUrl}img/case-1.png","title":"$title","url":"","box":"",""" +
        """"pelbenor":"${server.baseUrl}ios3/case/editor.html?caseId=1","desc":"我的设计"}"""

    @Test
    fun theHouseEditorPageSharesOpensProductsSavesPicturesAndTurns() {
        val web = open(LandscapeWebActivity::class.java, "$HOUSE_EDITOR_HTML?houseTypeId=2")
        // The screen is expected to call checkLogin on its page. Waiting for that call makes sure
        // setup has reached the page before the bridge is used.
        waitUntil { shadowOf(pageOf(web)).lastEvaluatedJavascript?.startsWith("javascript:checkLogin(") == true }
        val page = bridgeOf(web, "AndroidMethod") as JavaScriptInterface

        page.shareCase(shareJson("我的客厅"))
        val sheet = shareSheet(web)
        // The sheet's arguments carry the title from the JSON unchanged.
        assertEquals("我的客厅", sheet.arguments!!.getString("shareTitle"))
        assertEquals(server.baseUrl + "ios3/case/editor.html?caseId=1", sheet.arguments!!.getString("shareUrl"))

        // The id is given as a String and arrives as the int extra 3.
        page.productDetails("3")
        assertEquals(3, nextStarted().also { assertEquals(ProductDetailsActivity::class.java.name, it.component!!.className) }.getIntExtra("productId", 0))

        // A real 4×4 PNG, so the first save has valid image bytes to decode.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // NO_WRAP keeps line breaks out of the Base64 text in the data URL.
        page.saveImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        page.saveImage("data:image/png;base64,A")             // cut short: not Base64
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存失败" }

        // Like productDetails, this start is checked right away without waiting.
        page.startARScanHouseActivity()
        assertEquals(ARScanHouseActivity::class.java.name, nextStarted().component!!.className)
        page.screenOrientationPortrait()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.requestedOrientation)
        page.back()
        assertTrue(web.isFinishing)
    }

    @Test
    fun aDrawnRoomTakesAStylePhotoAndBecomesANewCase() {
        // Opens the free-drawing editor, whose bridge starts the style photo picker.
        val web = open(LandscapeWebActivity::class.java, HOUSE_FREE_HTML)
        (bridgeOf(web, "AndroidMethod") as JavaScriptInterface).skipStyleSelect("1", "2", "18.5")
        // The picker's intent is kept because it is used both to open the picker and to return its
        // result.
        val styleIntent = nextStarted()
        assertEquals(PhotoLenovoActivity::class.java.name, styleIntent.component!!.className)

        val style = screens.start(PhotoLenovoActivity::class.java, styleIntent)
        val tags = style.findViewById<RecyclerView>(R.id.UI_PhotoTagRecyclerView).adapter as BaseQuickAdapter<*, *>
        val photos = style.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView)
        val photoAdapter = photos.adapter as BaseQuickAdapter<*, *>
        // Tags and photos load separately, so the test waits for both counts.
        waitUntil { tags.data.size == 6 && photoAdapter.data.size == 10 }
        // Choosing tag 2 narrows the photos to one, photo 3.
        tags.onItemClickListener.onItemClick(tags, null, 2)                                // 日式
        waitUntil { photoAdapter.data.size == 1 }
        assertEquals(3, (photoAdapter.data[0] as PhotoLenvovBean.ResultBean.PhotosBean).id)
        // Tapping a photo is expected to finish the picker with result code 200.
        photoAdapter.onItemClickListener.onItemClick(photoAdapter, photos, 0)
        assertTrue(style.isFinishing)
        assertEquals(200, shadowOf(style).resultCode)

        // Sends the picker's result back to the editor. Robolectric matches it to the pending
        // request through styleIntent, which is why the same intent object is passed.
        shadowOf(web).receiveResult(styleIntent, 200, shadowOf(style).resultIntent)
        // Looks up the first autoCases row for user 1, which the editor is expected to create from
        // the returned photo.
        val case = { synchronized(server.store) { server.store.table("autoCases").firstOrNull { it["userId"].asInt == 1 } } }
        waitUntil { case() != null }
        assertEquals(3, case()!!["photoId"].asInt)
        // The expected page URL contains the id the server gave the new case, so it can only be
        // built after that row exists.
        val caseUrl = "$SHARE_CASE_HTML?houseTypeId=2&caseId=${case()!!["id"].asInt}&spaceId=1&smartId=1"
        // The editor is expected to load the new case through loadDataWithBaseURL, so the base URL
        // is what the test compares.
        waitUntil { shadowOf(pageOf(web)).lastLoadDataWithBaseURL?.baseUrl == caseUrl }
    }

    @Test
    fun aDesignerLabelsACaseInThePortraitEditor() {
        // The two ids are given as strings, and the handshake is expected to repeat caseID as a
        // JSON string.
        val web = open(PortraitWebActivity::class.java, SELECT_LABEL_HTML) { putExtra("userID", "2"); putExtra("caseID", "3") }
        // This screen uses a different handshake from the landscape editor.
        waitUntil { shadowOf(pageOf(web)).lastEvaluatedJavascript?.startsWith("javascript:checkTokenWithUserIDWithCaseID(") == true }
        assertTrue(shadowOf(pageOf(web)).lastEvaluatedJavascript.contains("\"caseID\":\"3\""))
        val page = bridgeOf(web, "AndroidMethod") as JavaScriptInterface

        page.shareCase(shareJson("新中式三居"))
        // The sheet's imageUrl comes from the JSON's imgUrl.
        assertEquals(server.baseUrl + "img/case-1.png", shareSheet(web).arguments!!.getString("imageUrl"))
        page.skipBoxCase()
        assertEquals(MyBoxCaseActivity::class.java.name, nextStarted().component!!.className)
        page.back()
        assertTrue(web.isFinishing)
    }
}
