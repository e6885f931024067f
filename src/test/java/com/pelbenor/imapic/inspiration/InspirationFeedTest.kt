/*
 * Tests InspirationFragment, hosted in a bare BaseActivity with the access token removed, against
 * the local server. open() waits until both the first 10 photos and the 6 tag chips have loaded,
 * so each test starts from the same feed. The tests then tap chips, post an InspirationTagsEvent
 * the way the tag screen would, or tap a photo's related button. They compare photo ids through
 * the photos getter, which rereads the list on every call so that the waits see updates.
 */
package com.pelbenor.imapic.inspiration

import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.adapter.InspirationTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.InspirationTagsEvent
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationTagScreenActivity
import com.pelbenor.imapic.ui.main.InspirationFragment
import com.pelbenor.imapic.waitUntil
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The inspiration feed (tab 0): recommended photos, filtering by a chip or by tags from the tag screen, related photos, opening one. */
@RunWith(RobolectricTestRunner::class)
class InspirationFeedTest {
    private lateinit var server: ImapicServer
    private lateinit var host: BaseActivity
    private lateinit var feed: InspirationFragment
    private val photos get() = feed.photoList.map { it.id }

    @Before fun open() {
        server = startServerForApp()
        // Without a token the first photo tap must lead to LoginRegisterActivity, and the
        // related-photos test relies on that.
        SPUtils.getInstance().remove("ACCESS_TOKEN")
        host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        feed = InspirationFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        waitUntil { feed.photoList.size == 10 && feed.tagDataList.size == 6 }
    }

    @Test
    fun theFeedShowsPhotosNewestFirstAndAChipFiltersThem() {
        assertEquals(listOf(12, 11, 10, 8, 7, 6, 5, 4, 3, 1), photos)          // photos 2 and 9 are 3D ones
        val chips = feed.view!!.findViewById<RecyclerView>(R.id.UI_TagRecyclerView)
        // Chips are views bound after layout, so the test waits for children before tapping one.
        waitUntil { chips.childCount > 0 }
        chips.getChildAt(0).performClick()                                      // 北欧
        waitUntil { photos == listOf(7, 1) }
        // Filtering also replaces the chips with the tags of the photos found, here ids 1 and 5.
        assertEquals(listOf(1, 5), feed.tagDataList.map { it.id })              // the chips of what was found
        // Tapping the same chip again restores the full feed of 10.
        chips.getChildAt(0).performClick()                                      // again: back to the feed
        waitUntil { photos.size == 10 }
    }

    @Test
    fun tagsFromTheTagScreenFilterByAllOfThem() {
        feed.view!!.findViewById<View>(R.id.UI_TagScreening).performClick()
        assertEquals(InspirationTagScreenActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Posted directly, since the started tag screen is never built here. Only photos carrying
        // both tags, 6 and 1, may remain.
        RxBus.get().post(InspirationTagsEvent(arrayListOf(11, 21)))            // 客厅 + 会客
        waitUntil { photos == listOf(6, 1) }
    }

    @Test
    fun relatedPhotosGoUnderTheTappedOneAndOpeningAPhotoNeedsALogin() {
        val grid = feed.view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView)
        waitUntil { grid.childCount > 0 }
        grid.getChildAt(0).findViewById<View>(R.id.UI_getAbout).performClick()   // photo 12 (中式卧室)
        // Related photos are inserted into the list: 10 become 13, and the first five checked
        // below put three of them (3, 7, 6) right after photo 12, ahead of 11.
        waitUntil { feed.photoList.size == 13 }
        assertEquals(listOf(12, 3, 7, 6, 11), photos.take(5))                   // most shared tags first

        grid.getChildAt(0).performClick()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        loginAs(server, 1)
        // The same row, tapped once logged in, opens InspirationActivity for photo 12.
        grid.getChildAt(0).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(InspirationActivity::class.java.name, opened.component!!.className)
        assertEquals(12, opened.getIntExtra("photoId", 0))
    }
}
