/*
 * Holds package-level helpers used by the web tests, plus tests of the landscape scene screen's
 * bridge and of designing a room. pageOf digs the platform WebView out of a screen's view tree,
 * and bridgeOf reads the objects registered on it through Robolectric's shadow WebView. Screens
 * keeps the Robolectric activity controllers a test opens and destroys them afterwards. pick and
 * data work on BRVAH adapters by calling their listeners directly rather than through touch
 * events.
 */
package com.pelbenor.imapic.web

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.design.DesignHouseTypeActivity
import com.pelbenor.imapic.ui.design.DesignInvitedActivity
import com.pelbenor.imapic.ui.web.LandscapeRenderingActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page a web screen shows (the platform view inside its X5 WebView). */
fun pageOf(screen: Activity): android.webkit.WebView =
    (screen.findViewById<ViewGroup>(R.id.UI_BottomLayout).getChildAt(0) as ViewGroup).getChildAt(0) as android.webkit.WebView

/** Bridge objects a web screen registers on its page, as the page script would reach them. */
fun bridgeOf(screen: Activity, name: String): Any = shadowOf(pageOf(screen)).getJavascriptInterface(name)

/** Screens a test opens, destroyed after it so their RxBus subscriptions end with the test. */
class Screens {
    // Controllers in the order they were opened.
    private val open = ArrayList<org.robolectric.android.controller.ActivityController<*>>()
    // The controller is recorded before setup runs, so a screen whose setup throws is still
    // destroyed by closeAll.
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).also { open += it }.setup().get()
    // Closes the most recently opened screens first. runCatching lets one failed teardown not stop
    // the others, and clearing the list lets the instance be used again.
    fun closeAll() { open.reversed().forEach { runCatching { it.pause().stop().destroy() } }; open.clear() }
}

/** A BRVAH list's rows, and a tap on row [position] as its item-click listener gets it. */
fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data
/**
 * The row is chosen only through the adapter's item-click listener. This throws if no listener is
 * set or if the adapter is not a BaseQuickAdapter.
 */
fun pick(rv: RecyclerView, position: Int) { val a = rv.adapter as BaseQuickAdapter<*, *>; a.onItemClickListener.onItemClick(a, rv, position) }

/** The row of the rendering (or album picture) [id] in a day grid. */
fun rowOf(rv: RecyclerView, id: Int) = data(rv).indexOfFirst { !(it as MyBoxPhoto).isHeader && it.t.Id == id }

/** The 3D/720 scene screens and the web page's calls into them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class WebScenesTest {
    /**
     * Created before each test by logIn.
     */
    private lateinit var server: ImapicServer
    private val screens = Screens()

    @org.junit.After fun close() = screens.closeAll()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * url is relative to the server's base URL.
     */
    private fun open(url: String) = screens.start(LandscapeGuideWebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LandscapeGuideWebViewActivity::class.java).putExtra("url", server.baseUrl + url))

    @Test
    fun buyingFromTheSceneMakesAnOrderToPay() {
        // Case 11 is also the scene used in SceneMenusTest.
        val scene = open("pana?caseId=11")
        val bridge = bridgeOf(scene, "android") as LandscapeGuideWebViewActivity.AndroidBridge
        // The order is made on the server before the pay screen starts, so the launch is polled
        // for.
        bridge.callPay("""{"Id":1,"Price":2999.0,"ProductImage":"img/product-1.png","BrandId":"1","BrandName":"木言","ProductName":"三人位布艺沙发"}""")
        var pay: Intent? = null
        waitUntil { nextStarted()?.also { pay = it } != null }
        assertEquals(OrderPayActivity::class.java.name, pay!!.component!!.className)
        assertEquals(2999.0, pay!!.getDoubleExtra("Amount", 0.0), 0.001)
        // Exactly one order id is expected, and that id is then looked up in the orders table.
        val orderId = pay!!.getIntegerArrayListExtra("OrderIds")!!.single()
        val order = synchronized(server.store) { server.store.find("orders", "orderID", orderId)!! }
        assertEquals(1, order["userID"].asInt)
        // The order's address is expected to be user 1's default address, without the user
        // choosing one.
        assertEquals(1, order["addressID"].asInt)   // the default address
    }

    @Test
    fun theScenesRenderingsShowTheOneStillRendering() {
        // Case 12, whose rendering list includes one rendering that is still in progress.
        val scene = open("pana?caseId=12")
        (bridgeOf(scene, "android") as LandscapeGuideWebViewActivity.AndroidBridge).getPhoto()
        val intent = nextStarted()!!
        assertEquals(LandscapeBoxCaseActivity::class.java.name, intent.component!!.className)

        val box = screens.start(LandscapeBoxCaseActivity::class.java, intent)
        val days = box.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        // Every row is cast to MyBoxPhoto, covering both date headers and pictures.
        fun rows() = (days.adapter as BaseQuickAdapter<*, *>).data.map { it as MyBoxPhoto }
        // The first row is expected to be the renderings header, so the test waits for it before
        // reading later rows.
        waitUntil { rows().firstOrNull()?.date == "渲染图" }
        assertEquals(1, rows()[1].t.count)       // rendering 5 is still waiting
        // The in-progress entry has Id -1 instead of a rendering id.
        assertEquals(-1, rows()[1].t.Id)
        // After it comes the date header for a day of renderings.
        assertEquals("2024年3月15日", rows()[2].date)
    }

    @Test
    fun aRoomIsDesignedRenderedAndItsBoxCollected() {
        // Opened without an intent; the space list loads from the server.
        val spaces = screens.start(DesignInvitedActivity::class.java)
        val list = spaces.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size == 4 }
        (list.adapter as BaseQuickAdapter<*, *>).let { it.onItemClickListener.onItemClick(it, list, 1) }   // 卧室
        val houseIntent = nextStarted()!!
        assertEquals(DesignHouseTypeActivity::class.java.name, houseIntent.component!!.className)
        assertEquals(2, houseIntent.getIntExtra("spaceId", 0))

        val house = screens.start(DesignHouseTypeActivity::class.java, houseIntent)
        (bridgeOf(house, "android") as DesignHouseTypeActivity.AndroidBridge)
            .jumpInterestProduct("""{"houseTypeId":3,"caseId":11,"url":"${server.baseUrl}pana?caseId=11"}""")
        val renderIntent = nextStarted()!!
        val render = screens.start(LandscapeRenderingActivity::class.java, renderIntent)
        // The box list of the rendered room, filled from the server.
        val boxes = render.findViewById<RecyclerView>(R.id.UI_InterestGroupRecyclerView)
        val adapter = boxes.adapter as BaseQuickAdapter<*, *>
        waitUntil { adapter.data.size == 4 }
        adapter.onItemChildClickListener.onItemChildClick(adapter, boxes, 0)      // 北欧客厅组合, not yet collected
        val collected = { synchronized(server.store) { server.store.table("boxCollects").any { it["userId"].asInt == 1 && it["boxId"].asInt == 1 } } }
        waitUntil { render.interestBoxList[0].isLike == 1 }                     // the answer is in before the next tap
        assertTrue(collected())
        // Tapping the same row a second time is expected to delete the boxCollects row.
        adapter.onItemChildClickListener.onItemChildClick(adapter, boxes, 0)
        waitUntil { !collected() }
    }
}
