/*
 * Opens my wish list under Robolectric for user 1 and checks the wished products grouped by brand,
 * that ticking one sets the budget, that tapping one opens its details, and that the case tab
 * lists the wished cases.
 */
package com.pelbenor.imapic.store

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.WishProductBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.ui.my.MyWishActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** My wish list: the wished products by brand, and the wished cases. */
@RunWith(RobolectricTestRunner::class)
class MyWishTest {
    @Before
    fun setUp() {
        // Only the login is needed; no table is read back, so the server is not kept.
        serverLoggedInAs(1)
    }

    /**
     * Adapter rows; the cast requires a BaseQuickAdapter.
     */
    private fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun theWishListShowsItsProductsByBrandAndItsCases() {
        val screen = Robolectric.buildActivity(MyWishActivity::class.java).setup().get()
        val brands = screen.findViewById<RecyclerView>(R.id.UI_WishBrandRecyclerView)
        // two brands, one wished product each
        waitUntil { data(brands).size == 4 }
        assertEquals(setOf("双人位皮沙发", "羊毛手工地毯"), data(brands).filterIsInstance<WishProductBean.ResultBean.ProductListsBean>().map { it.productName }.toSet())
        // ticking one wished product puts it in the budget
        val wished = data(brands)[1] as WishProductBean.ResultBean.ProductListsBean
        brands.itemAt(1).findViewById<View>(R.id.UI_Select).performClick()
        // The expected budget is computed from the row's own price and number, so it holds for any
        // seeded values.
        assertEquals("预算: ￥${wished.price * wished.number}", screen.findViewById<TextView>(R.id.UI_WishBrandTotalPrice).text.toString())
        brands.itemAt(1).performClick()
        // Tapping the product row starts its details with its id as productId.
        assertEquals(nextStarted()!!.getIntExtra("productId", 0), (data(brands)[1] as WishProductBean.ResultBean.ProductListsBean).id)

        screen.findViewById<View>(R.id.UI_CaseLayout).performClick()
        val cases = screen.findViewById<RecyclerView>(R.id.UI_WishCaseRecyclerView)
        // The case tab makes the case list visible at once; its rows come later from the server.
        assertEquals(View.VISIBLE, cases.visibility)
        waitUntil { data(cases).size == 1 }
    }
}
