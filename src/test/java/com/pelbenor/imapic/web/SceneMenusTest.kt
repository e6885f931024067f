/*
 * Drives the landscape 3D scene screen, the rendered-room screen and the portrait scene page under
 * Robolectric, against a local ImapicServer that the tests also seed and read directly. Before
 * each test a new server is started and user 1 is logged in. Screens are opened through Screens so
 * they are destroyed after the test. The tests act through view clicks, BRVAH item listeners and
 * the bridge objects the screens register on their pages. Launches are checked by popping the
 * application's started intents one at a time, so the checks must follow the order in which the
 * screens start activities.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.CaseReplaceBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.ImapicServer.Companion.obj
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.inspiration.CaseReplaceActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.ui.web.LandscapeRenderingActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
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

/** The 3D scene's side menus (collections, single products, combinations) and the portrait scene page. */
@RunWith(RobolectricTestRunner::class)
class SceneMenusTest {
    /**
     * Set anew before each test, so no store rows carry over between tests.
     */
    private lateinit var server: ImapicServer
    private val screens = Screens()

    /**
     * Every store query below matches userId 1 because of this login.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }
    @After fun close() = screens.closeAll()

    /**
     * Robolectric removes and returns the oldest started intent that has not been taken yet, or
     * null when there is none, so each call uses up one launch.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * Used for launches that only happen after a server reply. It keeps polling until an intent
     * turns up and captures it, so a plain nextStarted() would be too early.
     */
    private fun waitStarted(): Intent { var i: Intent? = null; waitUntil { nextStarted()?.also { i = it } != null }; return i!! }
    /**
     * Gives an empty list when the adapter is missing or is not a BaseQuickAdapter, so size-based
     * waits stay false until the list is bound.
     */
    private fun rows(rv: RecyclerView) = (rv.adapter as? BaseQuickAdapter<*, *>)?.data ?: emptyList<Any>()
    /**
     * Reads each row's UI_Title text in adapter order. This needs an adapter to be set and every
     * row to have that view.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { rv.itemAt(it).findViewById<TextView>(R.id.UI_Title).text.toString() }
    /**
     * True while boxCollects holds a row for user 1 and the given box. Only the store is checked,
     * not what the screen shows.
     */
    private fun boxCollected(boxId: Int) = synchronized(server.store) { server.store.table("boxCollects").any { it["userId"].asInt == 1 && it["boxId"].asInt == boxId } }

    @Test
    fun theScenesSideMenusCollectFilterAndLoadItems() {
        // Gives user 1 one collected product, which is the single row the product tab of the
        // collections menu is later expected to show.
        synchronized(server.store) { server.store.insert("productCollects", obj("userId" to 1, "productId" to 1)) }
        // url3D is kept by the screen and later handed on by callCanvas as the "url" extra of the
        // editor it starts.
        val scene = screens.start(LandscapeGuideWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LandscapeGuideWebViewActivity::class.java).putExtra("url", server.baseUrl + "pana?caseId=11")
                .putExtra("url3D", server.baseUrl + "ios3/case/editor.html?houseTypeId=3&caseId=11"))
        fun tap(id: Int) = scene.findViewById<View>(id).performClick()
        fun list(id: Int) = scene.findViewById<RecyclerView>(id)
        // Opens the side menu before any of its tabs are tapped.
        tap(R.id.UI_IvMenu)

        // My collections: the box I collected (uncollect and collect again), then my products at their discount.
        tap(R.id.UI_TvCollection)
        // Collected boxes come from the server, so the test waits for the one row rather than
        // reading the list at once.
        val boxes = list(R.id.UI_CollectionSubConditionsBox)
        waitUntil { rows(boxes).size == 1 }
        // Box 2 starts out collected for user 1, so this first tap removes it. The test then needs
        // both the store row gone and the toast shown.
        boxes.itemAt(0).findViewById<View>(R.id.UI_Collection).performClick()
        waitUntil { !boxCollected(2) && ShadowToast.getTextOfLatestToast() == "取消收藏" }
        // A second tap on the same row adds the box back to boxCollects.
        boxes.itemAt(0).findViewById<View>(R.id.UI_Collection).performClick()
        waitUntil { boxCollected(2) }
        tap(R.id.UI_TvCollectionSubProduct)
        val products = list(R.id.UI_CollectionSubConditionsProduct)
        waitUntil { rows(products).size == 1 }
        // The price is expected to be shown with two decimal places.
        assertEquals("2999.00", products.itemAt(0).findViewById<TextView>(R.id.UI_Price).text.toString())

        // Single products: a category's boxes, narrowed by layout, then by colour; collect one.
        tap(R.id.UI_TvSingleProduct)
        val categories = list(R.id.UI_FirstRecyclerViewBoxMenu)
        waitUntil { rows(categories).size == 2 }
        // Choosing a category loads its boxes into the second list.
        pick(categories, 0)                                                            // 客餐厅
        val single = list(R.id.UI_SecondRecyclerViewProductMenu)
        waitUntil { rows(single).size == 2 }
        assertEquals(listOf("北欧客厅组合", "原木餐厅组合"), titles(single))
        // The layout filter keeps one of the category's two boxes.
        tap(R.id.UI_TvProductSubLayout)
        val layouts = list(R.id.UI_ProductSubConditionsLayout)
        waitUntil { rows(layouts).size == 2 }
        pick(layouts, 0)
        waitUntil { rows(single).size == 1 }
        assertEquals(listOf("北欧客厅组合"), titles(single))
        tap(R.id.UI_TvProductSubColor)
        val colours = list(R.id.UI_ProductSubConditionsColor)
        waitUntil { rows(colours).size == 2 }
        // After the colour pick the list holds the other box, not the one the layout filter kept.
        // So the expected result does not combine the colour with the earlier layout pick.
        pick(colours, 1)                                                               // 灰调
        waitUntil { titles(single) == listOf("原木餐厅组合") }
        // Collecting this box is expected to add box 3 to boxCollects together with the success
        // toast.
        single.itemAt(0).findViewById<View>(R.id.UI_Collect).performClick()
        waitUntil { boxCollected(3) && ShadowToast.getTextOfLatestToast() == "收藏成功" }

        // Combinations: a category's scene items, each item's model fetched for the scene; brand and type filters.
        tap(R.id.UI_TvCombination)
        val itemCategories = list(R.id.UI_FirstRecyclerViewProductMenu)
        waitUntil { rows(itemCategories).size == 2 }
        pick(itemCategories, 0)                                                        // 客厅家具
        val items = list(R.id.UI_SecondRecyclerViewBoxMenu)
        // The category's three scene items are listed in this order.
        waitUntil { rows(items).size == 3 }
        assertEquals(listOf("三人位布艺沙发", "双人位皮沙发", "原木茶几"), titles(items))
        // Each listed item's model is also fetched and stored in itemGeometryBeanMap under its
        // model id. The test waits for all three keys, since they arrive apart from the list.
        waitUntil { scene.itemGeometryBeanMap.keys == setOf("sofa-01", "sofa-02", "table-01") }
        // Only a leading part of table-01's stored geometry JSON is matched.
        assertTrue(scene.itemGeometryBeanMap["table-01"]!!.contains("\"vertices\":[0,0,0,120,0,0,120,60,0,0,60,0,0,0,45"))
        tap(R.id.UI_TvBoxSubBrand)
        val brands = list(R.id.UI_BoxSubConditionsBrand)
        waitUntil { rows(brands).size == 2 }
        // Picking brand index 1 leaves two of the three items.
        pick(brands, 1)                                                                // 栖居
        waitUntil { rows(items).size == 2 }
        assertEquals(listOf("双人位皮沙发", "原木茶几"), titles(items))
        tap(R.id.UI_TvBoxSubClassification)
        val types = list(R.id.UI_BoxSubConditionsClassification)
        waitUntil { rows(types).size == 2 }
        // Here the type filter narrows the brand-filtered list, from two items to one.
        pick(types, 1)                                                                 // 茶几
        waitUntil { rows(items).size == 1 }
        assertEquals(listOf("原木茶几"), titles(items))

        // The page opens the 3D editor on the scene's case, then closes the scene.
        val page = bridgeOf(scene, "android") as LandscapeGuideWebViewActivity.AndroidBridge
        // callCanvas starts its activity at once, so nextStarted() is read with no wait.
        page.callCanvas()
        assertEquals(server.baseUrl + "ios3/case/editor.html?houseTypeId=3&caseId=11", nextStarted()!!.getStringExtra("url"))
        // callBack is expected to finish the scene screen.
        page.callBack()
        assertTrue(scene.isFinishing)
    }

    @Test
    fun aRenderedRoomsLikedProductIsCollectedAndItsPageOpensMyRenderings() {
        val render = screens.start(LandscapeRenderingActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LandscapeRenderingActivity::class.java).putExtra("url", server.baseUrl + "pana?caseId=11"))
        // Opens the liked-products panel, which is filled from the server.
        render.findViewById<View>(R.id.UI_InterestProduct).performClick()
        val products = render.findViewById<RecyclerView>(R.id.UI_InterestProductRecyclerView)
        val adapter = products.adapter as BaseQuickAdapter<*, *>
        waitUntil { adapter.data.size == 6 }
        // The test holds the bean object itself and reads its isLike field, which the screen is
        // expected to update in place.
        val first = render.interestProductList[0]
        val collected = { synchronized(server.store) { server.store.table("productCollects").any { it["userId"].asInt == 1 && it["productId"].asInt == first.productId } } }
        // Calls the child-click listener directly for row 0. The first call is expected to set
        // isLike to 1 and add a productCollects row, and the second call to undo both. So the
        // first product must start out not collected.
        adapter.onItemChildClickListener.onItemChildClick(adapter, products, 0)
        waitUntil { first.isLike == 1 }
        assertTrue(collected())
        adapter.onItemChildClickListener.onItemChildClick(adapter, products, 0)
        waitUntil { first.isLike == 0 }
        assertTrue(!collected())

        val page = bridgeOf(render, "android") as LandscapeRenderingActivity.AndroidBridge
        // getPhoto is expected to start LandscapeBoxCaseActivity at once.
        page.getPhoto()
        assertEquals(LandscapeBoxCaseActivity::class.java.name, nextStarted()!!.component!!.className)
        page.callBack()
        assertTrue(render.isFinishing)
    }

    @Test
    fun thePortraitScenePageOpensProductsTheEditorRenderingsAndReplacements() {
        // Kept so it can be compared with the "url" extra that callCanvas later starts with.
        val url3D = server.baseUrl + "ios3/case/editor.html?houseTypeId=3&caseId=2"
        val page = screens.start(PortraitGuideWebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PortraitGuideWebViewActivity::class.java)
            .putExtra("url", server.baseUrl + "pana?caseId=2").putExtra("url3D", url3D).putExtra("photoId", 2))
        val bridge = bridgeOf(page, "android") as PortraitGuideWebViewActivity.AndroidBridge
        // The product id is read from the JSON argument and passed on as an int "productId" extra.
        bridge.pushGoodsDetail("""{"productId":4}""")
        assertEquals(4, nextStarted()!!.also { assertEquals(ProductDetailsActivity::class.java.name, it.component!!.className) }.getIntExtra("productId", 0))
        // Only the requested orientation is checked; Robolectric does not rotate the screen.
        bridge.changeLandScape()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        bridge.callCanvas()
        assertEquals(url3D, nextStarted()!!.also { assertEquals(LandscapeGuideWebViewActivity::class.java.name, it.component!!.className) }.getStringExtra("url"))
        bridge.getPhoto()
        assertEquals(LandscapeBoxCaseActivity::class.java.name, nextStarted()!!.component!!.className)
        // Unlike the other bridge calls, the pay screen starts only after a server reply, so
        // waitStarted() is used. The "Amount" extra carries the JSON's Price.
        bridge.callPay("""{"Id":4,"Price":5680.0,"ProductImage":"img/product-4.png","BrandId":"3","BrandName":"栖居","ProductName":"双人位皮沙发"}""")
        assertEquals(5680.0, waitStarted().also { assertEquals(OrderPayActivity::class.java.name, it.component!!.className) }.getDoubleExtra("Amount", 0.0), 0.001)

        // Another design for the photo's room replaces this one.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.UI_StartChange).visibility)
        page.findViewById<View>(R.id.UI_StartChange).performClick()
        // The replace screen is started with the current caseId, 2.
        val replaceIntent = nextStarted()!!
        assertEquals(2, replaceIntent.getIntExtra("caseId", 0))
        // The captured intent is used to open the replace screen itself.
        val replace = screens.start(CaseReplaceActivity::class.java, replaceIntent)
        val cases = replace.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { rows(cases).size == 4 }
        // Case 2, the one already shown, comes first and is collected. Cases 1, 3 and 5 follow,
        // not collected.
        assertEquals(listOf(2 to 1, 1 to 0, 3 to 0, 5 to 0), rows(cases).map { (it as CaseReplaceBean.DataBean).let { c -> c.caseId to c.isCollect } })
        // Selects row 1, which is case 1.
        pick(cases, 1)
        replace.findViewById<View>(R.id.UI_ReplaceInspiration).performClick()
        // Replacing is expected to finish the portrait page. It also starts a scene whose url and
        // url3D are built for case 1, with houseTypeId 1 in the editor URL.
        assertTrue(page.isFinishing)
        val replaced = nextStarted()!!
        assertEquals(server.baseUrl + "pana?caseId=1", replaced.getStringExtra("url"))
        assertEquals(server.baseUrl + "ios3/case/editor.html?houseTypeId=1&caseId=1", replaced.getStringExtra("url3D"))
    }
}
