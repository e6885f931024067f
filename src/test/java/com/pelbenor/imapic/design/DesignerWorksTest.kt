/*
 * Runs the designer's own screens as user 2 against a server started before each test: a received
 * design request is accepted and answered with chosen 3D works, and choosing a case leads to the
 * label web page. Each step clicks a view, takes the intent that the screen started, plainly or
 * for result, and builds the next activity from it by hand. The checks read the designRequests row
 * with id 1 to follow its status from acceptance (2) to delivered works (3).
 */
package com.pelbenor.imapic.design

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.SELECT_LABEL_HTML
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.SelectCaseByDesignerActivity
import com.pelbenor.imapic.ui.my.Case3DUploadActivity
import com.pelbenor.imapic.ui.my.DesignInvitedDetailActivity
import com.pelbenor.imapic.ui.my.MyDesignInvitedActivity
import com.pelbenor.imapic.ui.web.PortraitWebActivity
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

/** The designer's side: the invitations received, delivering 3D works to one, and labelling a case. */
@RunWith(RobolectricTestRunner::class)
class DesignerWorksTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
        // User 2 is the designer, so the invitations listed are the requests sent to that user.
        loginAs(server, 2)
    }

    @Test
    fun anInvitationIsTakenAndAnsweredWithWorks() {
        val invitations = Robolectric.buildActivity(MyDesignInvitedActivity::class.java).setup().get()
        val list = invitations.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Waiting for UI_Design as well as a single child makes sure the row has been bound, not
        // just laid out.
        waitUntil { list.childCount == 1 && list.getChildAt(0).findViewById<View>(R.id.UI_Design) != null }
        assertEquals("13800000003", list.getChildAt(0).findViewById<TextView>(R.id.UI_DesignPhone).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.UI_Design).performClick()
        // The detail screen is started for result, so its intent is read from
        // nextStartedActivityForResult.
        val toDetail = shadowOf(invitations).nextStartedActivityForResult.intent

        val detail = Robolectric.buildActivity(DesignInvitedDetailActivity::class.java, toDetail).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.UI_Name).text.isNotEmpty() }
        assertEquals("赵小姐", detail.findViewById<TextView>(R.id.UI_Name).text.toString())
        detail.findViewById<View>(R.id.UI_UploadCase).performClick()
        // The status is read only once the upload screen has been started, and by then it must
        // already be 2.
        waitUntil { shadowOf(detail).peekNextStartedActivityForResult() != null }
        assertEquals(2, server.store.find("designRequests", "id", 1)!!["status"].asInt)
        val toUpload = shadowOf(detail).nextStartedActivityForResult.intent

        val upload = Robolectric.buildActivity(Case3DUploadActivity::class.java, toUpload).setup().get()
        val works = upload.findViewById<RecyclerView>(R.id.UI_CustomerRecyclerView)
        // The adapter must hold five cases and more than three children must be laid out, because
        // child 3 is clicked next.
        waitUntil { works.adapter!!.itemCount == 5 && works.childCount > 3 }
        works.getChildAt(3).findViewById<View>(R.id.UI_Cb).performClick()
        upload.findViewById<View>(R.id.UI_UploadCase).performClick()
        waitUntil { upload.isFinishing }
        val request = server.store.find("designRequests", "id", 1)!!
        // Sending the works moves the status from 2 to 3 and stores the chosen ids; child 3 is
        // case 4.
        assertEquals(3, request["status"].asInt)
        assertEquals(4, request["caseIds"].asJsonArray[0].asInt)
    }

    @Test
    fun aChosenCaseOpensTheLabelPage() {
        // designerId is passed as the String "2", not an Int.
        val screen = Robolectric.buildActivity(SelectCaseByDesignerActivity::class.java, Intent().putExtra("designerId", "2")).setup().get()
        val cases = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { cases.adapter!!.itemCount == 5 && cases.childCount > 0 && cases.getChildAt(0).findViewById<View>(R.id.UI_CheckBox) != null }
        screen.findViewById<View>(R.id.UI_Next).performClick()
        // Pressing next with nothing checked shows the toast and leaves the screen open.
        assertEquals("请选择一张喜爱的作品", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        cases.getChildAt(0).findViewById<View>(R.id.UI_CheckBox).performClick()
        screen.findViewById<View>(R.id.UI_Next).performClick()
        val toLabel = shadowOf(screen).nextStartedActivity
        assertEquals(PortraitWebActivity::class.java.name, toLabel.component!!.className)
        // caseID, userID and url are all String extras: the first case has id 1, and userID
        // repeats the designerId passed in.
        assertEquals("1", toLabel.getStringExtra("caseID"))
        assertTrue(screen.isFinishing)

        assertEquals(SELECT_LABEL_HTML, toLabel.getStringExtra("url"))
        assertEquals("2", toLabel.getStringExtra("userID"))
    }
}
