/*
 * Covers the board screens as user 1 against a server started before each test: a board's preview
 * page, the boards tab under my collections, a photo's comments and saving boards, and the list of
 * boards holding a photo. Each test waits for a list to load and clicks rows or buttons, then
 * checks the class and id extras of the intent that was started, often comparing class and id
 * together as one pair. lists finds the RecyclerViews nested inside a pager or fragment so that
 * they can be told apart by adapter, and rows reads their data. One test adds a board straight
 * into the store and posts AddBoradEvent to make the tab reload.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoardCommentAdapter
import com.pelbenor.imapic.adapter.BoardSaveAdapter
import com.pelbenor.imapic.config.AddBoradEvent
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.board.BoardAddActivity
import com.pelbenor.imapic.ui.board.BoardCommentActivity
import com.pelbenor.imapic.ui.board.BoardCommentSaveActivity
import com.pelbenor.imapic.ui.board.BoardEditActivity
import com.pelbenor.imapic.ui.board.BoardPreviewActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCollectActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectActivity
import com.pelbenor.imapic.ui.my.collect.MyCollectPictureFragment
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A board's page, my boards under 收藏, and a photo's comments and saving boards (BoardCommentSaveActivity). */
@RunWith(RobolectricTestRunner::class)
class BoardPagesTest {
    private lateinit var server: ImapicServer

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    /**
     * Returns every RecyclerView in the tree rooted at v, depth first, with a parent list placed
     * before any list nested inside it.
     */
    private fun lists(v: View): List<RecyclerView> = (if (v is RecyclerView) listOf(v) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Reads the adapter's data list; the cast requires a BaseQuickAdapter.
     */
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun aBoardShowsItsPhotosAndLeadsItsOwnerToEditAndOthersToReview() {
        val mine = Robolectric.buildActivity(BoardPreviewActivity::class.java, Intent().putExtra("id", 1)).setup().get()
        // dataList is the preview's loaded photos, and board 1 holds photos 1, 6 and 10 in that
        // order.
        waitUntil { mine.dataList.size == 3 }
        assertEquals(listOf(1, 6, 10), mine.dataList.map { it.id })
        val list = mine.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        assertEquals("我的客厅灵感", list.itemAt(0).findViewById<TextView>(R.id.UI_BoardName).text)
        // "3张" is the photo count shown in the header row.
        assertEquals("3张", list.itemAt(0).findViewById<TextView>(R.id.UI_BoardCount).text)
        // For board 1 this button opens BoardEditActivity, while for board 3 below it opens
        // BoardCommentActivity.
        mine.findViewById<View>(R.id.UI_BoardMulti).performClick()
        assertEquals(BoardEditActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        list.itemAt(1).performClick()                                           // the first photo, under the header
        assertEquals(1, shadowOf(mine).nextStartedActivity.getIntExtra("photoId", 0))

        val theirs = Robolectric.buildActivity(BoardPreviewActivity::class.java, Intent().putExtra("id", 3)).setup().get()
        waitUntil { theirs.dataList.size == 3 }
        theirs.findViewById<View>(R.id.UI_BoardMulti).performClick()
        val review = shadowOf(theirs).nextStartedActivity
        // Comparing pairs checks the target class and the id extra in a single assertion.
        assertEquals(BoardCommentActivity::class.java.name to 3, review.component!!.className to review.getIntExtra("id", 0))
        theirs.findViewById<View>(R.id.UI_Avatar).performClick()
        val author = shadowOf(theirs).nextStartedActivity
        // The avatar on board 3 opens its author, user 2.
        assertEquals(UserDetailsActivity::class.java.name to 2, author.component!!.className to author.getIntExtra("userId", 0))
    }

    @Test
    fun myBoardsUnderCollectionsOpenAndListANewOne() {
        val screen = Robolectric.buildActivity(MyCollectActivity::class.java).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.UI_ViewPager)
        pager.currentItem = 1                                                   // 画板
        // single() fails unless there is exactly one MyCollectPictureFragment and exactly one list
        // inside its view.
        val boards = lists(screen.supportFragmentManager.fragments.single { it is MyCollectPictureFragment }.view!!).single()
        waitUntil { rows(boards).size == 2 && boards.itemAt(0).findViewById<TextView>(R.id.UI_Name).text == "我的客厅灵感" }
        boards.itemAt(1).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(BoardPreviewActivity::class.java.name to 2, opened.component!!.className to opened.getIntExtra("id", 0))
        screen.findViewById<View>(R.id.UI_IvAddPicture).performClick()
        assertEquals(BoardAddActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // A board is written straight into the store, and the event then makes the tab reload, so
        // "阳台" appears at row 0 and the tab holds three boards.
        synchronized(server.store) { server.store.insert("boards", ImapicServer.obj("id" to 9, "userId" to 1, "boardName" to "阳台", "description" to "",
            "imageLocalUrl" to "", "categoryId" to 0, "isOpened" to true, "createdDate" to "2024-05-01 10:00:00", "modifiedDate" to "2024-05-01 10:00:00", "photoIds" to listOf(5))) }
        RxBus.get().post(AddBoradEvent())
        waitUntil { rows(boards).size == 3 && boards.itemAt(0).findViewById<TextView>(R.id.UI_Name).text == "阳台" }
    }

    @Test
    fun aPhotosCommentersCanBeFollowedAndItsBoardsOpened() {
        val screen = Robolectric.buildActivity(BoardCommentSaveActivity::class.java, Intent().putExtra("photoId", 1)).setup().get()
        // The comment and save lists are found in the pager's tree and told apart by adapter type;
        // single() fails if either type is missing or appears twice.
        val pages = lists(screen.findViewById<ViewPager>(R.id.UI_ViewPager))
        val comments = pages.single { it.adapter is BoardCommentAdapter }
        val saves = pages.single { it.adapter is BoardSaveAdapter }
        waitUntil { (comments.adapter as BoardCommentAdapter).data.size == 2 && (saves.adapter as BoardSaveAdapter).data.size == 2 }
        // The row for user 3 is found by its data because its position is not fixed.
        val row = (comments.adapter as BoardCommentAdapter).data.indexOfFirst { it.userId == 3 }
        val follow = comments.itemAt(row).findViewById<View>(R.id.UI_AddFollowing)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        // The follow button stops being visible once user 1 follows user 3, and the follows row
        // confirms that on the server.
        waitUntil { comments.itemAt(row).findViewById<View>(R.id.UI_AddFollowing).visibility != View.VISIBLE }
        assertTrue(synchronized(server.store) { server.store.table("follows").any { it["userId"].asInt == 1 && it["followId"].asInt == 3 } })

        // Two boards saved photo 1; the second, "工业风作品", opens as board 3.
        assertEquals(listOf("我的客厅灵感", "工业风作品"), (saves.adapter as BoardSaveAdapter).data.map { it.boardName })
        saves.itemAt(1).findViewById<View>(R.id.UI_Boards).performClick()
        val board = shadowOf(screen).nextStartedActivity
        assertEquals(BoardPreviewActivity::class.java.name to 3, board.component!!.className to board.getIntExtra("id", 0))
    }

    @Test
    fun theBoardsThatSavedAPhotoOpenAndTheirOwnersToo() {
        val screen = Robolectric.buildActivity(InspirationCollectActivity::class.java, Intent().putExtra("photoId", 1)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Photo 1 is held by two boards, and the second of them, "工业风作品", belongs to user 2.
        waitUntil { rows(list).size == 2 }
        assertEquals("工业风作品", list.itemAt(1).findViewById<TextView>(R.id.UI_BoardName).text)
        list.itemAt(1).findViewById<View>(R.id.UI_Avatar).performClick()
        val owner = shadowOf(screen).nextStartedActivity
        assertEquals(UserDetailsActivity::class.java.name to 2, owner.component!!.className to owner.getIntExtra("userId", 0))
        list.itemAt(1).findViewById<View>(R.id.UI_Boards).performClick()
        // The boards button on that row opens the board with id 3.
        assertEquals(3, shadowOf(screen).nextStartedActivity.getIntExtra("id", 0))
    }
}
