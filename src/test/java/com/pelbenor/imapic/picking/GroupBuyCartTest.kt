/*
 * Drives ShoppingCartGroupActivity from intent extras alone: one lamp product, the original and
 * discounted amounts, the group-buy discount and a group code. The test checks the group price
 * label. It then taps the total-count view and inspects the intent that starts
 * OrderConfirmationActivity, which must carry the same code and discount. serverLoggedInAs(1) runs
 * first, before the activity is built.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.store.serverLoggedInAs
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ShoppingCartGroupActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The group-buy cart that a guided case opens after joining a group: its prices, then on to confirm the order. */
@RunWith(RobolectricTestRunner::class)
class GroupBuyCartTest {

    @Test
    fun theGroupGoesOnToConfirmWithItsCode() {
        serverLoggedInAs(1)
        // Price and Amount both equal the 899.0 orginAmount extra, and the discount extras agree
        // with it: 899.0 × 0.9 = 809.1.
        val lamp = GuidanceDetailsBean.GroupBuyProductBean().apply { Id = 2; BrandId = 2; ProductName = "黄铜落地灯"; ParaIds = "201"; ParaNames = "暖光"; Price = 899.0; Amount = 899.0; Qty = 1 }
        val cart = Robolectric.buildActivity(ShoppingCartGroupActivity::class.java, Intent()
            .putExtra("productGroup", arrayListOf(lamp)).putExtra("orginAmount", 899.0).putExtra("discountAmount", 809.1)
            .putExtra("GBDiscount", 0.9).putExtra("groupbuyingCode", "GB1")).setup().get()
        // The label shows discountAmount with two decimals, so 809.1 is displayed as 809.10 after
        // the 拼团价 prefix.
        assertEquals("拼团价: ￥809.10", cart.findViewById<TextView>(R.id.UI_ShoppingCartGroupTotalPrice).text.toString())
        cart.findViewById<View>(R.id.UI_ShoppingCartTotalCount).performClick()
        // The confirm intent is read from the cart activity's own shadow, since the cart itself
        // started it.
        val toConfirm = shadowOf(cart).nextStartedActivity
        assertEquals(OrderConfirmationActivity::class.java.name, toConfirm.component!!.className)
        assertEquals("GB1", toConfirm.getStringExtra("groupbuyingCode"))
        // A delta of 0.0 demands exactly the 0.9 that went in as GBDiscount.
        assertEquals(0.9, toConfirm.getDoubleExtra("GBDiscount", 0.0), 0.0)
    }
}
