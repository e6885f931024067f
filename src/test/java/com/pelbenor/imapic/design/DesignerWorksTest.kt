package com.pelbenor.imapic.design

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.my.Case3DUploadActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A designer delivers 3D works to a design request. */
@RunWith(RobolectricTestRunner::class)
class DesignerWorksTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
        loginAs(server, 2)
    }

    @Test
    fun deliveredWorksCloseTheRequest() {
        val screen = Robolectric.buildActivity(Case3DUploadActivity::class.java, Intent().putExtra("orderId", "1")).setup().get()
        val works = screen.findViewById<RecyclerView>(R.id.UI_CustomerRecyclerView)
        waitUntil { works.childCount == 5 }
        works.getChildAt(3).findViewById<View>(R.id.UI_Cb).performClick()
        screen.findViewById<View>(R.id.UI_UploadCase).performClick()
        waitUntil { screen.isFinishing }
        val request = server.store.find("designRequests", "id", 1)!!
        assertEquals(3, request["status"].asInt)
        assertEquals(4, request["caseIds"].asJsonArray[0].asInt)
    }
}
