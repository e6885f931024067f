/*
 * Robolectric tests that drive the store's scanner, brand-store map and AR screens against a local
 * backend, with user 1 logged in and a fixed location set in setUp. Each test builds a screen,
 * taps views by id, and reads the next intent the application recorded through nextStarted to
 * check which screen opened and with which extras. The scan helper feeds a code through the
 * scanner screen's edit field and button, and poi reads store names straight from the map list's
 * adapter. Lists fill asynchronously, so checks on them go through waitUntil.
 */
package com.pelbenor.imapic.store

import android.Manifest
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.location.StandInLocation
import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.ui.ar.ArStoreActivity
import com.pelbenor.imapic.ui.box.BoxDetailsActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.guidance.GuidanceDetailsActivity
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.ShopFragment
import com.pelbenor.imapic.ui.store.MapActivity
import com.pelbenor.imapic.ui.store.ProductClassifyActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.QRCodeActivity
import com.pelbenor.imapic.view.MyArFragment
import com.pelbenor.imapic.storeAnswerTaken
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/** Scanning a code (zxing stand-in), a brand's stores on the map (Baidu stand-ins), and trying a product in AR (Sceneform stand-in). */
@RunWith(RobolectricTestRunner::class)
class ScanMapArTest {
    /**
     * A getter rather than a stored value, so each access asks RuntimeEnvironment for the
     * application afresh.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        serverLoggedInAs(1)
        // Fixes the reported city and coordinates before any screen starts, so results that depend
        // on location are the same in each run.
        StandInLocation.set("上海", 31.2304, 121.4737)
    }

    /**
     * Builds a fresh scanner screen for each code and submits it through the edit field and the
     * first button. The screen is returned so callers can check whether it finished after routing.
     */
    private fun scan(code: String): QRCodeActivity {
        val screen = Robolectric.buildActivity(QRCodeActivity::class.java).setup().get()
        screen.findViewById<EditText>(android.R.id.edit).setText(code)
        screen.findViewById<View>(android.R.id.button1).performClick()
        return screen
    }

    /**
     * Casts each adapter entry to PoiInfo and keeps only its name, so comparing with a list of
     * names checks both content and order.
     */
    private fun poi(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as PoiInfo).name }

    @Test
    fun theStoreScanIconOpensTheScannerAndEachCodeOpensItsPage() {
        // Camera permission is granted first so that the scan icon leads to QRCodeActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.UI_c).performClick()
        main.get().supportFragmentManager.fragments.first { it is ShopFragment }.view!!.findViewById<View>(R.id.UI_scanCode).performClick()
        assertEquals(QRCodeActivity::class.java.name, nextStarted()!!.component!!.className)
        storeAnswerTaken(main.get())
        // Destroying the main screen and clearing the recorded starts before scanning keeps its
        // leftover intents out of the scan checks below.
        main.pause().stop().destroy()
        shadowOf(app).clearNextStartedActivities()

        // Each code form routes to its own screen: boxid:N to box details with extra boxid, type:1
        // to guidance with caseid, type:2 to work details flagged isQRCode, and type:3 to product
        // details with productId. The scanner finishes itself after routing.
        val box = scan("boxid:2")
        nextStarted()!!.let { assertEquals(BoxDetailsActivity::class.java.name, it.component!!.className); assertEquals(2, it.getIntExtra("boxid", 0)) }
        assertTrue(box.isFinishing)
        scan("type:1&caseID:1")
        nextStarted()!!.let { assertEquals(GuidanceDetailsActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("caseid", 0)) }
        scan("type:2&caseID:1")
        nextStarted()!!.let { assertEquals(WorkDetailsActivity::class.java.name, it.component!!.className); assertTrue(it.getBooleanExtra("isQRCode", false)) }
        scan("type:3&productId:4")
        nextStarted()!!.let { assertEquals(ProductDetailsActivity::class.java.name, it.component!!.className); assertEquals(4, it.getIntExtra("productId", 0)) }
        // A trailing ampersand still yields productId 5, so an empty last field does not break
        // parsing.
        scan("type:3&productId:5&")
        nextStarted()!!.let { assertEquals(ProductDetailsActivity::class.java.name, it.component!!.className); assertEquals(5, it.getIntExtra("productId", 0)) }

        // A code in none of the forms above shows the invalid-code toast, starts nothing and keeps
        // the scanner open. The light switch still works and changes its label.
        val other = scan("https://example.com/")
        assertEquals("不是有效的二维码", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        assertFalse(other.isFinishing)
        other.findViewById<View>(R.id.UI_LightSwitchImage).performClick()
        assertEquals("关闭手电筒", other.findViewById<TextView>(R.id.UI_LightSwitch).text.toString())
    }

    @Test
    fun theBrandAddressShowsItsStoreWithItsDistanceAndCallsIt() {
        // CALL_PHONE is granted up front so the call tap below can start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        productDetails(1).findViewById<View>(R.id.UI_BrandAddressLayout).performClick()
        val intent = nextStarted()!!
        assertEquals(MapActivity::class.java.name, intent.component!!.className)
        // The intent produced by the brand address is replayed into a real MapActivity, so the map
        // works from whatever extras product 1's details put in it.
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        val list = map.findViewById<RecyclerView>(R.id.UI_POIRecyclerView)
        // Once the asynchronous lookup lands there is exactly one store, and the map view holds
        // one child for it.
        waitUntil { poi(list) == listOf("木言") }
        assertEquals(1, map.findViewById<ViewGroup>(R.id.UI_MapView).childCount)
        val row = list.itemAt(0)
        // Only the format is checked: digits, a point, two decimals and km, for example 3.25km.
        // The value itself depends on the location.
        assertTrue(row.findViewById<TextView>(R.id.UI_PoiDistance).text.matches(Regex("\\d+\\.\\d\\dkm")))
        row.findViewById<View>(R.id.UI_PoiCall).performClick()
        nextStarted()!!.let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:021-64000001", it.dataString) }
        // Without the Baidu Map app the route opens as a web page.
        row.findViewById<View>(R.id.UI_PoiPlan).performClick()
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)
    }

    @Test
    fun aStoreSearchByBrandNameListsTheNearestFirstAndAMarkerPicksOne() {
        // MapActivity's POI search by brand name: no opener passes "storeName" yet.
        val intent = Intent(app, MapActivity::class.java).putExtra("storeName", "木言")
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        val list = map.findViewById<RecyclerView>(R.id.UI_POIRecyclerView)
        // Two stores come back, ordered nearest first, and the map view gets one child per store.
        waitUntil { poi(list) == listOf("木言 静安店", "木言 徐汇店") }
        val markers = map.findViewById<ViewGroup>(R.id.UI_MapView)
        assertEquals(2, markers.childCount)
        // Clicking the map's first child narrows the list to the second listed store, so the order
        // of map children does not follow the sorted list.
        markers.getChildAt(0).performClick()
        assertEquals(listOf("木言 徐汇店"), poi(list))
    }

    @Test
    fun theArTagPlacesTheModelOnTheFloorDeletesItAndOpensTheArStore() {
        // Opens the AR screen from product 1's AR tag and finds its scene view through the
        // MyArFragment in the UI_ArSceneView container.
        productDetails(1).findViewById<View>(R.id.UI_ProductARTag).performClick()
        val intent = nextStarted()!!
        assertEquals(ArStoreActivity::class.java.name, intent.component!!.className)
        val ar = Robolectric.buildActivity(ArStoreActivity::class.java, intent).setup().get()
        val sceneView = (ar.supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment).arSceneView
        // Builds an event at the fixed screen point (150, 300), using the current uptime for both
        // its down time and its event time.
        fun touch(action: Int) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 150f, 300f, 0)
        // A tap on the floor places the product's model there.
        sceneView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        sceneView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        // The down/up pair must add exactly one anchor, and that anchor must have exactly one
        // child with a renderable. single() fails on zero or on several.
        val anchor = sceneView.scene.children.single()
        assertNotNull(anchor.children.single().renderable)
        // Delete removes the model from under the anchor. The anchor found above is what is
        // checked afterwards.
        ar.findViewById<View>(R.id.UI_ArDelete).performClick()
        assertTrue(anchor.children.isEmpty())

        ar.findViewById<View>(R.id.UI_ArStore).performClick()
        // The AR store button opens the product classes with AR set to true, which the class test
        // in the search tests shows limits results to products with a model.
        nextStarted()!!.let { assertEquals(ProductClassifyActivity::class.java.name, it.component!!.className); assertTrue(it.getBooleanExtra("AR", false)) }
    }
}
