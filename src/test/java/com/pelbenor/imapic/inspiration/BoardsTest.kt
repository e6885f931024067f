/*
 * Drives the board screens under Robolectric against a local ImapicServer, with user 1 logged in
 * before each test, and then checks the results in the server's store. Each flow builds an
 * activity, fills its fields, clicks a view, waits for the screen to finish, and then reads the
 * stored board through board(), which looks the board up by name. RxBus subscriptions are
 * registered just before the click that posts an event and disposed right after the wait, so the
 * counters see only that click's events. Refusals are checked against the latest toast straight
 * after the click, so those checks happen on the click itself.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Switch
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.config.AddBoradEvent
import com.pelbenor.imapic.config.DeleteBoradEvent
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.board.BoardAddActivity
import com.pelbenor.imapic.ui.board.BoardCommentActivity
import com.pelbenor.imapic.ui.board.BoardEditActivity
import com.pelbenor.imapic.ui.board.BoardNewActivity
import com.pelbenor.imapic.ui.board.BoardsChoiceActivity
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Making boards, saving a photo into one, editing and deleting a board, and reviewing someone else's. */
@RunWith(RobolectricTestRunner::class)
class BoardsTest {
    private lateinit var server: ImapicServer
    /**
     * Returns the row that the store finds by boardName, or null when there is none, which the
     * deletion check relies on. It holds the store's monitor, as every store access in these tests
     * does.
     */
    private fun board(name: String) = synchronized(server.store) { server.store.find("boards", "boardName", name) }

    /**
     * A fresh server and login for each test. Tests that need another user call loginAs again
     * afterwards.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    @Test
    fun creatingABoardStoresItAndTellsTheLists() {
        val screen = Robolectric.buildActivity(BoardAddActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.UI_Post).performClick()
        // This is asserted without waiting, so an empty name must be refused synchronously by the
        // click, before anything asynchronous runs.
        assertEquals("请输入画板名称", ShadowToast.getTextOfLatestToast())

        var added = 0
        // Registered before the click so that the AddBoradEvent posted on success is counted.
        // Exactly one is expected.
        val sub = RxBus.get().register(AddBoradEvent::class.java, Consumer { added++ })
        screen.findViewById<EditText>(R.id.UI_BoardName).setText("书房角落")
        // With the switch off, the stored board must have isOpened false, as the last assertion
        // checks.
        screen.findViewById<Switch>(R.id.UI_Switch).isChecked = false
        screen.findViewById<View>(R.id.UI_Post).performClick()
        // Finishing the screen is the success signal. The event count and the store are read only
        // after it.
        waitUntil { screen.isFinishing }
        // Disposed here so that later posts cannot change the count.
        sub.dispose()
        assertEquals(1, added)
        assertFalse(board("书房角落")!!["isOpened"].asBoolean)
    }

    @Test
    fun aBoardNameIsTakenOnlyOncePerUser() {
        val screen = Robolectric.buildActivity(BoardAddActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.UI_BoardName).setText("卧室收纳")
        screen.findViewById<View>(R.id.UI_Post).performClick()
        // The taken name is refused only after the server answers, so this waits for the toast
        // instead of reading it at once. The screen must stay open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "画板名称已存在" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withNoBoardYetSavingAPhotoMakesANewBoardWithIt() {
        // Switches to user 3, who is expected to have no board yet.
        loginAs(server, 3)
        val intent = Intent().putExtra("photoId", 7).putExtra("photoUrl", server.baseUrl + "img/photo-7.png").putExtra("Name", "北欧卧室")
        val choice = Robolectric.buildActivity(BoardsChoiceActivity::class.java, intent).setup().get()
        choice.findViewById<View>(R.id.UI_BoardsAdd).performClick()
        // The add button starts an intent that must carry photoId 7 onward. That intent is fed
        // unchanged to BoardNewActivity, as a launch would be.
        val next = shadowOf(choice).nextStartedActivity
        assertEquals(7, next.getIntExtra("photoId", 0))

        val screen = Robolectric.buildActivity(BoardNewActivity::class.java, next).setup().get()
        screen.findViewById<View>(R.id.UI_Post).performClick()
        assertEquals("画板名称不能为空", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.UI_BoardName).setText("白色卧室")
        screen.findViewById<View>(R.id.UI_Post).performClick()
        waitUntil { screen.isFinishing }
        // The new board must belong to user 3 and hold only photo 7. single() fails if photoIds
        // has any other number of entries.
        assertEquals(listOf(3, 7), board("白色卧室")!!.let { listOf(it["userId"].asInt, it["photoIds"].asJsonArray.single().asInt) })
    }

    @Test
    fun editingThenDeletingABoard() {
        // Board 1 as the edit screen receives it through the data extra. Its category is given
        // only by name.
        val data = BoardDetailsBean.ResultBean().apply { id = 1; boardName = "我的客厅灵感"; isOpened = true; categoryName = "客厅" }
        val edit = Robolectric.buildActivity(BoardEditActivity::class.java, Intent().putExtra("data", data)).setup().get()
        // The categories arrive asynchronously, so saving waits until categoryPopup exists.
        waitUntil { edit.categoryPopup != null }
        edit.findViewById<EditText>(R.id.UI_BoardName).setText("客厅灵感")
        edit.findViewById<EditText>(R.id.UI_BoardDesc).setText("暖色调")
        edit.findViewById<View>(R.id.UI_Post).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("暖色调", board("客厅灵感")!!["description"].asString)
        assertEquals(97, board("客厅灵感")!!["categoryId"].asInt)                       // still 客厅

        var deleted = 0
        val sub = RxBus.get().register(DeleteBoradEvent::class.java, Consumer { deleted++ })
        // A second screen is built from the same bean, because the first one finished after
        // saving. The bean still has id 1, so the delete targets the renamed board.
        val again = Robolectric.buildActivity(BoardEditActivity::class.java, Intent().putExtra("data", data)).setup().get()
        again.findViewById<View>(R.id.UI_Delete).performClick()
        waitUntil { again.isFinishing }
        sub.dispose()
        assertEquals(1, deleted)
        // board() gives null once the row has been removed.
        assertNull(board("客厅灵感"))
    }

    @Test
    fun reviewingSomeoneElsesBoard() {
        val screen = Robolectric.buildActivity(BoardCommentActivity::class.java, Intent().putExtra("id", 3)).setup().get()
        // Waits until the loaded count reads zero comments, so board 3's data is in before the
        // submit is tried.
        waitUntil { screen.findViewById<android.widget.TextView>(R.id.UI_CommentCount).text == "0人评论" }
        screen.findViewById<View>(R.id.UI_InspirationComplete).performClick()
        // With no text and no like chosen, the submit is refused at once with a toast.
        assertEquals("请填写评价内容,或选择你们喜好", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.UI_Like).performClick()
        screen.findViewById<EditText>(R.id.UI_CommentContent).setText("配色很好")
        screen.findViewById<View>(R.id.UI_InspirationComplete).performClick()
        waitUntil { screen.isFinishing }
        val review = synchronized(server.store) { server.store.table("boardComments").single() }
        // Expects one review: board 3, user 1, likeType 1 from the like tap, and the typed text.
        // single() also proves that no other review row exists.
        assertEquals(listOf(3, 1, 1, "配色很好"), listOf(review["boardId"].asInt, review["userId"].asInt, review["likeType"].asInt, review["content"].asString))
    }
}
