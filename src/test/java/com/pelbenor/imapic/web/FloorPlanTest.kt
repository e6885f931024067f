/*
 * Covers the screens that lead to a floor plan: the design-case home list with its collect toggle,
 * the mapping chooser, the AR corner scan, the room-shape list, the room and builder pages, and
 * the web editors they hand off to. Each test logs in as user 1 against a freshly started server.
 * Web pages are driven by fetching the JavaScript bridge object registered on the screen's web
 * view with bridgeOf and calling its methods directly, in place of page script. The screens those
 * calls start are then read from the shadow application's record of started activities.
 */
package com.pelbenor.imapic.web

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignCaseListBean
import com.pelbenor.imapic.config.HOUSE_AR_MEASURE_HTML
import com.pelbenor.imapic.config.HOUSE_DRAW_DEFAULT_HTML_APP
import com.pelbenor.imapic.config.HOUSE_DRAW_HTML
import com.pelbenor.imapic.config.HOUSE_EDITOR_HTML
import com.pelbenor.imapic.config.HOUSE_FREE_HTML
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.ar.ArDrawActivity
import com.pelbenor.imapic.ui.boxdesign.ARScanHouseActivity
import com.pelbenor.imapic.ui.boxdesign.ChooseShapeActivity
import com.pelbenor.imapic.ui.boxdesign.DesignHomeActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.boxdesign.MappingChooseActivity
import com.pelbenor.imapic.ui.design.DesignBuilderActivity
import com.pelbenor.imapic.ui.design.DesignHouseTypeActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.ui.web.JavaScriptInterface
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.view.MyArFragment
import com.pelbenor.imapic.waitUntil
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

/** Drawing or importing a floor plan: the design home, the ways to get a plan, the web editors they open. */
@RunWith(RobolectricTestRunner::class)
class FloorPlanTest {
    private lateinit var server: ImapicServer
    private val screens = Screens()

    /**
     * The login uses the running server, so it has to start first; user 1 is the account whose
     * collects are checked below.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }
    @After fun close() = screens.closeAll()

    /**
     * Reading the next started intent removes it from the shadow application's record.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    private fun click(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /** Taps the floor at three points, as marking a room's corners in AR. */
    private fun markCorners(screen: Activity) {
        // The scene view belongs to the MyArFragment hosted in UI_ArSceneView. The screen must
        // therefore be a FragmentActivity with that fragment attached, or one of the casts throws.
        val scene = ((screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment).arSceneView
        for ((x, y) in listOf(100f to 100f, 600f to 100f, 600f to 700f))
            // Each point gets a DOWN and then an UP at the same spot, with times and meta state 0.
            // That makes three taps, at (100,100), (600,100) and (600,700).
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) scene.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun theDesignHomeListsCasesByMonthAndCollectsOne() {
        val home = screens.start(DesignHomeActivity::class.java)
        val list = home.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Month headers (DataBean, shown by Month) interleave with cases (CaseListBean, shown by
        // CaseId). Four headers plus five cases give 9, so waiting for size 9 waits for the whole
        // list.
        waitUntil { adapter.data.size == 9 }
        assertEquals(listOf("11月", "4", "1", "10月", "2", "9月", "3", "8月", "5"), adapter.data.map {
            if (it is DesignCaseListBean.DataBean) it.Month else (it as DesignCaseListBean.DataBean.CaseListBean).CaseId.toString() })
        // Row 1 is case 4, the first case under the first month. The test keeps this bean and
        // watches its fields change in place.
        val case4 = adapter.data[1] as DesignCaseListBean.DataBean.CaseListBean
        // Checks under the store's lock for a caseCollects row pairing user 1 with case 4; it is
        // re-evaluated at each call.
        val collected = { synchronized(server.store) { server.store.table("caseCollects").any { it["userId"].asInt == 1 && it["caseId"].asInt == 4 } } }

        list.itemAt(1).findViewById<View>(R.id.UI_ClickIcon).performClick()
        waitUntil { case4.IsCollection == 1 }
        assertTrue(collected())
        // After the first tap IsCollection is 1 and CollectionCount is 1, so case 4 had no
        // collections before.
        assertEquals(1, case4.CollectionCount)
        list.itemAt(1).findViewById<View>(R.id.UI_ClickIcon).performClick()
        waitUntil { case4.IsCollection == 0 }
        // A second tap on the same icon undoes the collect, both on the bean and in the store.
        assertTrue(!collected())

        // The adapter's item listener is invoked directly for position 1, which opens case 4's
        // details.
        adapter.onItemClickListener.onItemClick(adapter, list, 1)
        assertEquals(4, nextStarted().also { assertEquals(WorkDetailsActivity::class.java.name, it.component!!.className) }.getIntExtra("caseId", 0))
        list.itemAt(1).findViewById<View>(R.id.UI_UserAvatar).performClick()
        // The avatar on case 4's row opens its author's profile, user 2.
        assertEquals(2, nextStarted().also { assertEquals(UserDetailsActivity::class.java.name, it.component!!.className) }.getIntExtra("userId", 0))
        click(home, R.id.UI_StartDesign)
        assertEquals(MappingChooseActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aFreeDrawnPlanIsFinishedFromTheEditorPage() {
        val choose = screens.start(MappingChooseActivity::class.java)
        click(choose, R.id.UI_Default)
        // The default option only shows a toast, so no screen is started and the next intent read
        // comes from the draw tap.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast())
        click(choose, R.id.UI_Draw)
        val editor = nextStarted()
        assertEquals(LandscapeWebActivity::class.java.name, editor.component!!.className)
        assertEquals(HOUSE_FREE_HTML, editor.getStringExtra("url"))

        val web = screens.start(LandscapeWebActivity::class.java, editor)
        // The free-draw page's bridge is registered under the name AndroidMethod.
        val page = bridgeOf(web, "AndroidMethod") as JavaScriptInterface
        page.skipBoxCase()
        // skipBoxCase starts its screen asynchronously. peekNextStartedActivity waits for it
        // without consuming it, and nextStarted() then takes it.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LandscapeBoxCaseActivity::class.java.name, nextStarted().component!!.className)
        page.designCompleted("21")
        // designCompleted, given an id string, closes the web screen.
        waitUntil { web.isFinishing }
    }

    @Test
    fun anArScanOpensTheMeasuringEditor() {
        val choose = screens.start(MappingChooseActivity::class.java)
        click(choose, R.id.UI_ArScan)
        val scanIntent = nextStarted()
        assertEquals(ARScanHouseActivity::class.java.name, scanIntent.component!!.className)
        val scan = screens.start(ARScanHouseActivity::class.java, scanIntent)
        click(scan, R.id.UI_ArDone)
        // Done is refused with a toast until at least three corners are marked.
        assertEquals("请至少标记3个墙角", ShadowToast.getTextOfLatestToast())
        markCorners(scan)
        // The label counts the marked corners, 3 after markCorners.
        assertEquals("已标记 3 个墙角", scan.findViewById<TextView>(R.id.UI_ArPoints).text.toString())
        click(scan, R.id.UI_ArDone)
        assertEquals(HOUSE_AR_MEASURE_HTML, nextStarted().also { assertEquals(LandscapeWebActivity::class.java.name, it.component!!.className) }.getStringExtra("url"))
        // With enough corners, Done opens the measuring editor and finishes the scan screen.
        assertTrue(scan.isFinishing)
    }

    @Test
    fun aRoomShapeOpensTheHouseEditor() {
        val shapes = screens.start(ChooseShapeActivity::class.java)
        val second = shapes.findViewById<RelativeLayout>(R.id.UI_Layout2)
        // The shape names load asynchronously, so the test waits for the label in the second
        // layout, child 1, before reading others.
        waitUntil { (second.getChildAt(1) as TextView).text.toString() == "L形" }
        assertEquals("T形", (shapes.findViewById<RelativeLayout>(R.id.UI_Layout5).getChildAt(1) as TextView).text.toString())
        second.performClick()
        val editor = nextStarted()
        assertEquals(LandscapeWebActivity::class.java.name, editor.component!!.className)
        // The second shape opens the house editor with houseTypeId=2 appended to its URL.
        assertEquals("$HOUSE_EDITOR_HTML?houseTypeId=2", editor.getStringExtra("url"))
    }

    @Test
    fun theRoomPageHandsOverToArDrawing() {
        val room = screens.start(DesignHouseTypeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DesignHouseTypeActivity::class.java).putExtra("spaceId", 2))
        val page = bridgeOf(room, "android") as DesignHouseTypeActivity.AndroidBridge
        page.arCanvas()
        // The room page's bridge is registered as android; arCanvas passes the screen's spaceId,
        // 2, on to ArDrawActivity.
        assertEquals(2, nextStarted().also { assertEquals(ArDrawActivity::class.java.name, it.component!!.className) }.getIntExtra("spaceId", 0))
        page.callBack()
        // callBack closes the room page.
        assertTrue(room.isFinishing)
    }

    @Test
    fun theBuilderDrawsARoomByDefaultGridOrAr() {
        val builder = screens.start(DesignBuilderActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DesignBuilderActivity::class.java)
            .putExtra("spaceId", 2).putExtra("designOrderId", "7"))
        // Default and grid drawing both open the portrait guide web screen and differ only in URL;
        // each passes spaceId on.
        for ((button, url) in listOf(R.id.UI_BuilderDefault to HOUSE_DRAW_DEFAULT_HTML_APP, R.id.UI_BuilderGrid to HOUSE_DRAW_HTML)) {
            click(builder, button)
            val page = nextStarted()
            assertEquals(PortraitGuideWebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("url"))
            assertEquals(2, page.getIntExtra("spaceId", 0))
        }
        click(builder, R.id.UI_BuilderAr)
        val ar = screens.start(ArDrawActivity::class.java, nextStarted())
        markCorners(ar)
        click(ar, R.id.UI_ArDone)
        val drawIntent = nextStarted()
        // After corners are marked, AR drawing opens the grid drawing page.
        assertEquals(HOUSE_DRAW_HTML, drawIntent.getStringExtra("url"))
        val draw = screens.start(PortraitGuideWebViewActivity::class.java, drawIntent)
        // The page learns the space and the design order it draws for.
        waitUntil { shadowOf(pageOf(draw)).lastEvaluatedJavascript == "javascript:designOrderId('7')" }
        (bridgeOf(draw, "android") as PortraitGuideWebViewActivity.AndroidBridge).callBack()
        // The draw page's callBack finishes it and the AR screen that led to it.
        assertTrue(draw.isFinishing)
        assertTrue(ar.isFinishing)
    }
}
