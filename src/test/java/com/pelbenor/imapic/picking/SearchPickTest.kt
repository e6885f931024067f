/*
 * Follows a community search from SearchHourseTypeActivity through SearchPickActivity to
 * ScatteredActivity, then checks the price filter on the result screen. A search-history tag is
 * stored before the search screen is built, so the suggestion card is checked with history
 * present. Typing 陆家嘴 yields the single suggestion 陆家嘴花园. Submitting passes the typed text on as
 * searchContent, which narrows the cases to case 3, whose photo screen shows its title.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.SearchProductTextAdapter
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.pick.ScatteredActivity
import com.pelbenor.imapic.ui.pick.SearchPickActivity
import com.pelbenor.imapic.ui.store.SearchHourseTypeActivity
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Finding cases by community name: suggestions while typing, then the cases of that community. */
@RunWith(RobolectricTestRunner::class)
class SearchPickTest {

    @Test
    fun aCommunityNameFindsItsCases() {
        startServerForApp()
        (ImapicApplication.application as ImapicApplication).apply { locationCity = "上海"; latitude = 31.2304; longitude = 121.4737 }
        // With a history tag on screen the suggestions still show in the screen's own card (a tag held copies of it).
        SPUtils.getInstance().put("SEARCH_HISTORY_SET", setOf("世纪公园"))
        val search = Robolectric.buildActivity(SearchHourseTypeActivity::class.java,
            Intent().putExtra("cityname", "上海").putExtra("communityname", "")).setup().get()
        val suggestions = search.findViewById<RecyclerView>(R.id.UI_SearchRecyclerView).adapter as SearchProductTextAdapter
        // Typing alone fills the suggestions; no submit is involved yet.
        search.findViewById<EditText>(R.id.UI_SearchText).setText("陆家嘴")
        waitUntil { suggestions.data.map { it.productName } == listOf("陆家嘴花园") }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.UI_SearchCardView).visibility)

        search.findViewById<View>(R.id.UI_SearchSubmit).performClick()
        // The result screen is started for a result and receives the raw typed text, not the
        // suggestion.
        val toPick = shadowOf(search).nextStartedActivityForResult
        assertEquals("陆家嘴", toPick.intent.getStringExtra("searchContent"))

        val pick = Robolectric.buildActivity(SearchPickActivity::class.java, toPick.intent).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter as TowerProductAdapter
        waitUntil { list.data.map { it.Id } == listOf(3) }

        // The photo screen's start is read from the application shadow, not from the pick
        // activity's.
        pick.findViewById<RecyclerView>(R.id.UI_RecyclerView).itemAt(0).performClick()
        val toPhoto = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ScatteredActivity::class.java.name, toPhoto.component!!.className)
        val photo = Robolectric.buildActivity(ScatteredActivity::class.java, toPhoto).setup().get()
        waitUntil { photo.findViewById<TextView>(R.id.UI_Title).text.toString() == "日式榻榻米卧室" }

        // A price that is no number is left out of the filter.
        pick.findViewById<View>(R.id.UI_Option).performClick()
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        options.findViewById<EditText>(R.id.UI_PriceLow).setText("1..2")
        options.findViewById<View>(R.id.UI_Sure).performClick()
        assertFalse(pick.findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked)
        // The list still holds only case 3, so the unparsable bound changed neither the filter
        // state nor the results.
        waitUntil { list.data.map { it.Id } == listOf(3) }
    }
}
