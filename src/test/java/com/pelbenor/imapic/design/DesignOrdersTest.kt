/*
 * Takes design orders through the list, detail and follow-on screens under Robolectric, for a
 * client (user 1) and a designer (user 2). Each step is checked on screen and in the designOrders
 * or cases tables. The helpers build the order list and wait until the chosen tab holds a set
 * number of order rows, find a row by order id, tap it and take the started intent, confirm the
 * latest alert dialog, and build the details screen and wait for it to load. Store reads are
 * wrapped in synchronized on the store object.
 */
package com.pelbenor.imapic.design

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyDesignListBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.DesignOrderDetailsActivity
import com.pelbenor.imapic.ui.design.DesignOrderListActivity
import com.pelbenor.imapic.ui.design.MyDesignOrderFragment
import com.pelbenor.imapic.ui.design.MyInvitedOrderFragment
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Design orders: the client's requests and the designer's invitations, their details, and the steps each side takes. */
@RunWith(RobolectricTestRunner::class)
class DesignOrdersTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
    }

    /**
     * Reads an order's status straight from the store while holding the store's lock; it throws if
     * the order id is absent.
     */
    private fun status(orderId: Int) = synchronized(server.store) { server.store.find("designOrders", "id", orderId)!!["status"].asInt }

    /** The order list page holding [T], once it shows [orders] order rows; its list. */
    private inline fun <reified T : Fragment> orders(orders: Int): RecyclerView {
        // Builds a new list activity on each call, so the counts reflect the store after earlier
        // steps.
        val screen = Robolectric.buildActivity(DesignOrderListActivity::class.java).setup().get()
        val page = screen.supportFragmentManager.fragments.first { it is T }
        val list = page.view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Counts only order rows, because the adapter's data can hold items of other types; it
        // waits until exactly [orders] of them are bound.
        waitUntil { (list.adapter as BaseQuickAdapter<*, *>).data.count { it is MyDesignListBean.DataBean.OrderListBean } == orders }
        return list
    }

    /**
     * The bean keeps order ids as strings, so the Int is converted before comparing; returns -1
     * when no row matches.
     */
    private fun RecyclerView.positionOf(orderId: Int) =
        (adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { it is MyDesignListBean.DataBean.OrderListBean && it.OrderId == orderId.toString() }


    /** Taps the row of order [orderId]; the screen it opens. */
    private fun RecyclerView.open(orderId: Int): Intent = itemAt(positionOf(orderId)).performClick().let { nextStarted() }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * A filled-in user name shows that the order details have arrived from the server.
     */
    private fun details(intent: Intent): DesignOrderDetailsActivity =
        Robolectric.buildActivity(DesignOrderDetailsActivity::class.java, intent).setup().get().also { d ->
            waitUntil { d.findViewById<TextView>(R.id.UI_UserName).text.isNotEmpty() }
        }

    @Test
    fun aClientCancelsAnOrderAndDeletesAFinishedOne() {
        loginAs(server, 1)
        // In the seeded data, client 1's list holds two orders, 1 and 3.
        val list = orders<MyDesignOrderFragment>(2)
        val toDetails = list.open(1)
        assertEquals(DesignOrderDetailsActivity::class.java.name, toDetails.component!!.className)
        // pageType 0 is the client's view: the title reads as a request detail and the start
        // button is hidden.
        assertEquals(0, toDetails.getIntExtra("pageType", -1))

        val order = details(toDetails)
        assertEquals("需求详情", order.findViewById<TextView>(R.id.UI_Title).text.toString())
        assertEquals(View.GONE, order.findViewById<View>(R.id.UI_StartOrder).visibility)
        order.findViewById<View>(R.id.UI_CancelOrder).performClick()
        confirm()
        waitUntil { order.findViewById<TextView>(R.id.UI_CancelOrder).text.toString() == "已取消" }
        // Cancelling sets the stored status to 4.
        assertEquals(4, status(1))

        val again = orders<MyDesignOrderFragment>(2)
        // A confirmed long press on the finished order removes it from this client's list; the
        // order stays in the store, with user 1 as the first entry of hiddenFor.
        again.itemAt(again.positionOf(3)).performLongClick()
        confirm()
        waitUntil { again.positionOf(3) < 0 }
        synchronized(server.store) { assertEquals(1, server.store.find("designOrders", "id", 3)!!["hiddenFor"].asJsonArray[0].asInt) }
    }

    @Test
    fun aFinishedOrderOpensItsWork() {
        loginAs(server, 1)
        // A finished order opens the work screen for its case instead of the details screen; order
        // 3 leads to case 1.
        val toWork = orders<MyDesignOrderFragment>(2).open(3)
        assertEquals(WorkDetailsActivity::class.java.name, toWork.component!!.className)
        assertEquals(1, toWork.getIntExtra("caseId", 0))
    }

    @Test
    fun aDesignerStartsDescribesAndFinishesDesigns() {
        loginAs(server, 2)
        // Designer 2 has three invited orders; order 2 offers to start designing and order 1
        // offers to finish.
        val list = orders<MyInvitedOrderFragment>(3)
        val waiting = details(list.open(2))
        assertEquals("邀请详情", waiting.findViewById<TextView>(R.id.UI_Title).text.toString())
        val start = waiting.findViewById<TextView>(R.id.UI_StartOrder)
        assertEquals("开始设计", start.text.toString())
        start.performClick()
        // The editor opens only after the server answers, so the test polls for a started
        // activity.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val toEditor = nextStarted()
        assertEquals(LandscapeWebActivity::class.java.name, toEditor.component!!.className)
        // The editor address carries caseId 0 and this order's id, and starting moves order 2 to
        // status 2.
        assertTrue(toEditor.getStringExtra("url")!!.endsWith("ios3/case/editor.html?caseId=0&orderId=2"))
        assertEquals(2, status(2))

        val designing = details(list.open(1))
        assertEquals("完成设计", designing.findViewById<TextView>(R.id.UI_StartOrder).text.toString())
        designing.findViewById<View>(R.id.UI_DesignDescriptionEdit).performClick()
        confirm()
        // Confirming with an empty description is refused with a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "描述不能为空" }
        designing.findViewById<View>(R.id.UI_DesignDescriptionEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Searches the dialog's view tree depth-first and returns the first EditText found, or
        // null if there is none.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(dialog.window!!.decorView)!!.setText("榻榻米加高到四十公分")
        confirm()
        waitUntil { designing.findViewById<TextView>(R.id.UI_DesignDescription).text.toString() == "榻榻米加高到四十公分" }
        // The description is saved on case 4, the case linked to order 1.
        synchronized(server.store) { assertEquals("榻榻米加高到四十公分", server.store.find("cases", "id", 4)!!["description"].asString) }

        // Finishing closes the details screen, sets order 1 to status 3 and opens the work screen
        // for case 4.
        designing.findViewById<View>(R.id.UI_StartOrder).performClick()
        waitUntil { designing.isFinishing }
        assertEquals(3, status(1))
        val toWork = nextStarted()
        assertEquals(WorkDetailsActivity::class.java.name, toWork.component!!.className)
        assertEquals(4, toWork.getIntExtra("caseId", 0))
    }
}
