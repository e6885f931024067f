/*
 * Robolectric tests of the store tab and the promotion screens reached from it, run against a
 * local backend with user 1 logged in. storeTab builds MainActivity, switches to the store tab and
 * treats the home as loaded once its UI_R3 list has two entries. Each test then taps banners,
 * category rows or section items and follows the started intent with openScreen to check what the
 * new screen shows. Every MainActivity or ShopActivity built here is recorded in subscribed so
 * tearDown can destroy it. main is set only by storeTab, so tapBanner and the video test must run
 * after it.
 */
package com.pelbenor.imapic.store

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GreenLandActionAdapter
import com.pelbenor.imapic.bean.ShopBannerOptionBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.ui.boxdesign.Shop3DGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopActivity
import com.pelbenor.imapic.ui.boxdesign.ShopBannerGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopBannerOptionGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopBuyGridActivity
import com.pelbenor.imapic.ui.boxdesign.ShopImageProductActivity
import com.pelbenor.imapic.ui.boxdesign.ShopProductGategoryActivity
import com.pelbenor.imapic.ui.greenland.GreenActionActivity
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.ShopFragment
import com.pelbenor.imapic.ui.recognition.FaceRecognitionActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.SearchProductActivity
import com.pelbenor.imapic.ui.web.LandscapeVideoActivity
import com.pelbenor.imapic.utils.NumberUtils
import com.pelbenor.imapic.view.CustomScrollViewPager
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The store tab (MainActivity tab 2): its home, and the promotion pages its banner, categories and sections open. */
@RunWith(RobolectricTestRunner::class)
class ShopHomeTest {
    @Before
    fun setUp() {
        serverLoggedInAs(1)
    }

    private lateinit var main: MainActivity
    /** Screens whose event subscriptions must end with the test (RxBus outlives it). */
    private val subscribed = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        // Each tracked controller is taken through pause, stop and destroy, in that order.
        subscribed.forEach { it.pause().stop().destroy() }
    }

    /** The store tab's view, once its home has loaded. */
    private fun storeTab(): View {
        // Also assigns main, which tapBanner and the video test read.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().also { subscribed += it }.get()
        main.findViewById<View>(R.id.UI_c).performClick()
        val shop = main.supportFragmentManager.fragments.first { it is ShopFragment }.view!!
        // A list without an adapter yet counts as zero, so the wait survives the adapter being
        // attached late.
        waitUntil { (shop.findViewById<RecyclerView>(R.id.UI_R3).adapter?.itemCount ?: 0) == 2 }
        return shop
    }

    private fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /** The banner page [page] of the tab's pager, shown and tapped. */
    private fun tapBanner(shop: View, page: Int): Intent {
        // Setting currentItem directly and then idling the main looper lets the pager create that
        // page's fragment.
        shop.findViewById<CustomScrollViewPager>(R.id.UI_VP1).currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so the
        // page's fragment is found by building that tag.
        main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.UI_VP1}:$page")!!.view!!
            .findViewById<View>(R.id.UI_ImageView).performClick()
        return nextStarted()!!
    }

    @Test
    fun theBannersOpenTheProductTheNewBuysTheThemeAndTheCategoryProducts() {
        val shop = storeTab()
        // The video comes first (page 14000 of 7 entries); the six banners follow in the server's order.
        val product = tapBanner(shop, 14001)
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals(1, product.getIntExtra("productId", 0))

        val newBuys = openScreen(ShopBannerGridViewActivity::class.java, tapBanner(shop, 14002))
        val grid = newBuys.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The new-buys grid holds three products, and the first opens product 4.
        waitUntil { data(grid).size == 3 }
        grid.itemAt(0).performClick()
        assertEquals(4, nextStarted()!!.getIntExtra("productId", 0))

        val theme = openScreen(ShopImageProductActivity::class.java, tapBanner(shop, 14003))
        // The picture's product area is a view whose id is the product's.
        waitUntil { theme.findViewById<View>(6) != null }
        assertEquals(View.VISIBLE, theme.findViewById<View>(R.id.UI_BottomShare).visibility)
        theme.findViewById<View>(6).performClick()
        assertEquals(6, nextStarted()!!.getIntExtra("productId", 0))

        val dining = openScreen(ShopBannerOptionGridViewActivity::class.java, tapBanner(shop, 14004))
        val products = dining.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The list starts as 5 then 2. The price control reorders it to 2 then 5, so it sorts
        // rather than narrows.
        waitUntil { data(products).map { (it as ShopBannerOptionBean.ResultBean).id } == listOf(5, 2) }
        dining.findViewById<View>(R.id.UI_FiltratePrice).performClick()
        waitUntil { data(products).map { (it as ShopBannerOptionBean.ResultBean).id } == listOf(2, 5) }

        // The green-land schemes of theme 1, and design ideas from a face photo.
        val green = openScreen(GreenActionActivity::class.java, tapBanner(shop, 14005))
        waitUntil { (green.findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter as GreenLandActionAdapter).data.map { it.caseId } == listOf(8) }
        // Only the target of the last banner's intent is checked before the screen is built.
        openScreen(FaceRecognitionActivity::class.java, tapBanner(shop, 14006))
    }

    @Test
    fun categoriesBuyListsAndThe3DSectionOpenTheirGrids() {
        val shop = storeTab()
        // Opens the first category. Its row 1 is the first sub-category under the first header,
        // and tapping it starts a search named after it.
        shop.findViewById<RecyclerView>(R.id.UI_R1).itemAt(0).performClick()
        val category = openScreen(ShopProductGategoryActivity::class.java, nextStarted()!!)
        val classes = category.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // 客厅: two headers, each followed by its sub-categories
        waitUntil { data(classes).size == 5 }
        classes.itemAt(1).performClick()
        val search = nextStarted()!!
        assertEquals(SearchProductActivity::class.java.name, search.component!!.className)
        assertEquals("沙发", search.getStringExtra("ProductName"))

        // The first buy list's cover opens a grid of four, and the item at position 2 is product
        // 6.
        shop.findViewById<RecyclerView>(R.id.UI_R3).itemAt(0).findViewById<View>(R.id.UI_Cover).performClick()
        val buy = openScreen(ShopBuyGridActivity::class.java, nextStarted()!!)
        val buyGrid = buy.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { data(buyGrid).size == 4 }
        buyGrid.itemAt(2).performClick()
        assertEquals(6, nextStarted()!!.getIntExtra("productId", 0))

        // The third row of UI_R2 holds a nested list. Its first item opens the 3D grid, whose
        // second model is product 3.
        shop.findViewById<RecyclerView>(R.id.UI_R2).itemAt(2).findViewById<RecyclerView>(R.id.UI_RCV_Content).itemAt(0).performClick()
        val grid3d = openScreen(Shop3DGridViewActivity::class.java, nextStarted()!!)
        val models = grid3d.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { data(models).size == 2 }
        models.itemAt(1).performClick()
        assertEquals(3, nextStarted()!!.getIntExtra("productId", 0))
    }

    @Test
    fun theBannerVideoPlaysFullScreenAndComesBackAtItsPosition() {
        val shop = storeTab()
        // Page 14000 is entry 0, the video.
        shop.findViewById<CustomScrollViewPager>(R.id.UI_VP1).currentItem = 14000
        shadowOf(Looper.getMainLooper()).idle()
        val video = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.UI_VP1}:14000")!!.view!!
        video.findViewById<View>(R.id.UI_IvScreen).performClick()
        // The full-screen player is started for a result, so the request is taken from main's
        // shadow to deliver that result back by hand later.
        val request = shadowOf(main).nextStartedActivityForResult
        val full = openScreen(LandscapeVideoActivity::class.java, request.intent)
        // The host makes the video's surface; the screen then prepares the clip, seeks and plays it.
        val surface = full.findViewById<SurfaceView>(R.id.UI_SurfaceView)
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        waitUntil { full.findViewById<View>(R.id.UI_IvPlay).visibility == View.VISIBLE }
        // Advancing the main looper 2.1 seconds lets playback run, so the position sent back must
        // be at least 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        full.findViewById<View>(R.id.UI_Back).performClick()
        assertTrue(full.isFinishing)
        val back = shadowOf(full).resultIntent
        val position = back.getIntExtra("position", 0)
        assertTrue(position >= 1500)
        // Delivering the result to main by hand is what updates the tab video's start-time label,
        // formatted by NumberUtils from the returned position.
        shadowOf(main).receiveResult(request.intent, shadowOf(full).resultCode, back)
        assertEquals(NumberUtils.formatTimeVideo(position), video.findViewById<TextView>(R.id.UI_TvStartTime).text.toString())
    }

    @Test
    fun theStandaloneShopHomeLoadsTheSameSections() {
        // ShopActivity on its own is tracked in subscribed like main.
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().also { subscribed += it }.get()
        waitUntil { (shop.findViewById<RecyclerView>(R.id.UI_R3).adapter?.itemCount ?: 0) == 2 }
        // By the time UI_R3 has its two entries, UI_R1 and UI_R2 already have three each, so a
        // single wait covers all three sections.
        assertEquals(3, shop.findViewById<RecyclerView>(R.id.UI_R1).adapter!!.itemCount)
        assertEquals(3, shop.findViewById<RecyclerView>(R.id.UI_R2).adapter!!.itemCount)
    }
}
