/*
 * Robolectric test of naming a new cloud album in SelectBoxPhotoActivity with user 1 logged in.
 * The editor's done action is refused with a toast while the name is empty and accepted once a
 * name is set. The screen opens with empty photo lists, page 1 and an empty albumId. The backend's
 * renderingAlbums table is then searched, under the store's lock, for a row with that name and
 * user.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Creating a cloud album from the album editor (opened with page 1, as the box case screens open it). */
@RunWith(RobolectricTestRunner::class)
class AlbumNameTest {
    private lateinit var server: ImapicServer

    /**
     * Each test gets a freshly started backend and a fresh login.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    @Test
    fun aNewAlbumNeedsAName() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectBoxPhotoActivity::class.java)
            .putExtra("intentBoxPhoto", IntentBoxPhotoBean(arrayListOf(), arrayListOf(), arrayListOf())).putExtra("page", 1).putExtra("albumId", "")
        val controller = Robolectric.buildActivity(SelectBoxPhotoActivity::class.java, intent).setup()
        val screen = controller.get()
        val name = screen.findViewById<EditText>(R.id.UI_editAlbum)
        // Done on the empty field is refused, and the screen stays open.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("请输入相册名", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        name.setText("书房")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Saving is asynchronous, so the test waits for the screen to finish before reading the
        // table.
        waitUntil { screen.isFinishing }
        // The row must match both the name and user 1, and it is read while holding the same lock
        // the writes use.
        assertNotNull(synchronized(server.store) { server.store.table("renderingAlbums").firstOrNull { it["AlbumName"].asString == "书房" && it["userId"].asInt == 1 } })
        // Destroys the screen explicitly so it does not outlive the test.
        controller.pause().stop().destroy()
    }
}
