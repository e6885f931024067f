/*
 * Walks user 1 through inviting a designer, from the designer list through the community search
 * and the house type to the request form, against a server started before each test.
 * openRequestForm chains the four activities by building each one from the intent its predecessor
 * started, checking the target class and key extras at each hop. The tests then submit the form
 * and inspect the designRequests table: a complete form adds a row and changes the designer list's
 * button, while an empty phone number adds none.
 */
package com.pelbenor.imapic.design

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.DecorationHouseTypeDetailActivity
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.ui.im.ConversationDesignActivity
import com.pelbenor.imapic.ui.invited.InvitedDesignerActivity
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

/** Inviting a designer for my home: designer list, community, house type, then the request form. */
@RunWith(RobolectricTestRunner::class)
class InviteDesignerTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
        loginAs(server, 1)
    }

    /**
     * Waits until both the adapter's data and the laid-out children reach rows, so getChildAt
     * works for any index below rows; the cast requires each list to use a BaseQuickAdapter.
     */
    private fun list(screen: Activity, id: Int, rows: Int): RecyclerView =
        screen.findViewById<RecyclerView>(id).also { rv -> waitUntil { (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size >= rows && rv.childCount >= rows } }

    /** Runs the screens from the designer list to the request form; returns the form. */
    private fun openRequestForm(): InvitedDesignerActivity {
        val designers = Robolectric.buildActivity(ConversationDesignActivity::class.java).setup().get()
        // Child 0 is the only designer needed, and its name must be "王设计" so that the later
        // designerId 2 belongs to this row.
        val row = list(designers, R.id.UI_RecyclerView, 1).getChildAt(0)
        assertEquals("王设计", row.findViewById<TextView>(R.id.UI_DesignerName).text.toString())
        row.findViewById<TextView>(R.id.UI_DesignerInvited).performClick()
        val toSearch = shadowOf(designers).nextStartedActivity
        assertEquals(DecorationHouseTypeSearchActivity::class.java.name, toSearch.component!!.className)

        val search = Robolectric.buildActivity(DecorationHouseTypeSearchActivity::class.java, toSearch).setup().get()
        list(search, R.id.UI_SearchHouse, 2).getChildAt(0).performClick()   // 武汉: 光谷新城, 汉街公寓
        val toDetail = shadowOf(search).nextStartedActivity
        // The first community row passes its id as the String "4" under xiaoquId.
        assertEquals("4", toDetail.getStringExtra("xiaoquId"))

        val detail = Robolectric.buildActivity(DecorationHouseTypeDetailActivity::class.java, toDetail).setup().get()
        list(detail, R.id.UI_RecyclerView, 1).getChildAt(0).performClick()
        val toForm = shadowOf(detail).nextStartedActivity
        assertEquals(InvitedDesignerActivity::class.java.name, toForm.component!!.className)
        // Intent(toForm) builds a copy, so the form gets its own intent with the same extras.
        return Robolectric.buildActivity(InvitedDesignerActivity::class.java, Intent(toForm)).setup().get()
    }

    @Test
    fun aRequestReachesTheDesignerAndTheListShowsIt() {
        val form = openRequestForm()
        form.findViewById<EditText>(R.id.UI_Phone).setText("13800000001")
        form.findViewById<EditText>(R.id.UI_Description).setText("两室一厅想改成日式")
        form.findViewById<Button>(R.id.UI_Submit).performClick()
        waitUntil { form.isFinishing }
        // A complete form finishes with RESULT_OK for whichever screen started it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val sent = server.store.table("designRequests").last()
        // designerId 2 comes from the designer row and huxingId 5 from the first house type of
        // community 4.
        assertEquals(listOf(1, 2, 5), listOf(sent["userId"].asInt, sent["designerId"].asInt, sent["huxingId"].asInt))
        assertEquals("两室一厅想改成日式", sent["request"].asString)

        // A list built after the request labels the designer "设计中", so that label reflects the
        // request now stored on the server.
        val again = Robolectric.buildActivity(ConversationDesignActivity::class.java).setup().get()
        val button = list(again, R.id.UI_RecyclerView, 1).getChildAt(0).findViewById<TextView>(R.id.UI_DesignerInvited)
        assertEquals("设计中", button.text.toString())
    }

    @Test
    fun anEmptyPhoneStopsTheRequest() {
        val form = openRequestForm()
        form.findViewById<EditText>(R.id.UI_Description).setText("想要大书房")
        form.findViewById<Button>(R.id.UI_Submit).performClick()
        // The phone check runs before anything is sent: the toast appears, the form stays open and
        // user 1 has no designRequests row.
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        assertTrue(server.store.table("designRequests").none { it["userId"].asInt == 1 })
    }
}
