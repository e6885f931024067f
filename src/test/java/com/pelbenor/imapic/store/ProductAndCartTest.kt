/*
 * Under Robolectric, for user 1, opens product 1's details and checks what it shows, collects it,
 * then drives its spec popup. specs() opens the popup and waits until the base price has come,
 * because specs chosen before that answer can be overwritten. A chosen colour and size go to the
 * cart, which then checks out, or go straight to confirmation with buy now. Choosing only the
 * colour adds nothing. Assertions read the carts and productCollects tables.
 */
package com.pelbenor.imapic.store

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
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
import org.robolectric.shadows.ShadowToast

/** Examine a product, choose its spec and quantity, put it in the cart and check the cart out. */
@RunWith(RobolectricTestRunner::class)
class ProductAndCartTest {
    /**
     * Set before each test; the cart and collect assertions read its store.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    /** Taps 加入购物车 (or [button]) once the product's specs have come (the tap does nothing before); the popup's view once its base price is in. */
    private fun specs(screen: ProductDetailsActivity, button: Int = R.id.UI_ShoppingCart): View {
        // The tap repeats inside the wait until a popup exists, since taps before the specs arrive
        // are ignored.
        waitUntil { screen.findViewById<View>(button).performClick(); shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        waitUntil { tag(popup, "2.4米")?.isEnabled == false }                       // the base price has come: it greys out what can't be had
        return popup
    }

    @Test
    fun aProductShowsItsDetailsAndCanBeCollected() {
        val screen = productDetails(1)
        assertEquals("三人位布艺沙发", screen.findViewById<TextView>(R.id.UI_ProductName).text.toString())
        // The price text carries a space after the currency sign.
        assertEquals("￥ 2999.0", screen.findViewById<TextView>(R.id.UI_ProductPrice).text.toString())
        assertEquals("木言", screen.findViewById<TextView>(R.id.UI_ProductBrand).text.toString())
        assertEquals("评论(1)", screen.findViewById<TextView>(R.id.UI_CommentCount).text.toString())
        // A product (not yet reviewed by the user) offers its specs and its brand's stores.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.UI_productParasLayout).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.UI_ProductBrandInfoLayout).visibility)

        screen.findViewById<View>(R.id.UI_CollectIconLayout).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        // The collect adds a row for user 1 and product 1.
        assertTrue(server.store.table("productCollects").any { it["userId"].asInt == 1 && it["productId"].asInt == 1 })
    }

    @Test
    fun chosenSpecGoesToTheCartAndTheCartChecksOut() {
        val screen = productDetails(1)
        val popup = specs(screen)
        // The colour tags may come after the size tags, so this waits for 雾蓝 to exist.
        waitUntil { tag(popup, "雾蓝") != null }
        tag(popup, "雾蓝")!!.performClick()
        tag(popup, "2.1米")!!.performClick()
        // 3099 is the price answered for 雾蓝 with 2.1米; waiting for it makes sure the choice is
        // complete.
        waitUntil { popup.findViewById<TextView>(R.id.UI_BottomProductPrice).text.contains("3099") }
        popup.findViewById<View>(R.id.UI_ShoppingCartProductAdd).performClick()
        // The count starts at 1, so one tap on add makes 2.
        assertEquals("2", popup.findViewById<EditText>(R.id.UI_ShoppingCartProductNumber).text.toString())
        popup.findViewById<View>(R.id.UI_ShoppingCartProductConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加购物车成功" }
        val row = server.store.table("carts").last()
        // Saved under the colour's and the size's own ids.
        assertEquals(listOf(102, 103), row["paraIds"].asJsonArray.map { it.asInt })
        assertEquals(2, row["number"].asInt)

        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java).setup().get()
        // At least three rows: the brand header, the chest already in the cart, and the sofa just
        // added, both from brand 木言.
        waitUntil { cart.findViewById<android.support.v7.widget.RecyclerView>(R.id.UI_ShoppingCart).adapter!!.itemCount >= 3 }
        cart.findViewById<View>(R.id.UI_ShoppingCartProductSelect).performClick()
        // Tapping the total with every row ticked starts confirmation.
        cart.findViewById<View>(R.id.UI_ShoppingCartTotalCount).performClick()
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, next.component!!.className)
        val brands = (next.getSerializableExtra("productData") as ArrayList<*>)
        // Both ticked products share one brand, so they go as one brand entry.
        assertEquals(1, brands.size)
    }

    @Test
    fun buyNowHandsEachChosenSpecUnderItsOwnId() {
        val screen = productDetails(1)
        val popup = specs(screen, R.id.UI_BuyNow)
        tag(popup, "2.1米")!!.performClick()
        // its price answer first: a later one for 2.1米 alone would put back the base price
        waitUntil { tag(popup, "2.1米")!!.findViewById<TextView>(R.id.UI_SearchTagName).isSelected }
        tag(popup, "雾蓝")!!.performClick()
        waitUntil { popup.findViewById<TextView>(R.id.UI_BottomProductPrice).text.contains("3099") }
        popup.findViewById<View>(R.id.UI_ProductDetailsBuy).performClick()
        // The buy tap starts confirmation directly, without the cart.
        val next = nextStarted()!!
        assertEquals(OrderConfirmationActivity::class.java.name, next.component!!.className)
        val product = (next.getSerializableExtra("productData") as ArrayList<*>).map { it as ProductBean.ResultBean }.single().products.single()
        // Each chosen spec is handed over with its own id, not the product's.
        assertEquals(listOf(102 to "雾蓝", 103 to "2.1米"), product.productParases.map { it.id to it.name })
    }

    @Test
    fun withoutASpecNothingIsAddedToTheCart() {
        val screen = productDetails(1)
        val popup = specs(screen)
        // Only the colour is chosen; the size is still missing.
        tag(popup, "雾蓝")!!.performClick()
        popup.findViewById<View>(R.id.UI_ShoppingCartProductConfirm).performClick()
        assertEquals("请选择详情规格", ShadowToast.getTextOfLatestToast())
        // The cart keeps its one starting row, so nothing was added.
        assertEquals(1, server.store.table("carts").size)
    }
}
