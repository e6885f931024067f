/*
 * Drives a designer account, user 2, through filing renderings into albums, editing those albums
 * and sharing and removing an album picture. Each step is checked on screen and in the server's
 * renderingAlbumImgs and renderingAlbums tables. A fresh server is started and logged into before
 * any screen opens, and the screens opened through Screens are closed after the test. Navigation
 * follows the intent the app just started, read from Robolectric's shadow application, and
 * launches the matching activity with it. Each tap that opens a screen is therefore followed by
 * nextStarted() before the next intent is read.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.album.BoxAlbumAddActivity
import com.pelbenor.imapic.ui.album.BoxAlbumPhotoActivity
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseGuideActivity
import com.pelbenor.imapic.ui.my.Works3DFragment
import com.pelbenor.imapic.ui.my.WorksAlbumFragment
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A designer's renderings and albums (my box cases as MyFragment opens them for a designer), against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DesignerAlbumsTest {
    private lateinit var server: ImapicServer
    private val screens = Screens()

    /**
     * loginAs takes the running server, so startServerForApp has to come first.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 2) }
    @After fun close() = screens.closeAll()

    /**
     * Takes one intent off the shadow application's record of started activities, so reading it
     * consumes that intent.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * A header row shows its header text and a content row shows its rendering Id, so the expected
     * lists interleave day headers with ids in display order.
     */
    private fun labels(rv: RecyclerView) = data(rv).map { (it as MyBoxPhoto).let { p -> if (p.isHeader) p.header else p.t.Id.toString() } }
    /**
     * Holds the store's monitor while filtering renderingAlbumImgs by album, so the read can't
     * interleave with other code synchronizing on the same store. As a set, the result ignores
     * order and duplicate links.
     */
    private fun album(id: Int) = synchronized(server.store) { server.store.table("renderingAlbumImgs").filter { it["albumId"].asInt == id }.map { it["renderingId"].asInt }.toSet() }
    /**
     * The search covers the whole tree under root, so passing the decor view reaches toolbar
     * buttons that sit outside the fragment.
     */
    private fun tap(root: View, id: Int) = root.findViewById<View>(id).performClick()
    /**
     * Finds the pager page of type T among the fragments the activity holds; first throws if that
     * page isn't attached.
     */
    private inline fun <reified T : Fragment> MyBoxCaseGuideActivity.page() = supportFragmentManager.fragments.first { it is T } as T

    @Test
    fun aDesignerFilesRenderingsIntoAlbumsAndTendsThem() {
        val guide = screens.start(MyBoxCaseGuideActivity::class.java)
        val works = guide.page<Works3DFragment>().requireView()
        val days = works.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        // Row 0 holds the first day header, so a positive row for rendering 6 means the list has
        // loaded down to the older day.
        waitUntil { rowOf(days, 6) > 0 }
        // There are two days, newest first: 8 and 7 sit under the first header and 6 under the
        // second.
        assertEquals(listOf("2024年2月5日", "8", "7", "2024年1月8日", "6"), labels(days))

        // 3D works: rendering 7 into 卧室 (album 2), rendering 6 deleted.
        tap(guide.window.decorView, R.id.UI_Action)                            // 选择
        pick(days, rowOf(days, 7))
        // The pick in select mode only sets the rendering's isSelect flag, checked here on the
        // bean the adapter holds.
        assertTrue((data(days)[rowOf(days, 7)] as MyBoxPhoto).t.isSelect)
        tap(works, R.id.UI_AddTo)
        // The intent from the AddTo tap carries the selection into the album picker, which is
        // launched with it.
        val picker = screens.start(BoxAlbumAddActivity::class.java, nextStarted())
        val albumChoices = picker.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        // Designer 2 has two albums to choose from.
        waitUntil { data(albumChoices).size == 2 }
        pick(albumChoices, 0)                                                  // 卧室
        // Rendering 6 was already linked to album 2, so filing 7 there yields the set {6, 7}.
        waitUntil { album(2) == setOf(6, 7) && data(days).none { (it as MyBoxPhoto).t?.isSelect == true } }   // the app has dropped the selection too
        pick(days, rowOf(days, 6))
        tap(works, R.id.UI_Delete)
        // Deleting rendering 6 drops its album link as well, which leaves album 2 with {7}, and
        // removes its row from the day list.
        waitUntil { album(2) == setOf(7) && rowOf(days, 6) < 0 }

        // Albums tab: edit and done hand the renderings to the album pages; open 卧室.
        guide.findViewById<ViewPager>(R.id.UI_ViewPager).currentItem = 2
        // The page is fetched only after currentItem moves to 2, because the lookup throws if that
        // page isn't among the attached fragments.
        val albums = guide.page<WorksAlbumFragment>().requireView()
        val grid = albums.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        waitUntil { data(grid).size == 2 }
        tap(guide.window.decorView, R.id.UI_Action)                            // 编辑
        tap(guide.window.decorView, R.id.UI_Action)                            // 完成
        // After edit and then done, the grid is out of edit mode, so picking row 0 opens album 2
        // instead of acting on it.
        pick(grid, 0)
        val albumIntent = nextStarted()
        // The album id travels as a string extra, "2", and not as an int.
        assertEquals("2", albumIntent.getStringExtra("albumId"))
        val bedroom = screens.start(BoxAlbumPhotoActivity::class.java, albumIntent)
        val pictures = bedroom.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView)
        // Album 2 now holds one picture, for rendering 7.
        waitUntil { data(pictures).size == 1 }

        // Add rendering 8 from the picker.
        tap(bedroom.window.decorView, R.id.UI_Add)
        val add = screens.start(SelectBoxPhotoActivity::class.java, nextStarted())
        val choices = add.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        pick(choices, rowOf(choices, 8))
        tap(add.window.decorView, R.id.UI_Submit)
        // Submitting rendering 8 from the picker adds it alongside 7, giving {7, 8}.
        waitUntil { album(2) == setOf(7, 8) }

        // Select rendering 7's picture: copy it to 书房方案 (album 3), then take it out of 卧室.
        tap(bedroom.window.decorView, R.id.UI_Select)
        tap(bedroom.window.decorView, R.id.UI_AddTo)
        pick(pictures, 0)
        // The first AddTo tap comes before any picture is picked. The intent used next follows
        // this second tap, made after picture 0 was picked in select mode.
        tap(bedroom.window.decorView, R.id.UI_AddTo)
        val move = screens.start(BoxAlbumAddActivity::class.java, nextStarted())
        val targets = move.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        waitUntil { data(targets).size == 2 }
        pick(targets, 1)                                                       // 书房方案
        // The rendering is copied rather than moved, so album 3 gains 7 while album 2 still holds
        // it until the delete below.
        waitUntil { album(3) == setOf(7) }
        tap(bedroom.window.decorView, R.id.UI_Delete)
        // Delete in select mode takes only the album links, so album 2 is left with rendering 8.
        waitUntil { album(2) == setOf(8) && data(pictures).isEmpty() }

        // A picture of an album opened full screen: shared as an album picture, then removed from the album.
        val again = screens.start(BoxAlbumPhotoActivity::class.java, albumIntent)
        val rest = again.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView)
        waitUntil { data(rest).size == 1 }
        pick(rest, 0)
        val viewIntent = nextStarted()
        // The photoType extra is 1 when the viewer is opened from an album page.
        assertEquals(1, viewIntent.getIntExtra("photoType", -1))
        val view = screens.start(PhotoViewActivity::class.java, viewIntent)
        tap(view.window.decorView, R.id.UI_Share)
        waitUntil { view.supportFragmentManager.fragments.any { it is ShareDiaLog } }
        val pictureId = (data(rest)[0] as MyBoxPhoto).t.Id
        // An album picture is shared under albumImgs with the album picture's own Id, taken from
        // the bean in row 0.
        assertEquals(server.baseUrl + "ios3/share1/image.html?albumImgs=$pictureId",
            view.supportFragmentManager.fragments.first { it is ShareDiaLog }.arguments!!.getString("shareUrl"))
        tap(view.window.decorView, R.id.UI_Delete)
        // Deleting from the viewer closes it and leaves album 2 with no pictures.
        waitUntil { view.isFinishing && album(2).isEmpty() }

        // The albums tab in edit mode deletes 书房方案.
        tap(guide.window.decorView, R.id.UI_Action)                            // 编辑
        // In edit mode each grid cell shows its own delete button; cell 1 is the second album, 3.
        grid.itemAt(1).findViewById<View>(R.id.UI_Delete).performClick()
        // Album 3 must vanish from both the grid and the renderingAlbums table, looked up by Id
        // under the store's lock.
        waitUntil { data(grid).size == 1 && synchronized(server.store) { server.store.find("renderingAlbums", "Id", 3) } == null }
    }
}
