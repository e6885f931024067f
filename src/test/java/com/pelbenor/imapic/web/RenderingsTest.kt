/*
 * Checks user 1's renderings as listed by the My Work tab, the guide tab and my box cases, and how
 * they are opened, deleted, filed into cloud albums and shared. Fragments are hosted in bare
 * activities through commitNow, so their views can be looked up right away. Taps are simulated by
 * calling the adapter's item listener, and the screens they start are read from the shadow
 * application. The server's renderings and renderingAlbumImgs tables are read under the store's
 * lock to confirm each change.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.album.BoxAlbumAddActivity
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.main.GuideFragment
import com.pelbenor.imapic.ui.main.MyWorkFragment
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** My renderings (tab 3 and my box cases) and their cloud albums, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class RenderingsTest {
    private lateinit var server: ImapicServer
    private val screens = Screens()

    @org.junit.After fun close() = screens.closeAll()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * Each adapter row is cast to MyBoxPhoto, so a list holding any other type throws here.
     */
    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map { it as MyBoxPhoto }
    /**
     * Header rows are labelled by their date field and content rows by rendering Id.
     */
    private fun label(p: MyBoxPhoto) = if (p.isHeader) p.date else p.t.Id.toString()
    private fun click(rv: RecyclerView, position: Int) { val a = rv.adapter as BaseQuickAdapter<*, *>; a.onItemClickListener.onItemClick(a, rv, position) }
    /**
     * Returns the rendering ids linked to one album, as a set.
     */
    private fun albumRenderings(albumId: Int) = synchronized(server.store) {
        server.store.table("renderingAlbumImgs").filter { it["albumId"].asInt == albumId }.map { it["renderingId"].asInt }.toSet()
    }

    @Test
    fun myWorkTabListsMyRenderingsByDayAndOpensOne() {
        val host = screens.start(FragmentActivity::class.java)
        // commitNow attaches the fragment synchronously, so its RecyclerView exists when
        // findViewById runs.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyWorkFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        waitUntil { rows(list).isNotEmpty() }
        // Newest day first; a rendering still waiting (5) and another user's (6) are not listed.
        assertEquals(listOf("2024年3月15日", "3", "2024年3月2日", "2", "1", "2023年11月20日", "4"), rows(list).map(::label))

        click(list, 1)
        val open = nextStarted()!!
        assertEquals(PhotoViewActivity::class.java.name, open.component!!.className)
        assertEquals(3, (open.getSerializableExtra("boxPhoto") as HttpBoxPhotoBean.DataBean.PicsBean).Id)
        // Row 1 is rendering 3, sent to the viewer as a serialized bean with type 0.
        assertEquals(0, open.getIntExtra("type", -1))
    }

    @Test
    fun theGuideTabListsMyRenderingsDeletesOneAndStartsAPlan() {
        val host = screens.start(com.pelbenor.imapic.base.BaseActivity::class.java)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, GuideFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        waitUntil { rows(list).isNotEmpty() }
        assertEquals(listOf("2024年3月15日", "3", "2024年3月2日", "2", "1", "2023年11月20日", "4"), rows(list).map(::label))
        click(list, 1)
        assertEquals(PhotoViewActivity::class.java.name, nextStarted()!!.component!!.className)

        host.findViewById<View>(R.id.UI_Action).performClick()     // selection mode
        // Row 6 is rendering 4, the only one under the third day header.
        click(list, 6)                                             // rendering 4
        host.findViewById<View>(R.id.UI_Delete).performClick()
        // Deleting rendering 4 also drops its day header, so the rows go from 7 to 5.
        waitUntil { synchronized(server.store) { server.store.find("renderings", "Id", 4) } == null && rows(list).size == 5 }
        // After that deletion the rows read day header, 3, day header, 2, 1, so row 3 is rendering
        // 2.
        click(list, 3)                                             // rendering 2 into album 1
        host.findViewById<View>(R.id.UI_AddTo).performClick()
        val picker = screens.start(BoxAlbumAddActivity::class.java, nextStarted()!!)
        val albums = picker.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        waitUntil { (albums.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        click(albums, 0)
        // Album 1 lists rendering 2 once the picker's choice reaches the server.
        waitUntil { 2 in albumRenderings(1) }

        host.findViewById<View>(R.id.UI_IVDetele).performClick()   // the first-use guide goes away
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.UI_ImageGuide).visibility)
        host.findViewById<View>(R.id.UI_TVCreateHomeType).performClick()
        val plan = nextStarted()!!
        assertEquals(PortraitGuideWebViewActivity::class.java.name, plan.component!!.className)
        // Creating a home type opens the guide web screen at freeStyle.html on the server's base
        // URL.
        assertEquals(server.baseUrl + "ios3/case/freeStyle.html", plan.getStringExtra("url"))
    }

    @Test
    fun selectedRenderingsGoIntoThePickedAlbum() {
        val screen = screens.start(MyBoxCaseActivity::class.java)
        val days = screen.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        waitUntil { rows(days).isNotEmpty() }
        screen.findViewById<View>(R.id.UI_AddTo).performClick()
        // Outside selection mode, AddTo only shows a toast.
        assertEquals("至少选择一个添加", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.UI_Action).performClick()   // selection mode
        // Row 3 is rendering 2, under the second day header.
        click(days, 3)                                             // rendering 2
        screen.findViewById<View>(R.id.UI_AddTo).performClick()
        val pick = nextStarted()!!
        assertEquals(BoxAlbumAddActivity::class.java.name, pick.component!!.className)

        val picker = screens.start(BoxAlbumAddActivity::class.java, pick)
        val albums = picker.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        waitUntil { (albums.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }   // the empty view counts as an item
        click(albums, 0)                                           // 客厅方案 (album 1)
        waitUntil { 2 in albumRenderings(1) }
        assertTrue(picker.isFinishing)
        // Album 1 already held renderings 1 and 3, and 2 is added to them.
        assertEquals(setOf(1, 3, 2), albumRenderings(1))
    }

    @Test
    fun aRenderingIsSharedAndDeleted() {
        // The viewer gets a bean built here for rendering 4, with type 0 for a rendering.
        val pic = HttpBoxPhotoBean.DataBean.PicsBean().apply { Id = 4; Image = server.baseUrl + "img/render-4.png" }
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity::class.java).putExtra("boxPhoto", pic).putExtra("type", 0)
        val screen = screens.start(PhotoViewActivity::class.java, intent)
        screen.findViewById<View>(R.id.UI_Share).performClick()
        // Share opens a dialog fragment; the wait only checks that some fragment is attached.
        waitUntil { screen.supportFragmentManager.fragments.isNotEmpty() }

        screen.findViewById<View>(R.id.UI_Delete).performClick()
        waitUntil { screen.isFinishing }
        // Deleting from the viewer finishes it and removes rendering 4 from the server.
        assertTrue(synchronized(server.store) { server.store.find("renderings", "Id", 4) } == null)
    }
}
