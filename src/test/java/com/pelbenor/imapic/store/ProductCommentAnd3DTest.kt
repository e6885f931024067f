/*
 * Under Robolectric, for user 1, opens product details and checks the comment box rules and the 3D
 * page. comments() taps a view, checks it started ProductCommentActivity, and builds that screen
 * from the intent. list() then reads the comment texts from its adapter. Item 3 has no box; item
 * 7, not a product, takes a new comment; product 2, already commented on by the user, lists its
 * comments without a box. The 3D page must load its model URL from the server's base URL and
 * toggle the collection both ways.
 */
package com.pelbenor.imapic.store

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.store.Product3DActivity
import com.pelbenor.imapic.ui.store.ProductCommentActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A product's comments (read only; an item that is not a product takes new ones) and its 3D page. */
@RunWith(RobolectricTestRunner::class)
class ProductCommentAnd3DTest {
    /**
     * Set before each test; comment and collect counts read its store, and the 3D URL is checked
     * against its baseUrl.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    private fun comments(from: View): ProductCommentActivity {
        from.performClick()
        // Read from the application's shadow, since the details screen starts the comments screen.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ProductCommentActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ProductCommentActivity::class.java, intent).setup().get()
    }

    /**
     * Comment texts in list order; each row is cast to LastCommentBean, so another row type would
     * throw.
     */
    private fun list(screen: ProductCommentActivity) =
        (screen.findViewById<RecyclerView>(R.id.UI_ProductCommentRecyclerView).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as ProductDetailsBean.ResultBean.LastCommentBean).content }

    @Test
    fun aProductWithoutCommentsOffersNoCommentBox() {
        // The app offers the box for what is not a product; products are rated from a received order.
        assertEquals(View.GONE, productDetails(3).findViewById<View>(R.id.UI_AddComment).visibility)
    }

    @Test
    fun aCommentIsPostedWhenOthersAreAlreadyListed() {
        // Item 7 is a design service, not a product: its comments screen takes new ones.
        val screen = comments(productDetails(7).findViewById(R.id.UI_CommentAll))
        waitUntil { list(screen) == listOf("搭配方案很用心。") }
        // The box the user types in, under the list (a listed row's text has the same id).
        val box = screen.findViewById<View>(R.id.UI_EditCommentUI).findViewById<EditText>(R.id.UI_CommentContent)
        box.setText("做工扎实。")
        // Sending from the keyboard posts the comment.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Both the new row and the cleared box are awaited, so the post's answer has been handled.
        waitUntil { list(screen).size == 2 && box.text.isEmpty() }
        // Exactly one comment by user 1 on item 7 exists in the store.
        assertEquals(1, server.store.table("productComments").count { it["productId"].asInt == 7 && it["userId"].asInt == 1 })
    }

    @Test
    fun allCommentsOfAProductTheUserHasCommentedOnComeWithoutACommentBox() {
        val lamp = productDetails(2)
        val screen = comments(lamp.findViewById(R.id.UI_CommentAll))
        waitUntil { list(screen) == listOf("灯光很柔和。") }
        // The whole edit area is hidden, not just emptied.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.UI_EditCommentUI).visibility)
    }

    @Test
    fun the3DPageShowsTheModelAndCollectsTheProduct() {
        productDetails(1).findViewById<View>(R.id.UI_3DDmoxing).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Product3DActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(Product3DActivity::class.java, intent).setup().get()
        val collect = screen.findViewById<TextView>(R.id.UI_CollectIcon)
        waitUntil { shadowOf(screen.findViewById<WebView>(R.id.UI_WebView)).lastLoadedUrl != null }
        // The model's id is the last query value in the URL.
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.UI_WebView)).lastLoadedUrl.endsWith("uuid=6f1c2a90-sofa-3p"))
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.UI_WebView)).lastLoadedUrl.startsWith(server.baseUrl + "ios3/case/modelShow.html?"))
        // Shows 收藏 while the product is not collected.
        assertEquals("收藏", collect.text.toString())

        collect.performClick()
        // After a tap the text flips once the server's answer comes; the store is checked
        // afterwards.
        waitUntil { collect.text.toString() == "取消收藏" }
        assertTrue(server.store.table("productCollects").any { it["userId"].asInt == 1 && it["productId"].asInt == 1 })
        collect.performClick()
        // The second tap removes the collection and the text flips back.
        waitUntil { collect.text.toString() == "收藏" }
        assertFalse(server.store.table("productCollects").any { it["userId"].asInt == 1 && it["productId"].asInt == 1 })

        // The cart button opens the spec popup once the specs have come.
        waitUntil { screen.findViewById<View>(R.id.UI_ShoppingCart).performClick() && shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
    }
}
