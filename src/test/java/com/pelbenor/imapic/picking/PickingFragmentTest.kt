/*
 * Hosts PickingFragment in a bare activity, after starting the server and giving the application a
 * Shanghai location, and drives its filters through popups. feed() reads case ids from the
 * TowerProductAdapter, and popup() returns the content of the latest popup window, so each popup
 * must be read right after the click that opens it. The tests cover the default feed narrowed to
 * one district, a reversed price range, an unparsable price, and the login screen a case tap opens
 * without a login.
 */
package com.pelbenor.imapic.picking

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.main.PickingFragment
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The picking tab: the case feed, its location filter, the price check, and a case needing a login. */
@RunWith(RobolectricTestRunner::class)
class PickingFragmentTest {
    private lateinit var host: AppCompatActivity
    private lateinit var tab: PickingFragment

    @Before
    fun open() {
        startServerForApp()
        (ImapicApplication.application as ImapicApplication).apply { locationCity = "上海"; latitude = 31.2304; longitude = 121.4737 }
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        tab = PickingFragment()
        // commitNow creates the fragment's view synchronously, so requireView() in the helpers
        // does not throw.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }

    private fun feed() = (tab.requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter as TowerProductAdapter).data.map { it.Id }

    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * An unattached RecyclerView has no child views until measured and laid out; the exact
     * 1000×2000 box binds the first rows, and row must be one of those bound children.
     */
    private fun RecyclerView.tap(row: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        getChildAt(row).performClick()
    }

    @Test
    fun theFeedOpensAtRandomAndNarrowsToADistrict() {
        // The opening order is not fixed, so only membership of cases 1 to 5 is checked, and the
        // sort label reads 智能排序.
        waitUntil { feed().toSet() == setOf(1, 2, 3, 4, 5) }
        assertEquals("智能排序", tab.requireView().findViewById<TextView>(R.id.UI_TvSort).text.toString())

        tab.requireView().findViewById<View>(R.id.UI_Location).performClick()
        val location = popup()
        // The second row of the first list and then the second row of the second list pick a
        // district; after UI_Sure, the location tab is checked and only case 2 remains.
        location.findViewById<RecyclerView>(R.id.UI_Linkage_one).tap(1)
        location.findViewById<RecyclerView>(R.id.UI_Linkage_two).tap(1)
        location.findViewById<View>(R.id.UI_Sure).performClick()

        assertTrue(tab.requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked)
        waitUntil { feed() == listOf(2) }
    }

    @Test
    fun aPriceRangeTheWrongWayRoundIsRefused() {
        tab.requireView().findViewById<View>(R.id.UI_Option).performClick()
        val options = popup()
        // A low bound of 90000 above a high bound of 10000 draws the toast below, and the option
        // tab stays unchecked.
        options.findViewById<EditText>(R.id.UI_PriceLow).setText("90000")
        options.findViewById<EditText>(R.id.UI_PriceHigh).setText("10000")
        options.findViewById<View>(R.id.UI_Sure).performClick()
        assertEquals("最低价格不能高于或等于最高价格", ShadowToast.getTextOfLatestToast())
        assertTrue(!tab.requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked)
    }

    @Test
    fun aPriceThatIsNoNumberIsLeftOut() {
        waitUntil { feed().toSet() == setOf(1, 2, 3, 4, 5) }
        tab.requireView().findViewById<View>(R.id.UI_Option).performClick()
        val options = popup()
        // 1..2 does not parse, so the bound is left out: the option tab stays unchecked and the
        // feed still holds cases 1 to 5.
        options.findViewById<EditText>(R.id.UI_PriceLow).setText("1..2")
        options.findViewById<View>(R.id.UI_Sure).performClick()
        assertTrue(!tab.requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked)
        waitUntil { feed().toSet() == setOf(1, 2, 3, 4, 5) }
    }

    @Test
    fun aCaseAsksForALoginFirst() {
        waitUntil { feed().isNotEmpty() }
        tab.requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).tap(0)
        // The feed loaded without a login, and tapping its first row makes the host start
        // LoginRegisterActivity.
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
