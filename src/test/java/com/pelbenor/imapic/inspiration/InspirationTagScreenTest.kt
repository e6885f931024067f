/*
 * Tests InspirationTagScreenActivity. A space is chosen first, which loads its function tags into
 * a list and any size tags into a layout. OK then posts the chosen tag ids as one
 * InspirationTagsEvent and finishes the screen. Subscribers are registered only around the OK
 * click, and because the post has already happened when performClick returns, each list holds
 * exactly that click's event.
 */
package com.pelbenor.imapic.inspiration

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.InspirationTagsEvent
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.inspiration.InspirationTagScreenActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Picking tags by space on the tag screen posts them for the photo feed. */
@RunWith(RobolectricTestRunner::class)
class InspirationTagScreenTest {
    /**
     * Only the server is needed; the screen works without a login.
     */
    @Before fun server() { startServerForApp() }

    @Test
    fun pickingASpaceItsFunctionAndSizeTagsPostsThemAll() {
        val screen = Robolectric.buildActivity(InspirationTagScreenActivity::class.java).setup().get()
        val spaces = screen.findViewById<RecyclerView>(R.id.UI_SpaceRecyclerView)
        // The four spaces load asynchronously, so taps wait for their rows.
        waitUntil { spaces.childCount == 4 }
        spaces.getChildAt(0).performClick()                       // 客厅
        val functions = screen.findViewById<RecyclerView>(R.id.UI_FunctionRecyclerView)
        val sizes = screen.findViewById<LinearLayout>(R.id.UI_SizeLayout)
        // Picking a space is what loads its two function rows and two size chips.
        waitUntil { functions.childCount == 2 && sizes.childCount == 2 }
        assertEquals(View.VISIBLE, sizes.visibility)
        functions.getChildAt(1).performClick()                    // 影音
        // findViewById on the layout returns its first size chip.
        sizes.findViewById<CheckedTextView>(R.id.UI_TagContent).performClick()   // 20㎡以下

        val posted = ArrayList<InspirationTagsEvent>()
        val sub = RxBus.get().register(InspirationTagsEvent::class.java, Consumer { posted += it })
        screen.findViewById<View>(R.id.UI_TagOk).performClick()
        sub.dispose()
        // The ids come in space, function, size order: 11, 22, 31.
        assertEquals(listOf(11, 22, 31), posted.single().tags)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun resetClearsTheChosenSpace() {
        val screen = Robolectric.buildActivity(InspirationTagScreenActivity::class.java).setup().get()
        val spaces = screen.findViewById<RecyclerView>(R.id.UI_SpaceRecyclerView)
        waitUntil { spaces.childCount == 4 }
        // A space without size tags must leave the size layout gone.
        spaces.getChildAt(3).performClick()                       // 书房: function tags, no size tags
        waitUntil { screen.findViewById<View>(R.id.UI_FunctionLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.UI_SizeLayout).visibility)
        // Reset drops the chosen space and hides its function list again.
        screen.findViewById<View>(R.id.UI_TagReset).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.UI_FunctionLayout).visibility)

        val posted = ArrayList<InspirationTagsEvent>()
        val sub = RxBus.get().register(InspirationTagsEvent::class.java, Consumer { posted += it })
        screen.findViewById<View>(R.id.UI_TagOk).performClick()
        sub.dispose()
        // OK still posts after a reset, with an empty tag list.
        assertEquals(emptyList<Int>(), posted.single().tags)
    }
}
