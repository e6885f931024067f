/*
 * Tests InspirationActivity, the photo detail screen, logged in as user 1 under a tall screen
 * configuration. open() starts the screen for one photo id and text() reads a TextView's string,
 * so most checks wait for one label and then compare several at once. The cases are photo 1, with
 * products and an author user 1 follows; a lifecycle restart of the same screen; and 3D photo 2,
 * whose product button adds it to the wish list instead.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.board.BoardsChoiceActivity
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCollectActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCommentActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A photo's details: what it shows, its products, following its author, the wish list, and where its buttons lead. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PhotoDetailTest {
    private lateinit var server: ImapicServer
    private fun open(photoId: Int) = Robolectric.buildActivity(InspirationActivity::class.java, Intent().putExtra("photoId", photoId)).setup().get()
    private fun text(screen: InspirationActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    @Test
    fun aPhotoShowsItsAuthorProductsAndBoardsAndTheAuthorCanBeUnfollowed() {
        val screen = open(1)
        waitUntil { text(screen, R.id.UI_InspirationPhotoName) == "北欧原木客厅" }
        // Author, follow state, product button label, 3 comments and 2 boards are compared in one
        // list, so a mismatch shows all of them.
        assertEquals(listOf("王设计", "已关注", "商品", "3", "2"), listOf(text(screen, R.id.UI_AuthorName), text(screen, R.id.UI_isFollow),
            text(screen, R.id.UI_AboutProductBtn), text(screen, R.id.UI_InspirationCommentCount), text(screen, R.id.UI_InspirationBoardCount)))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.UI_BoardPhotosLayout).visibility)
        // Waits for more than one related item before the clicks below.
        waitUntil { screen.findViewById<android.support.v7.widget.RecyclerView>(R.id.UI_MoreRecyclerView).adapter!!.itemCount > 1 }   // related photos below

        screen.findViewById<View>(R.id.UI_AboutProductBtn).performClick()
        // The product tap fills productsData at once, in the stored order.
        assertEquals(listOf("三人位布艺沙发", "黄铜落地灯"), screen.productsData.map { it.productName })

        screen.findViewById<View>(R.id.UI_isFollow).performClick()
        // Tapping the label of a followed author unfollows, and the label flips back to the follow
        // prompt.
        waitUntil { text(screen, R.id.UI_isFollow) == "+ 关注" }
        // The follow row for user 1 and author 2 must be gone from the store.
        assertTrue(synchronized(server.store) { server.store.table("follows").none { it["userId"].asInt == 1 && it["followId"].asInt == 2 } })

        for ((button, target) in listOf(R.id.UI_InspirationBoard to BoardsChoiceActivity::class.java, R.id.UI_InspirationComment to InspirationCommentActivity::class.java,
                R.id.UI_BoardAll to InspirationCollectActivity::class.java)) {
            screen.findViewById<View>(button).performClick()
            // Robolectric's nextStartedActivity removes each intent it returns, so every loop pass
            // reads only its own click's start.
            val next = shadowOf(screen).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            assertEquals(1, next.getIntExtra("photoId", 0))
        }
    }

    @Test
    fun comingBackToAPhotoReloadsItsDotsAndRelatedPhotos() {
        val controller = Robolectric.buildActivity(InspirationActivity::class.java, Intent().putExtra("photoId", 1)).setup()
        val dots = controller.get().findViewById<ViewGroup>(R.id.UI_InspirationImageLayout)
        val more = controller.get().findViewById<RecyclerView>(R.id.UI_MoreRecyclerView).adapter as BaseQuickAdapter<*, *>
        waitUntil { more.data.isNotEmpty() }
        // Dot and related-photo counts are recorded before leaving the screen.
        val before = listOf(dots.childCount, more.data.size)
        // Runs the screen through onRestart. Equal counts afterwards mean the reload replaced the
        // dots and related photos instead of adding them twice.
        controller.pause().stop().restart().resume()
        // The reload shows a dialog, so the check waits until it has closed and the related photos
        // are back.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing && more.data.isNotEmpty() }
        assertEquals(before, listOf(dots.childCount, more.data.size))
    }

    @Test
    fun a3DPhotoGoesOnTheWishListOnce() {
        val screen = open(2)
        // For a 3D photo, the product button reads as the wish-list action.
        waitUntil { text(screen, R.id.UI_AboutProductBtn) == "添加到心愿单" }
        screen.findViewById<View>(R.id.UI_AboutProductBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加成功" }
        screen.findViewById<View>(R.id.UI_AboutProductBtn).performClick()
        // A second tap on the same photo is refused with a different toast, so the photo is added
        // only once.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已在心愿单中" }
    }
}
