/*
 * Checks that LocationActivity hands back the chosen city in different ways depending on its from
 * extra. pick listens on RxBus, opens the screen, taps a row and returns the names it heard.
 */
package com.pelbenor.imapic.picking

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.SelectLocationEvent
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.design.LocationActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking a city: the picking tab hears it over RxBus, any caller gets it back as the result. */
@RunWith(RobolectricTestRunner::class)
class CityPickTest {

    /**
     * The subscription is registered before the screen is built, so no event is missed. It is
     * disposed after the tap, so it only collects events from this pick.
     */
    private fun pick(from: String?, row: Int): Pair<LocationActivity, List<String>> {
        val heard = ArrayList<String>()
        val subscription = RxBus.get().register(SelectLocationEvent::class.java, Consumer { heard += it.locationName })
        val screen = Robolectric.buildActivity(LocationActivity::class.java, Intent().putExtra("from", from)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The list counts as loaded when it shows two rows. Rows 0 and 1 are then the two cities
        // the tests pick.
        waitUntil { list.childCount == 2 }
        list.getChildAt(row).performClick()
        subscription.dispose()
        return screen to heard
    }

    @Test
    fun thePickingTabHearsTheChosenCity() {
        val (screen, heard) = pick("PickingFragment", 1)
        assertEquals(listOf("武汉"), heard)
        assertTrue(screen.isFinishing)
        assertEquals("武汉", shadowOf(screen).resultIntent.getStringExtra("location"))
    }

    @Test
    fun anotherCallerGetsTheCityAsItsResultOnly() {
        // Called from any other screen, nothing is posted on RxBus, and the city comes back only
        // in a RESULT_OK result.
        val (screen, heard) = pick("DecorationHouseTypeSearchActivity", 0)
        assertTrue(heard.isEmpty())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("上海", shadowOf(screen).resultIntent.getStringExtra("location"))
    }
}
