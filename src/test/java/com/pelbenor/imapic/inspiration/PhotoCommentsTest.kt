/*
 * Tests photo comments under a tall screen configuration so that every row of these short lists
 * fits and exists as a child of its RecyclerView. Each test logs in as user 2, works on
 * InspirationCommentActivity or InspirationCommentReplyActivity, and then reads the comments table
 * through comments(), which deep-copies the rows under the store's monitor. texts() reads one
 * TextView from each laid-out row, and that is how order and reply labels are compared. The last
 * test switches to user 1 to open MyCommentActivity and follow a comment back to its photo.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCommentActivity
import com.pelbenor.imapic.ui.inspiration.InspirationCommentReplyActivity
import com.pelbenor.imapic.ui.my.MyCommentActivity
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Reading a photo's comments, liking one, commenting, replying, and finding one's comments again. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PhotoCommentsTest {
    private lateinit var server: ImapicServer
    /**
     * Copies are taken so that the assertions work on a snapshot, not on rows the server may still
     * be changing.
     */
    private fun comments() = synchronized(server.store) { server.store.table("comments").map { it.deepCopy() } }
    /**
     * Reads only rows that are currently attached, which is why the tall configuration matters.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 2) }

    @Test
    fun commentingOnAPhotoAndReplying() {
        val screen = Robolectric.buildActivity(InspirationCommentActivity::class.java, Intent().putExtra("photoId", 1)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Photo 1 shows two top-level comments; its reply is not a row here.
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("沙发是哪个牌子的？", "很温馨"), texts(list, R.id.UI_Content))        // most liked first
        // The first row's label gives its replier and one reply.
        assertEquals("王设计 等人 共1条回复>", texts(list, R.id.UI_ReplyCount)[0])                // its replier and replies

        // The sort toggle switches to time order, which reverses the two rows.
        screen.findViewById<View>(R.id.UI_Sort).performClick()                             // by time
        waitUntil { texts(list, R.id.UI_Content) == listOf("很温馨", "沙发是哪个牌子的？") }
        list.getChildAt(0).findViewById<View>(R.id.UI_UserFace).performClick()             // the activity names this id by its number
        assertEquals(UserDetailsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        list.getChildAt(0).findViewById<View>(R.id.UI_Praise).performClick()
        // A like stores the liker's id, 2, in comment 3's fabulous array.
        waitUntil { comments().single { it["id"].asInt == 3 }["fabulous"].asJsonArray.map { it.asInt } == listOf(2) }

        val input = screen.findViewById<EditText>(R.id.UI_EditText)
        input.setText("想要同款")
        // Sending is triggered by the IME done action, not a button. On success the input clears
        // and the list grows to 3.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { list.childCount == 3 && input.text.isEmpty() }
        // The newest row in the table is the comment just sent.
        assertEquals("想要同款", comments().last()["content"].asString)

        list.getChildAt(2).findViewById<View>(R.id.UI_Comment).performClick()             // 沙发是哪个牌子的？
        val replyIntent = shadowOf(screen).nextStartedActivity
        assertEquals(InspirationCommentReplyActivity::class.java.name, replyIntent.component!!.className)
        // Built from the intent the reply button started, so it gets the extras the screen chose.
        val reply = Robolectric.buildActivity(InspirationCommentReplyActivity::class.java, replyIntent).setup().get()
        val replies = reply.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { replies.childCount == 1 }
        replies.getChildAt(0).findViewById<View>(R.id.UI_Praise).performClick()           // the reply's like and its author
        // Liking on the reply screen updates the reply itself, comment 2.
        waitUntil { comments().single { it["id"].asInt == 2 }["fabulous"].asJsonArray.map { it.asInt } == listOf(2) }
        replies.getChildAt(0).findViewById<View>(R.id.UI_UserFace).performClick()
        // The reply's avatar must pass userId 2 onward.
        assertEquals(2, shadowOf(reply).nextStartedActivity.getIntExtra("userId", 0))
        reply.findViewById<EditText>(R.id.UI_EditText).apply { setText("谢谢") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { replies.childCount == 2 }
        val r = comments().single { it["content"].asString == "谢谢" }
        // A reply is stored with its top comment as parentId, 1, and photo 1.
        assertEquals(listOf(1, 1), listOf(r["parentId"].asInt, r["photoId"].asInt))
    }

    @Test
    fun aTapOnReplyOpensTheRepliesAndOnlyACommentWithRepliesShowsTheirCount() {
        val screen = Robolectric.buildActivity(InspirationCommentActivity::class.java, Intent().putExtra("photoId", 1)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { list.childCount == 2 }
        // 沙发是哪个牌子的？ has a reply, 很温馨 none.
        assertEquals(listOf(true, false), (0..1).map { list.getChildAt(it).findViewById<View>(R.id.UI_ReplyCount).isShown })
        val button = list.getChildAt(0).findViewById<TextView>(R.id.UI_Comment)
        assertEquals("回复", button.text.toString())
        // Taps with real touch events at the button's centre instead of performClick, so dispatch
        // through the row's parent views is exercised.
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            button.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        // A view runs its click from ACTION_UP through the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Safe calls make a missing start fail as a mismatch.
        assertEquals(InspirationCommentReplyActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
    }

    @Test
    fun anEmptyCommentIsRefusedAndMyCommentsLeadBackToThePhoto() {
        val screen = Robolectric.buildActivity(InspirationCommentActivity::class.java, Intent().putExtra("photoId", 4)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { list.childCount == 1 }
        screen.findViewById<EditText>(R.id.UI_EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The pause gives any request time to land. The count must stay at 4, photo 1's three rows
        // plus photo 4's one.
        Thread.sleep(300); shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(4, comments().size)

        // User 1 wrote the comments on MyCommentActivity's list.
        loginAs(server, 1)
        val mine = Robolectric.buildActivity(MyCommentActivity::class.java).setup().get()
        val rows = mine.findViewById<RecyclerView>(R.id.UI_MyCommentsList)
        waitUntil { rows.childCount >= 2 }
        // The first row is expected to belong to photo 4, and tapping it must open that photo.
        rows.getChildAt(0).performClick()                                                  // 书架好看, on photo 4
        val opened = shadowOf(mine).nextStartedActivity
        assertEquals(InspirationActivity::class.java.name, opened.component!!.className)
        assertEquals(4, opened.getIntExtra("photoId", 0))
    }
}
