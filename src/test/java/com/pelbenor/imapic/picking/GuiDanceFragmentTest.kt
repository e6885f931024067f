/*
 * Hosts GuiDanceFragment in a bare AppCompatActivity and, after each step, reads the case ids out
 * of its GuidanceListAdapter. The list first shows cases 1 to 5. Tapping the living-room view
 * opens a popup whose first row narrows the list to 1, 3 and 4, and the price filter then reorders
 * them to 4, 1, 3. Every step is polled, and the expected ids depend on the data the server starts
 * with.
 */
package com.pelbenor.imapic.picking

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GuidanceListAdapter
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.main.GuiDanceFragment
import com.pelbenor.imapic.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Browsing the renovation guides by space layout and by price. */
@RunWith(RobolectricTestRunner::class)
class GuiDanceFragmentTest {

    @Test
    fun aSpaceLayoutNarrowsTheGuidesAndPriceSortsThem() {
        startServerForApp()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val guides = GuiDanceFragment()
        // commitNow attaches the fragment synchronously, so guides.view is non-null on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, guides).commitNow()
        val list = guides.view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Local helper: the current adapter contents as case ids, re-read on every poll.
        fun shown() = (list.adapter as GuidanceListAdapter).data.map { it.CaseId }
        waitUntil { shown() == listOf(1, 2, 3, 4, 5) }

        guides.view!!.findViewById<View>(R.id.UI_LivingRoom).performClick()
        // Only the most recently shown popup is reachable this way, so it must be read right after
        // the click that opened it; its content is a ViewGroup whose first child is the layout
        // list.
        val shapes = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as android.view.ViewGroup).getChildAt(0) as RecyclerView
        // A RecyclerView that was never attached has no child views until it is measured and laid
        // out; an exact 1000×1000 box lets at least the first row bind, so getChildAt(0) has
        // something to click.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        shapes.layout(0, 0, 1000, 1000)
        shapes.getChildAt(0).performClick()
        waitUntil { shown() == listOf(1, 3, 4) }

        guides.view!!.findViewById<View>(R.id.UI_FiltratePrice).performClick()
        waitUntil { shown() == listOf(4, 1, 3) }
    }
}
