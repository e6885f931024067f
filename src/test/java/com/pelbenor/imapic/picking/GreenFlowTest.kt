/*
 * Follows one shopping path through the green-land screens as user 1. serverLoggedInAs logs in and
 * also returns the server whose store is checked at the end. Each step takes the intent the
 * previous tap started, using next(), and builds the next activity from it. RecyclerViews are
 * measured and laid out by hand before their children are read, so their rows exist as child views
 * when getChildAt runs.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GreenLandActionAdapter
import com.pelbenor.imapic.adapter.GreenProductListAdapter
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.store.serverLoggedInAs
import com.pelbenor.imapic.ui.greenland.GreenActionActivity
import com.pelbenor.imapic.ui.greenland.GreenChangeActivity
import com.pelbenor.imapic.ui.greenland.GreenExperimentActivity
import com.pelbenor.imapic.ui.web.GreenActionPortraitActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shopping a green-land scheme: pick an area, open a scheme, change it, put a product in the cart, go for the gift. */
@RunWith(RobolectricTestRunner::class)
class GreenFlowTest {

    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun RecyclerView.layoutFor() {
        // EXACTLY specs force a size of 1000 by 3000 px, and layout then places the list's child
        // views within it.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
    }

    /**
     * Lays the list out again before clicking, so the child at row reflects the adapter's current
     * data, then clicks the view with this id inside that row.
     */
    private fun RecyclerView.tapChild(row: Int, id: Int) {
        layoutFor()
        getChildAt(row).findViewById<View>(id).performClick()
    }

    @Test
    fun aSchemeIsChangedAndItsProductGoesToTheCart() {
        val server: ImapicServer = serverLoggedInAs(1)
        val action = Robolectric.buildActivity(GreenActionActivity::class.java, Intent().putExtra("productId", 1)).setup().get()
        val schemes = action.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Waits until the scheme list holds only caseId 8, so child 0 is that scheme.
        waitUntil { (schemes.adapter as GreenLandActionAdapter).data.map { it.caseId } == listOf(8) }
        schemes.layoutFor()
        schemes.getChildAt(0).performClick()

        val toPortrait = next()
        assertEquals(GreenActionPortraitActivity::class.java.name, toPortrait.component!!.className)
        assertEquals(8, toPortrait.getIntExtra("caseId", 0))
        val portrait = Robolectric.buildActivity(GreenActionPortraitActivity::class.java, toPortrait).setup().get()
        portrait.findViewById<View>(R.id.UI_Change).performClick()

        val change = Robolectric.buildActivity(GreenChangeActivity::class.java, next()).setup().get()
        val products = change.findViewById<RecyclerView>(R.id.UI_ProductListRecyclerView)
        val count = change.findViewById<TextView>(R.id.UI_CurrentCount)
        // Waits for the case location to appear and the current count to read 1 before the product
        // list is used.
        waitUntil { change.findViewById<TextView>(R.id.UI_CaseLocation).text.isNotEmpty() && count.text.toString() == "1" }
        // Only product 2 is listed, so child 0 is that product.
        waitUntil { (products.adapter as GreenProductListAdapter).data.map { it.id } == listOf(2) }
        products.layoutFor()
        products.tapChild(0, R.id.UI_AddCart)
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加购物车成功" }   // the badge also follows late cart-count answers
        // count is used rather than any, so there must be exactly one cart row for user 1 and
        // product 2; two adds would fail the test.
        assertEquals(1, synchronized(server.store) { server.store.table("carts").count { it["userId"].asInt == 1 && it["productId"].asInt == 2 } })

        // The gift button must start GreenExperimentActivity, the booking screen that
        // GreenExperimentTest drives.
        change.findViewById<View>(R.id.UI_CaseGetGift).performClick()
        val toGift = next()
        assertEquals(GreenExperimentActivity::class.java.name, toGift.component!!.className)
    }
}
