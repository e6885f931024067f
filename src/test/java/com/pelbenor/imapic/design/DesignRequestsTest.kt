/*
 * Follows a client from the designer tab through the house-type pick, the two request forms and
 * their own request list to a delivered case, under Robolectric against a fresh server for each
 * test. Forms are filled in and submitted, and the sent request is read back as the last row of
 * the designRequests table. pickHouseType opens the house-type screen for community 4 and designer
 * 2. With isInvited false its intent is checked to open DecorationInvitedActivity; with true, the
 * intent is used to build InvitedDesignerActivity. The product picker's result is handed back to
 * the form by hand with receiveResult.
 */
package com.pelbenor.imapic.design

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.DecorationHouseTypeDetailActivity
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.ui.design.DecorationInvitedActivity
import com.pelbenor.imapic.ui.invited.CollectionProductActivity
import com.pelbenor.imapic.ui.invited.InvitedDesignerActivity
import com.pelbenor.imapic.ui.main.DesignFragment
import com.pelbenor.imapic.ui.my.CaseDetailActivity
import com.pelbenor.imapic.ui.my.MyAppointmentActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Design requests: the designer tab, the request forms with photos or collected products, and following my requests up. */
@RunWith(RobolectricTestRunner::class)
class DesignRequestsTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
    }


    /** Picks the first house type of community 4 on the house-type screen as [isInvited] opens it; the form's intent. */
    private fun pickHouseType(isInvited: Boolean): Intent {
        // Passes the community and designer as string extras and the flag as a boolean, using the
        // same userId and isInvited keys that the designer tab's invite button sends.
        val detail = Robolectric.buildActivity(DecorationHouseTypeDetailActivity::class.java,
            Intent().putExtra("xiaoquId", "4").putExtra("userId", "2").putExtra("isInvited", isInvited)).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Waits for at least one house type before tapping the first.
        waitUntil { list.rows.size >= 1 }
        list.itemAt(0).performClick()
        // Read from this activity's shadow, so only an intent started by this screen is taken.
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun theDesignerTabInvitesADesignerForMyHome() {
        loginAs(server, 1)
        val list = host(DesignFragment()).findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The seeded data holds one designer.
        waitUntil { list.rows.size == 1 }
        assertEquals("王设计", list.itemAt(0).findViewById<TextView>(R.id.UI_DesignerName).text.toString())
        list.itemAt(0).findViewById<View>(R.id.UI_DesignerInvited).performClick()
        val toSearch = nextStarted()
        assertEquals(DecorationHouseTypeSearchActivity::class.java.name, toSearch.component!!.className)
        assertEquals("2", toSearch.getStringExtra("userId"))
        // The invite button passes the designer's id as a string and marks the search as an
        // invitation.
        assertTrue(toSearch.getBooleanExtra("isInvited", false))
    }

    @Test
    fun theDesignersOwnFormSendsARequestOnceItIsComplete() {
        loginAs(server, 1)
        val toForm = pickHouseType(isInvited = false)
        assertEquals(DecorationInvitedActivity::class.java.name, toForm.component!!.className)
        val form = Robolectric.buildActivity(DecorationInvitedActivity::class.java, toForm).setup().get()
        form.findViewById<EditText>(R.id.UI_Phone).setText("13800000001")
        // With the phone filled in but no description, the submit is refused at once with a toast
        // and the form stays open.
        form.findViewById<View>(R.id.UI_Submit).performClick()
        assertEquals("请填写详细的描述", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)

        form.findViewById<EditText>(R.id.UI_Description).setText("客厅想做成开放式")
        form.findViewById<View>(R.id.UI_Submit).performClick()
        waitUntil { form.isFinishing }
        // A successful send finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val sent = synchronized(server.store) { server.store.table("designRequests").last() }
        // User 1 asks designer 2 about house type 5, the first house type of community 4 picked by
        // pickHouseType.
        assertEquals(listOf(1, 2, 5), listOf(sent["userId"].asInt, sent["designerId"].asInt, sent["huxingId"].asInt))
        assertEquals("客厅想做成开放式", sent["request"].asString)
    }

    @Test
    fun collectedProductsGoWithTheRequest() {
        loginAs(server, 3)
        val toForm = pickHouseType(isInvited = true)
        val form = Robolectric.buildActivity(InvitedDesignerActivity::class.java, toForm).setup().get()
        form.findViewById<View>(R.id.UI_InterestProduct).performClick()
        // The picker is started for a result, which the form then receives.
        val toPick = shadowOf(form).nextStartedActivityForResult
        assertEquals(CollectionProductActivity::class.java.name, toPick.intent.component!!.className)

        val pick = Robolectric.buildActivity(CollectionProductActivity::class.java, toPick.intent).setup().get()
        val grid = pick.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { grid.rows.size == 1 }
        // Ticks the checkbox of the only collected product, then submits, which finishes the
        // picker with its result.
        grid.itemAt(0).findViewById<View>(R.id.UI_Cb).performClick()
        pick.findViewById<View>(R.id.UI_Submit).performClick()
        assertTrue(pick.isFinishing)
        // The two activities were built separately, so the picker's result code and data are
        // passed to the form by hand; the form then shows the chosen-products list.
        shadowOf(form).receiveResult(toPick.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.UI_InterestProductRecyclerView).visibility)

        form.findViewById<EditText>(R.id.UI_Phone).setText("13800000003")
        form.findViewById<EditText>(R.id.UI_Description).setText("想用这盏落地灯")
        form.findViewById<View>(R.id.UI_Submit).performClick()
        waitUntil { form.isFinishing }
        val sent = synchronized(server.store) { server.store.table("designRequests").last() }
        assertEquals(3, sent["userId"].asInt)
        // Chosen products are sent as a string of ids; the one product here gives "2".
        assertEquals("2", sent["productIds"].asString)
    }

    @Test
    fun aDeliveredRequestLeadsToTheDesignersCase() {
        loginAs(server, 1)
        synchronized(server.store) {
            // A finished request (status 3) linked to case 4 is inserted directly while holding
            // the store's lock, so the request list has one delivered row to show.
            server.store.insert("designRequests", ImapicServer.obj("id" to 2, "userId" to 1, "designerId" to 2, "huxingId" to 5, "images" to emptyList<String>(),
                "request" to "想要日式风格", "phone" to "13800000001", "productIds" to "", "status" to 3, "created" to "2026-11-01 09:00:00",
                "updated" to "2026-11-10 18:00:00", "caseIds" to listOf(4)))
        }
        val requests = Robolectric.buildActivity(MyAppointmentActivity::class.java).setup().get()
        val list = requests.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { list.rows.size == 1 }
        val row = list.itemAt(0)
        assertEquals("已完成", row.findViewById<TextView>(R.id.UI_DesignState).text.toString())
        row.findViewById<RecyclerView>(R.id.UI_DesignCase).itemAt(0).performClick()
        val toCase = shadowOf(requests).nextStartedActivity
        assertEquals(CaseDetailActivity::class.java.name, toCase.component!!.className)

        val case = Robolectric.buildActivity(CaseDetailActivity::class.java, toCase).setup().get()
        fun text(id: Int) = case.findViewById<TextView>(id).text.toString()
        // The title appearing shows that the case has been fetched.
        waitUntil { text(R.id.UI_Part0Title) == "光谷新城 两居 日式原木" }
        // User 1 already follows this case's designer, so the button starts as followed, and
        // tapping it below unfollows.
        assertEquals("已关注", text(R.id.UI_Page0Follow))
        case.findViewById<View>(R.id.UI_BottomCollect).performClick()
        waitUntil { text(R.id.UI_BottomCollectCount) == "1" }
        case.findViewById<View>(R.id.UI_Page0Follow).performClick()
        waitUntil { text(R.id.UI_Page0Follow) == "+ 关注" }
        synchronized(server.store) {
            // Collecting and unfollowing are checked in the store: a caseCollects row exists for
            // user 1 and case 4, and no follows row links user 1 to 2.
            assertTrue(server.store.table("caseCollects").any { it["userId"].asInt == 1 && it["caseId"].asInt == 4 })
            assertTrue(server.store.table("follows").none { it["userId"].asInt == 1 && it["followId"].asInt == 2 })
        }
        // The second row of the case's detail list opens product 6.
        case.findViewById<RecyclerView>(R.id.UI_WorkDetailsRecyclerView).itemAt(1).performClick()
        val toProduct = shadowOf(case).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, toProduct.component!!.className)
        assertEquals(6, toProduct.getIntExtra("productId", 0))
    }
}
