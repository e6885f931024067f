/*
 * Drives the box and cart screens under Robolectric against an ImapicServer logged in as user 1,
 * and checks both what the screens show and what lands in the server's store tables. The first
 * test goes from a product's details to one of its boxes. It collects and uncollects that box,
 * checking my collected boxes each time, then saves a spec from the box's buy list and adds a
 * ticked brand to the cart. The second test ticks the cart, raises a quantity past the offer's
 * threshold, checks out, and deletes a row by long press. Each tap waits with waitUntil for the
 * previous server answer, because later steps read the state that answer leaves.
 */
package com.pelbenor.imapic.store

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxCollecBean
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.box.BoxDetailsActivity
import com.pelbenor.imapic.ui.box.BoxProductListActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectBoxFragment
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A product's box bundle (collect it, see it among my boxes, put its buy list in the cart), and the cart's full reduction and delete. */
@RunWith(RobolectricTestRunner::class)
class BoxAndCartTest {
    /**
     * Set in setUp before each test; the assertions read its store tables to see what the screens
     * sent.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    /**
     * Rows held by the list's adapter; the cast throws ClassCastException for any list not backed
     * by a BaseQuickAdapter.
     */
    private fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /**
     * True when boxCollects has a row tying user 1, the login from setUp, to boxId.
     */
    private fun collected(boxId: Int) = server.store.table("boxCollects").any { it["userId"].asInt == 1 && it["boxId"].asInt == boxId }

    /**
     * Hosts MyCollectBoxFragment in a plain BaseActivity so the collected boxes load the way the
     * app shows them, and returns their box ids in list order.
     */
    private fun myBoxes(): List<Int> {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyCollectBoxFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The wait needs at least one collected box; with none it is never met.
        waitUntil { data(list).isNotEmpty() }
        // Each row is cast to the list bean, so a header or other row type in this list would
        // throw here.
        return data(list).map { (it as BoxCollecBean.DataBean.ListBean).BoxId }
    }

    @Test
    fun aProductsBoxIsCollectedAndItsBuyListGoesToTheCart() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("productId", 1)
        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        // Tapping the scene layout loads the boxes this product belongs to; product 1 is in
        // exactly one.
        details.findViewById<View>(R.id.UI_SceneAboutLayout).performClick()
        val boxes = details.findViewById<RecyclerView>(R.id.UI_SceneAboutRecyclerView)
        waitUntil { data(boxes).size == 1 }
        boxes.itemAt(0).performClick()

        // The !! throws if the tap on the box row started no screen.
        val box = openScreen(BoxDetailsActivity::class.java, nextStarted()!!)
        // The box's product list must have loaded (two products) before the collect tap, or the
        // tap can act on a box with no data.
        waitUntil { data(box.findViewById(R.id.UI_BoxProductRecyclerView)).size == 2 }
        // The icon turns once the app has the server's answer (the next tap depends on it).
        fun icon() = shadowOf(box.findViewById<android.widget.ImageView>(R.id.UI_BoxCollection).drawable).createdFromResId
        box.findViewById<View>(R.id.UI_BoxCollection).performClick()
        // Both conditions are needed: the row shows the server accepted, and the icon shows the
        // app saw the answer.
        waitUntil { collected(1) && icon() == R.drawable.my_collection }
        // My boxes, the newest collected first.
        assertEquals(listOf(1, 2), myBoxes())
        // The same tap now removes the collection, because the icon's state says the box is
        // collected.
        box.findViewById<View>(R.id.UI_BoxCollection).performClick()
        waitUntil { !collected(1) && icon() == R.drawable.my_collection_un }
        assertEquals(listOf(2), myBoxes())

        box.findViewById<View>(R.id.UI_BoxProduct).performClick()
        val first = openScreen(BoxProductListActivity::class.java, nextStarted()!!).findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { data(first).size == 4 }
        // The sofa's colour chosen in the spec popup is kept for my box: the list shows it when opened again.
        first.itemAt(1).findViewById<View>(R.id.UI_productParasesLayout).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        tag(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView, "雾蓝")!!.performClick()
        // Read under the store's lock because the server writes boxSkus from its own thread while
        // this test polls.
        waitUntil { synchronized(server.store) { server.store.table("boxSkus").isNotEmpty() } }
        // The buy list is opened a second time so the saved colour must come back from the server
        // rather than from the first screen's memory.
        box.findViewById<View>(R.id.UI_BoxProduct).performClick()
        val buy = openScreen(BoxProductListActivity::class.java, nextStarted()!!)
        val rows = buy.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // two brands, one product each
        waitUntil { data(rows).size == 4 }
        // The saved colour and the size both come back on the sofa's row.
        assertEquals(listOf("雾蓝", "2.1米"), (data(rows)[1] as ProductBean.ResultBean.ProductsBean).productParases.map { it.name })
        buy.findViewById<View>(R.id.UI_AddShopCar).performClick()
        // With nothing ticked, the add button only shows this toast and sends nothing.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        // Ticking the header row (row 0) ticks that brand's product for the add.
        rows.itemAt(0).findViewById<View>(R.id.UI_ShoppingCartTitleSelect).performClick()
        buy.findViewById<View>(R.id.UI_AddShopCar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加成功" }
        val row = server.store.table("carts").last()
        assertEquals(1, row["productId"].asInt)
        // 102 and 103 are the ids of 雾蓝 and 2.1米, the two specs shown on the row.
        assertEquals(listOf(102, 103), row["paraIds"].asJsonArray.map { it.asInt })
    }

    @Test
    fun theCartShowsTheFullReductionReachedAndALongPressDeletesARow() {
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java).setup().get()
        val list = cart.findViewById<RecyclerView>(R.id.UI_ShoppingCart)
        fun text(id: Int) = cart.findViewById<TextView>(id).text.toString()
        // Two rows: one brand header and its one product.
        waitUntil { data(list).size == 2 }
        // Ticks every row, so the offer check sees the chest.
        cart.findViewById<View>(R.id.UI_ShoppingCartProductSelect).performClick()
        // One chest (2199, in the offer) is 801 short of 满3000减200.
        waitUntil { cart.findViewById<View>(R.id.UI_PreferentialLayout).visibility == View.VISIBLE }
        assertEquals("还差", text(R.id.UI_UI_PreferentialV1))
        // 3000 − 2199 = 801, shown with two decimals; the reduction itself prints as 200.0.
        assertEquals("￥801.00", text(R.id.UI_PreferentialStandardPrice))
        assertEquals("￥200.0", text(R.id.UI_PreferentialPrice))
        // The discount line stays hidden until the threshold is reached.
        assertEquals(View.GONE, cart.findViewById<View>(R.id.UI_ShoppingCartDiscount).visibility)

        // Raising the chest to 2 makes 4398, past 3000, so the discount line shows the 200 off.
        list.itemAt(1).findViewById<View>(R.id.UI_ShoppingCartProductAdd).performClick()
        assertEquals("共减￥200.0", text(R.id.UI_ShoppingCartDiscount))
        // Tapping the total checks out the ticked rows.
        cart.findViewById<View>(R.id.UI_ShoppingCartTotalCount).performClick()
        // Two chests: 4398 less 200 at checkout, and the pay screen asks the same.
        val confirm = openScreen(OrderConfirmationActivity::class.java, nextStarted()!!)
        assertEquals("￥4198.00", confirm.findViewById<TextView>(R.id.UI_countAmount).text.toString())
        // Submit needs an address, so the test waits for the default consignee to load first.
        waitUntil { confirm.findViewById<TextView>(R.id.UI_Consignee).text.isNotEmpty() }
        confirm.findViewById<View>(R.id.UI_SubmitOrder).performClick()
        var pay: Intent? = null
        // Polls until the submit's server answer has started the pay screen, keeping that intent.
        waitUntil { shadowOf(confirm).nextStartedActivity?.also { pay = it } != null }
        assertEquals(4198.0, pay!!.getDoubleExtra("Amount", 0.0), 0.001)

        // A long press on the product row deletes it from the cart on the server and in the list.
        list.itemAt(1).performLongClick()
        waitUntil { data(list).isEmpty() }
        // No cart rows remain for user 1 on the server.
        assertEquals(0, server.store.table("carts").count { it["userId"].asInt == 1 })
    }
}
