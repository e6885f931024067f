/*
 * Exercises the landscape rendering and album screens as user 1: filing renderings into cloud
 * albums, deleting renderings, creating and deleting albums, adding and removing album pictures,
 * and sharing, saving and opening single renderings. Each check looks at both the screen and the
 * server's renderings, renderingAlbums and renderingAlbumImgs tables, read under the store's lock.
 * Screens opened by taps are followed through the intents recorded by the shadow application and
 * launched with Screens, which closes them after each test.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.boxdesign.LandcsapeBoxAlbumAddActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxAlbumPhotoActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapePhotoViewActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapeSelectBoxPhotoActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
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
import org.robolectric.shadows.ShadowToast

/** My renderings and cloud albums on the landscape screens the 3D scene opens (getPhoto / skipBoxCase). */
@RunWith(RobolectricTestRunner::class)
class LandscapeAlbumsTest {
    private lateinit var server: ImapicServer
    private val screens = Screens()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }
    @After fun close() = screens.closeAll()

    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * The result is the set of album ids linking to one rendering. It is empty once the
     * rendering's links are gone.
     */
    private fun albumOf(renderingId: Int) = synchronized(server.store) { server.store.table("renderingAlbumImgs").filter { it["renderingId"].asInt == renderingId }.map { it["albumId"].asInt }.toSet() }
    /**
     * Returns the renderings row with that Id, or null after deletion.
     */
    private fun rendering(id: Int) = synchronized(server.store) { server.store.find("renderings", "Id", id) }
    /**
     * Gives the names of user 1's albums in table order, so a comparison with a list checks order
     * as well.
     */
    private fun albums() = synchronized(server.store) { server.store.table("renderingAlbums").filter { it["userId"].asInt == 1 }.map { it["AlbumName"].asString } }
    private fun tap(screen: android.app.Activity, id: Int) = screen.findViewById<View>(id).performClick()

    @Test
    fun renderingsGoIntoAlbumsAreDeletedAndAlbumsMadeAndRemoved() {
        val box = screens.start(LandscapeBoxCaseActivity::class.java)
        val days = box.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        // Row 0 is a day header, so a positive row for rendering 4 means the day list has loaded.
        waitUntil { rowOf(days, 4) > 0 }
        tap(box, R.id.UI_Action)                                          // select mode
        tap(box, R.id.UI_AddTo)
        // AddTo with nothing selected only shows a toast.
        assertEquals("至少选择一个添加", ShadowToast.getTextOfLatestToast())
        pick(days, rowOf(days, 2))
        tap(box, R.id.UI_AddTo)
        val cancelled = screens.start(LandcsapeBoxAlbumAddActivity::class.java, nextStarted())
        waitUntil { data(cancelled.findViewById(R.id.UI_AlbumRecyclerView)).isNotEmpty() }
        // Closing the picker by its back button files nothing, so the same selection is still
        // there for the next AddTo.
        tap(cancelled, R.id.UI_BackBtn)                                   // a cancel sends nothing and keeps the selection
        tap(box, R.id.UI_AddTo)
        val picker = screens.start(LandcsapeBoxAlbumAddActivity::class.java, nextStarted())
        val albumList = picker.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        waitUntil { data(albumList).isNotEmpty() }
        pick(albumList, 0)                                                // 客厅方案
        // Picking an album finishes the picker at once; the filing happens after that.
        assertTrue(picker.isFinishing)
        // Rendering 2 gains album 1, and the day list's beans lose their isSelect flags.
        waitUntil { 1 in albumOf(2) && data(days).none { (it as MyBoxPhoto).t?.isSelect == true } }   // the app has dropped the selection too

        pick(days, rowOf(days, 4))
        tap(box, R.id.UI_Delete)
        // The deleted rendering leaves the renderings table and its row leaves the list, which
        // rowOf reports as negative.
        waitUntil { rendering(4) == null && rowOf(days, 4) < 0 }

        // The albums tab: a new album by name, then removed in edit mode.
        tap(box, R.id.UI_AlbumTab)
        tap(box, R.id.UI_AddAlbum)
        // Here LandscapeSelectBoxPhotoActivity serves as the name-entry screen for a new album.
        val create = screens.start(LandscapeSelectBoxPhotoActivity::class.java, nextStarted())
        val name = create.findViewById<EditText>(R.id.UI_editAlbum)
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // An empty name is refused with a toast and the screen stays open.
        assertEquals("请输入相册名", ShadowToast.getTextOfLatestToast())
        name.setText("阳台")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { create.isFinishing }
        val albumGrid = box.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        // The new album is listed after the existing one.
        waitUntil { data(albumGrid).map { (it as BoxAlbumBean.DataBean).AlbumName } == listOf("客厅方案", "阳台") }
        tap(box, R.id.UI_Action)                                          // edit albums
        albumGrid.itemAt(1).findViewById<View>(R.id.UI_Delete).performClick()
        // Deleting grid cell 1 removes the new album from the store and the grid, and leaves the
        // first.
        waitUntil { albums() == listOf("客厅方案") && data(albumGrid).size == 1 }
    }

    @Test
    fun anAlbumsPicturesAreAddedSharedAndRemoved() {
        val box = screens.start(LandscapeBoxCaseActivity::class.java)
        tap(box, R.id.UI_AlbumTab)
        val albumGrid = box.findViewById<RecyclerView>(R.id.UI_AlbumRecyclerView)
        // The album grid and the day list load separately, and the test waits for both before
        // picking.
        waitUntil { data(albumGrid).isNotEmpty() && (box.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        pick(albumGrid, 0)
        val albumIntent = nextStarted()
        // The album id travels as the string "1".
        assertEquals("1", albumIntent.getStringExtra("albumId"))
        val album = screens.start(LandscapeBoxAlbumPhotoActivity::class.java, albumIntent)
        val pictures = album.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView)
        waitUntil { data(pictures).size == 2 }

        // Add rendering 2 to the album from the picker.
        tap(album, R.id.UI_Add)
        val add = screens.start(LandscapeSelectBoxPhotoActivity::class.java, nextStarted())
        val choices = add.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
        pick(choices, rowOf(choices, 2))
        tap(add, R.id.UI_Submit)
        waitUntil { add.isFinishing }
        // Submitting files rendering 2 into album 1 only, so its album set is exactly {1}.
        assertEquals(setOf(1), albumOf(2))

        // Open an album picture: share it, then remove it from the album (the rendering stays).
        pick(pictures, rowOf(pictures, 2))                                // album picture 2 shows rendering 3
        val viewIntent = nextStarted()
        // The type extra is 1 when the viewer is opened from an album.
        assertEquals(1, viewIntent.getIntExtra("type", -1))
        val view = screens.start(LandscapePhotoViewActivity::class.java, viewIntent)
        tap(view, R.id.UI_Share)
        waitUntil { view.supportFragmentManager.fragments.any { it is ShareDiaLog } }
        val sheet = view.supportFragmentManager.fragments.first { it is ShareDiaLog }
        // An album picture is shared by its album picture Id, 2, under albumImgs.
        assertEquals(server.baseUrl + "ios3/share1/image.html?albumImgs=2", sheet.arguments!!.getString("shareUrl"))
        tap(view, R.id.UI_Delete)
        waitUntil { view.isFinishing }
        assertEquals(emptySet<Int>(), albumOf(3))
        // Removing from the album clears rendering 3's links but keeps the rendering row.
        assertTrue(rendering(3) != null)
    }

    @Test
    fun aRenderingIsSharedOpenedIn720AndDeleted() {
        // The viewer gets a bean built here: rendering 1 with an image URL and a NewPelbenor URL.
        val pic = HttpBoxPhotoBean.DataBean.PicsBean().apply { Id = 1; Image = server.baseUrl + "img/render-1.png"; NewPelbenor = server.baseUrl + "pana?caseId=11&pic=1" }
        val view = screens.start(LandscapePhotoViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LandscapePhotoViewActivity::class.java).putExtra("boxPhoto", pic).putExtra("type", 0))
        tap(view, R.id.UI_Share)
        waitUntil { view.supportFragmentManager.fragments.any { it is ShareDiaLog } }
        // A rendering opened with type 0 is shared by rendering Id under ids, not albumImgs.
        assertEquals(server.baseUrl + "ios3/share1/image.html?ids=1",
            view.supportFragmentManager.fragments.first { it is ShareDiaLog }.arguments!!.getString("shareUrl"))
        // Storage permissions are granted before Save, which writes the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        tap(view, R.id.UI_Save)
        // Saving downloads the image, so this wait is given a larger limit than the default.
        waitUntil(10000) { ShadowToast.getTextOfLatestToast() == "保存成功" }
        tap(view, R.id.UI_PhotoView)
        // Tapping the photo opens the landscape guide web screen at the bean's NewPelbenor URL.
        assertEquals(pic.NewPelbenor, nextStarted().also { assertEquals(LandscapeGuideWebViewActivity::class.java.name, it.component!!.className) }.getStringExtra("url"))
        tap(view, R.id.UI_Delete)
        waitUntil { view.isFinishing }
        assertTrue(rendering(1) == null)
        // Deleting a rendering from the viewer removes the rendering itself and leaves no album
        // links to it.
        assertEquals(emptySet<Int>(), albumOf(1))
    }
}
