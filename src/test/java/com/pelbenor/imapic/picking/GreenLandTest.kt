/*
 * Checks that GreenLandActivity, opened with a productId extra of 1 after startServerForApp, fills
 * its recycler view with exactly three entries.
 */
package com.pelbenor.imapic.picking

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.GreenLandActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The green-land theme page lists the green-land schemes of its community. */
@RunWith(RobolectricTestRunner::class)
class GreenLandTest {

    @Test
    fun theThemeListsItsSchemes() {
        startServerForApp()
        val screen = Robolectric.buildActivity(GreenLandActivity::class.java, Intent().putExtra("productId", 1)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Polled, not asserted once, because the adapter may still be empty right after setup; the
        // expected three comes from the data the server starts with.
        waitUntil { list.adapter!!.itemCount == 3 }
    }
}
