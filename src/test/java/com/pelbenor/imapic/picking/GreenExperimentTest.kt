/*
 * Drives the booking screen for one store, given as a StoreBean in the storeBean extra, against a
 * new server in each test. book picks a time from the latest dialog, types the name and phone, and
 * submits. A valid booking must finish the screen, post one GreenAppointmentSuccessEvent and leave
 * one appointments row. The map button must build a route that starts from the application's
 * location. A phone number that is too short must be refused at once.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GreenChangeBean
import com.pelbenor.imapic.config.GreenAppointmentSuccessEvent
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.greenland.GreenExperimentActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Booking an in-store green-land experience: time, name and phone, then the server keeps the booking. */
@RunWith(RobolectricTestRunner::class)
class GreenExperimentTest {
    private lateinit var server: ImapicServer

    @Before
    fun start() {
        server = startServerForApp()
    }

    private fun open(): GreenExperimentActivity {
        // The store's coordinates, 31.212 and 121.483, come back as the destination in the route
        // test.
        val shop = GreenChangeBean.StoreBean().apply { id = 1; caseId = 6; storeName = "绿地体验馆（黄浦店）"; address = "上海市黄浦区西藏南路100号"; latitude = 31.212; longitude = 121.483 }
        return Robolectric.buildActivity(GreenExperimentActivity::class.java, Intent().putExtra("storeBean", shop)).setup().get()
    }

    private fun GreenExperimentActivity.book(name: String, phone: String) {
        findViewById<TextView>(R.id.UI_AppointmentTime).performClick()
        // Reaches the time picker by position: the first child of the dialog's content, then its
        // first child, then that view's second child is tapped as the chosen time. Any change to
        // the picker's layout moves these indices.
        val panel = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        ((panel.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        findViewById<EditText>(R.id.UI_AppointmentNick).setText(name)
        findViewById<EditText>(R.id.UI_AppointmentPhone).setText(phone)
        findViewById<TextView>(R.id.UI_SubmitAppointment).performClick()
    }

    @Test
    fun aBookingIsKeptAndAnnounced() {
        var announced = 0
        // Registered before the screen opens so the success event is counted, and disposed
        // afterwards so only this booking counts.
        val subscription = RxBus.get().register(GreenAppointmentSuccessEvent::class.java, Consumer { announced++ })
        val screen = open()
        assertEquals("绿地体验馆（黄浦店）", screen.findViewById<TextView>(R.id.UI_AppointmentShopName).text.toString())
        screen.book("王女士", "13912345678")
        // The screen finishing is the sign that the booking request has answered.
        waitUntil { screen.isFinishing }
        subscription.dispose()
        assertEquals(1, announced)
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast())
        // single() also checks that the store holds exactly one appointment.
        val kept = synchronized(server.store) { server.store.table("appointments").single() }
        assertEquals("13912345678", kept["tel"].asString)
        // The time the screen showed after the pick must match the time the server stored.
        assertEquals(screen.findViewById<TextView>(R.id.UI_AppointmentTime).text.toString(), kept["appointmentTime"].asString)
    }

    @Test
    fun theWebRouteStartsWhereTheUserWasLocated() {
        (ImapicApplication.application as ImapicApplication).apply { latitude = 31.23; longitude = 121.47 }
        val screen = open()
        screen.findViewById<View>(R.id.UI_AppointmentShopMap).performClick()
        val route = shadowOf(screen).nextStartedActivity.data.toString()
        // route is also the assert message, so a failure prints the whole URI.
        assertTrue(route, route.contains("origin=latlng:31.23,121.47|name:我的位置&destination=latlng:31.212,121.483|"))
    }

    @Test
    fun aMalformedPhoneIsRefusedBeforeAnyRequest() {
        val screen = open()
        // A 7-digit number is refused with a toast; the screen stays open and no appointments row
        // is written.
        screen.book("王女士", "1391234")
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, synchronized(server.store) { server.store.table("appointments").size })
    }
}
