/*
 * Exercises GuidanceDetailsActivity against the server logged in as user 1. The flow opens a case
 * through ARouter, collects it, and joins its group buy through the cart and order confirmation to
 * payment, then checks the orders the server stored. Every screen is built with Robolectric from
 * the intent its predecessor started, taken off the application shadow by next(). The three tests
 * cover a case with a group buy, a case without one, and a join attempted while an earlier group
 * order is pending.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.store.serverLoggedInAs
import com.pelbenor.imapic.ui.guidance.GuidanceDetailsActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.store.OrderConfirmationActivity
import com.pelbenor.imapic.ui.store.ShoppingCartGroupActivity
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

/** Reading a guided case and shopping it as a group buy. */
@RunWith(RobolectricTestRunner::class)
class GuidanceDetailsTest {
    private lateinit var server: ImapicServer

    @Before
    fun logIn() {
        server = serverLoggedInAs(1)
    }

    /**
     * Consumes the next started intent from the application shadow. Where the start happens
     * asynchronously, callers first wait with peekNextStartedActivity, which does not consume it.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun openCase(id: Int): GuidanceDetailsActivity {
        // The router starts the intent with the caseid extra, and next() picks it up, so the route
        // path and extra name are the ones the app itself uses.
        ARouter.getInstance().build("/guidance/details/activity").withInt("caseid", id).navigation()
        return Robolectric.buildActivity(GuidanceDetailsActivity::class.java, next()).setup().get()
    }

    /**
     * Reads a TextView's text as a String by view id, for the assertions below.
     */
    private fun GuidanceDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aGuidedCaseIsReadCollectedAndBoughtAsAGroup() {
        val case = openCase(1)
        // Waits on the title because the case details load asynchronously; the assertions that
        // follow rely on the same load having finished.
        waitUntil { case.text(R.id.UI_Part0Title) == "翠湖天地 两居 北欧原木" }
        assertEquals("小户型做开放式", case.text(R.id.UI_Page1Text))
        assertEquals(View.VISIBLE, case.findViewById<View>(R.id.UI_ProductGroupLayout).visibility)
        // User 1 starts with 0 collections on case 1; the collect click must raise the count to 1.
        assertEquals("0", case.text(R.id.UI_BottomCollectCount))

        case.findViewById<View>(R.id.UI_BottomCollect).performClick()
        waitUntil { case.text(R.id.UI_BottomCollectCount) == "1" }

        case.findViewById<View>(R.id.UI_BtnProductGroupGo).performClick()
        // Joining the group runs before the cart opens, so the start is awaited with a peek before
        // next() consumes the intent.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val toCart = next()
        assertEquals(ShoppingCartGroupActivity::class.java.name, toCart.component!!.className)
        // The code travels in the cart intent and is used at the end to find the orders stored
        // under it.
        val code = toCart.getStringExtra("groupbuyingCode")!!

        val cart = Robolectric.buildActivity(ShoppingCartGroupActivity::class.java, toCart).setup().get()
        cart.findViewById<View>(R.id.UI_ShoppingCartTotalCount).performClick()
        val toConfirm = next()
        assertEquals(OrderConfirmationActivity::class.java.name, toConfirm.component!!.className)
        val confirm = Robolectric.buildActivity(OrderConfirmationActivity::class.java, toConfirm).setup().get()
        // Submits only after the default address view has become visible on the confirmation
        // screen.
        waitUntil { confirm.findViewById<View>(R.id.UI_AddressDefault).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.UI_SubmitOrder).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(OrderPayActivity::class.java.name, next().component!!.className)
        // Counts orders whose groupbuyingCode equals the code, skipping rows where the field is
        // missing or JSON null; this group purchase is expected to produce three orders.
        assertEquals(3, synchronized(server.store) { server.store.table("orders").count { it["groupbuyingCode"]?.takeIf { j -> !j.isJsonNull }?.asString == code } })
    }

    @Test
    fun aCaseWithoutAGroupBuyHasNoGroupSection() {
        val case = openCase(2)
        waitUntil { case.text(R.id.UI_Part0Title) == "静安华庭 一居 现代灰调" }
        // Without a group buy the whole section is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, case.findViewById<View>(R.id.UI_ProductGroupLayout).visibility)
    }

    @Test
    fun anUnpaidGroupOrderIsPaidBeforeJoiningAgain() {
        val case = openCase(3)
        waitUntil { case.findViewById<View>(R.id.UI_ProductGroupLayout).visibility == View.VISIBLE }
        // Seeds order 900 for user 1 under another group code after the case has loaded but before
        // the join tap. That tap must then lead to paying this order instead of opening the cart.
        synchronized(server.store) {
            server.store.insert("orders", ImapicServer.obj("orderID" to 900, "userID" to 1, "orderStatus" to 1, "groupbuyingCode" to "GBOLD", "items" to emptyList<Any>()))
        }
        case.findViewById<View>(R.id.UI_BtnProductGroupGo).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val toPay = next()
        assertEquals(OrderPayActivity::class.java.name, toPay.component!!.className)
        // OrderIds arrives as an Integer ArrayList holding only the seeded order 900.
        assertEquals(arrayListOf(900), toPay.getIntegerArrayListExtra("OrderIds"))
    }
}
