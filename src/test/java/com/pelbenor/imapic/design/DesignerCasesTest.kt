/*
 * Drives the designer screens under Robolectric against a server started before each test, with
 * user 1 logged in, and checks both what the screens show and the rows left in the server's store.
 * Each test builds one activity, waits with waitUntil for its asynchronous load, clicks views,
 * then builds the next activity by hand from the intent the click started, so extras pass between
 * screens as they would on a device. The helpers has and comments read the store under its lock
 * and read comment texts out of a list's rows. The expected ids, counts and texts all come from
 * the server's seeded data.
 */
package com.pelbenor.imapic.design

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.InspirationCommentBean
import com.pelbenor.imapic.bean.UserDesign3dWorkBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.ui.design.CaseCommentReplyActivity
import com.pelbenor.imapic.ui.design.DesignCaseCommentActivity
import com.pelbenor.imapic.ui.design.DesignCaseCommentReplyActivity
import com.pelbenor.imapic.ui.design.UserDesign2dWorkActivity
import com.pelbenor.imapic.ui.design.UserDesign3dWorkActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.my.Add2DWorkActivity
import com.pelbenor.imapic.ui.my.Works2DFragment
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A designer's works from the profile (3D cases, their details, 2D works) and the comments on cases and on designers. */
@RunWith(RobolectricTestRunner::class)
class DesignerCasesTest {
    /**
     * Reassigned in setUp before every test; tests read its store directly to see what the screens
     * sent.
     */
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        // loginAs takes the server as an argument, so the server has to exist first; two tests
        // later log in again as user 2 to act as the designer.
        server = startServerForApp()
        loginAs(server, 1)
    }

    /**
     * Scans the named table while holding the store's monitor, as the other store reads in these
     * tests do, and is false when no row matches, including when the table is empty.
     */
    private fun has(table: String, row: (com.google.gson.JsonObject) -> Boolean) = synchronized(server.store) { server.store.table(table).any(row) }

    @Test
    fun aDesignersWorksAreCollectedAndFollowed() {
        // User 2's profile is opened while user 1 is logged in, so the collect and follow actions
        // below act on another user's work.
        val profile = Robolectric.buildActivity(UserDetailsActivity::class.java, Intent().putExtra("userId", 2)).setup().get()
        // Waiting for the section to turn visible gives the profile time to load; the ?. lets the
        // wait keep polling while the view is not found yet.
        waitUntil { profile.findViewById<View>(R.id.UI_WorksAll)?.visibility == View.VISIBLE }
        profile.findViewById<View>(R.id.UI_WorksAll).performClick()
        val works = Robolectric.buildActivity(UserDesign3dWorkActivity::class.java, nextStarted()).setup().get()
        val list = works.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Five rows is the number of 3D works the seeded server returns for user 2.
        waitUntil { list.rows.size == 5 }
        list.itemAt(0).findViewById<View>(R.id.UI_Collection).performClick()
        // The count reaching 1 on the row and the caseCollects row for user 1 and case 1 together
        // show the click both updated the list and reached the server.
        waitUntil { (list.rows[0] as UserDesign3dWorkBean.DataBean).collectioncount == 1 }
        assertTrue(has("caseCollects") { it["userId"].asInt == 1 && it["caseId"].asInt == 1 })

        // Scrolls row 3 into view before itemAt asks for its view.
        list.scrollToPosition(3)
        list.itemAt(3).performClick()
        val toWork = nextStarted()
        // Row 3, counted from zero, carries case 4, which the details screen then loads.
        assertEquals(4, toWork.getIntExtra("caseId", 0))
        val work = Robolectric.buildActivity(WorkDetailsActivity::class.java, toWork).setup().get()
        val products = work.findViewById<RecyclerView>(R.id.UI_WorkDetailsRecyclerView)
        // The first item of the details list holds the user and designer names and the follow
        // button checked below.
        val head = products.itemAt(0)
        waitUntil { head.findViewById<TextView>(R.id.UI_UserName).text.toString() == "小林" }
        assertEquals("王设计", head.findViewById<TextView>(R.id.UI_DesignerName).text.toString())
        work.findViewById<View>(R.id.UI_CollectionIcon).performClick()
        waitUntil { work.findViewById<TextView>(R.id.UI_CollectionCount).text.toString() == "1" }
        // After this click the button must read "+ 关注", and the last assertion requires that no
        // follows row links user 1 to user 2, so the click leaves user 1 not following the
        // designer.
        head.findViewById<View>(R.id.UI_Follow).performClick()
        waitUntil { head.findViewById<TextView>(R.id.UI_Follow).text.toString() == "+ 关注" }
        // Item 2 of the same list is a product; collecting it is checked by the "已收藏" label and by
        // the productCollects row for product 6.
        products.itemAt(2).findViewById<View>(R.id.UI_ProductCollect).performClick()
        waitUntil { products.itemAt(2).findViewById<TextView>(R.id.UI_ProductCollect).text.toString() == "已收藏" }
        assertTrue(has("caseCollects") { it["userId"].asInt == 1 && it["caseId"].asInt == 4 })
        assertTrue(has("productCollects") { it["userId"].asInt == 1 && it["productId"].asInt == 6 })
        assertTrue(!has("follows") { it["userId"].asInt == 1 && it["followId"].asInt == 2 })
    }

    @Test
    fun aDesigners2DWorksOpenAsPhotos() {
        val profile = Robolectric.buildActivity(UserDetailsActivity::class.java, Intent().putExtra("userId", 2)).setup().get()
        // The test waits for the boards layout to become visible before clicking its see-all view.
        waitUntil { profile.findViewById<View>(R.id.UI_BoardLayout)?.visibility == View.VISIBLE }
        profile.findViewById<View>(R.id.UI_BroadsAll).performClick()
        val works = Robolectric.buildActivity(UserDesign2dWorkActivity::class.java, nextStarted()).setup().get()
        val list = works.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { list.rows.size == 4 }
        list.itemAt(0).performClick()
        val toPhoto = nextStarted()
        // A 2D work opens as a photo: the intent targets InspirationActivity and carries 10, the
        // photo id of the first work.
        assertEquals(InspirationActivity::class.java.name, toPhoto.component!!.className)
        assertEquals(10, toPhoto.getIntExtra("photoId", 0))
    }

    @Test
    fun myOwn2DWorksOpenAsPhotos() {
        // As user 2 the tab shows the signed-in user's own 2D works, and the test expects the same
        // count and first photo id as user 2's profile list above.
        loginAs(server, 2)
        val tab = host(Works2DFragment())
        val list = tab.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { list.rows.size == 4 }
        list.itemAt(0).performClick()
        assertEquals(10, nextStarted().getIntExtra("photoId", 0))
    }

    @Test
    fun aDesignerPublishesA2DWorkOnceItIsComplete() {
        loginAs(server, 2)
        val tab = host(Works2DFragment())
        tab.findViewById<View>(R.id.UI_AddAlbum).performClick()
        val add = Robolectric.buildActivity(Add2DWorkActivity::class.java, nextStarted()).setup().get()
        val groups = add.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The three option groups must be loaded first, because the space check below depends on
        // choices inside them.
        waitUntil { groups.rows.size == 3 }
        add.findViewById<View>(R.id.UI_UploadWork).performClick()
        // With nothing filled in, the picture is the first thing checked, so "请选择图片" appears
        // before any other refusal.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())

        add.findViewById<View>(R.id.UI_IvAddWork).performClick()
        // The add-picture click starts a picker for result, and the test answers that request
        // itself with a file URI.
        val asked = shadowOf(add).nextStartedActivityForResult
        // The placeholder PNG bytes are written to the cache dir so that the form has a real file
        // to read at the returned URI.
        val picture = File(add.cacheDir, "work.png").apply { writeBytes(ImapicServer.placeholderPng("work")) }
        shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        add.findViewById<EditText>(R.id.UI_EtTitle).setText("原木风餐厅")
        add.findViewById<EditText>(R.id.UI_EtDescription).setText("餐边柜做到顶")
        add.findViewById<View>(R.id.UI_TvLocation).performClick()
        val toSearch = shadowOf(add).nextStartedActivityForResult
        // Location comes from the house-type search screen: its first community is clicked, and
        // that screen's result code and intent are handed back to the form as the picker's result.
        val search = Robolectric.buildActivity(DecorationHouseTypeSearchActivity::class.java, toSearch.intent).setup().get()
        val communities = search.findViewById<RecyclerView>(R.id.UI_SearchHouse)
        waitUntil { communities.rows.size >= 1 }
        communities.itemAt(0).performClick()
        shadowOf(add).receiveResult(toSearch.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        add.findViewById<View>(R.id.UI_UploadWork).performClick()
        // With picture, title, description and community set, the next refusal is "请选择空间", so the
        // spaces are checked after the community.
        assertEquals("请选择空间", ShadowToast.getTextOfLatestToast())

        // Picks option index 1 in each of the three groups; the stored spaceId, styleId and
        // shapeId must then all be 2.
        for (group in 0 until 3) groups.itemAt(group).findViewById<RecyclerView>(R.id.UI_OpItem).itemAt(1).performClick()
        add.findViewById<View>(R.id.UI_UploadWork).performClick()
        waitUntil { add.isFinishing }
        // The new work is taken to be the last photos row; userId 2 is the logged-in designer and
        // communityId 4 is the first community in the search list.
        val work = synchronized(server.store) { server.store.table("photos").last() }
        assertEquals(listOf("原木风餐厅", "2", "4"), listOf(work["photoName"].asString, work["userId"].asString, work["communityId"].asString))
        assertEquals(listOf(2, 2, 2), listOf(work["spaceId"].asInt, work["styleId"].asInt, work["shapeId"].asInt))
        // The tab's list grows from 4 to 5, which shows that it reloads after the publish.
        waitUntil { tab.findViewById<RecyclerView>(R.id.UI_RecyclerView).rows.size == 5 }
    }

    /**
     * Casts each row to the comment bean and keeps its Content; the cast throws if a list holds
     * any other type, and the same helper serves both comment screens and their reply screens.
     */
    private fun comments(list: RecyclerView) = list.rows.map { (it as InspirationCommentBean.DataBean.ListBean).Content }

    @Test
    fun aCaseIsDiscussedWithLikesAndReplies() {
        // Case 4's two comments load first in their default order, and the sort control then
        // reverses them.
        val screen = Robolectric.buildActivity(CaseCommentActivity::class.java, Intent().putExtra("caseId", 4)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { comments(list) == listOf("榻榻米的尺寸是多少？", "原木色墙面用的是木饰面板") }
        // "王设计 等人 共1条回复>" combines the replier's name with the reply count.
        assertEquals("王设计 等人 共1条回复>", list.itemAt(0).findViewById<TextView>(R.id.UI_ReplyCount).text.toString())
        screen.findViewById<View>(R.id.UI_Sort).performClick()
        waitUntil { comments(list) == listOf("原木色墙面用的是木饰面板", "榻榻米的尺寸是多少？") }
        // After sorting, row 0 is the comment with id 3, and the store check confirms that user 1
        // is now in its fabulous array.
        list.itemAt(0).findViewById<View>(R.id.UI_Praise).performClick()
        waitUntil { list.itemAt(0).findViewById<TextView>(R.id.UI_PraiseNumber).text.toString() == "1" }
        assertTrue(has("caseComments") { it["id"].asInt == 3 && it["fabulous"].asJsonArray.any { u -> u.asInt == 1 } })
        // The comment is sent by the IME done action rather than a button, and the new comment
        // becomes the first row.
        screen.findViewById<EditText>(R.id.UI_EditText).apply { setText("收纳做得真好"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitUntil { comments(list).first() == "收纳做得真好" }

        // Position 2 now holds "榻榻米的尺寸是多少？", which sits after the new comment and the re-sorted
        // one; the parentId check at the end shows its id is 1.
        list.itemAt(2).findViewById<View>(R.id.UI_ReplyLayout).performClick()
        val toReplies = nextStarted()
        assertEquals(CaseCommentReplyActivity::class.java.name, toReplies.component!!.className)
        val replies = Robolectric.buildActivity(CaseCommentReplyActivity::class.java, toReplies).setup().get()
        val answers = replies.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { comments(answers) == listOf("两米乘一米八，下面全是抽屉") }
        replies.findViewById<EditText>(R.id.UI_EditText).apply { setText("抽屉用什么滑轨？"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitUntil { comments(answers).size == 2 }
        // A reply is stored in caseComments itself and linked by parentId, not kept in a separate
        // table.
        assertTrue(has("caseComments") { it["parentId"].asInt == 1 && it["userId"].asInt == 1 })
    }

    @Test
    fun aDesignerIsDiscussedFromTheProfile() {
        // The extra is named caseId even here; the reply posted below is stored in
        // designerComments.
        val screen = Robolectric.buildActivity(DesignCaseCommentActivity::class.java, Intent().putExtra("caseId", 2)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { comments(list) == listOf("沟通很耐心，方案改了三次") }
        assertEquals("王设计 等人 共1条回复>", list.itemAt(0).findViewById<TextView>(R.id.UI_ReplyCount).text.toString())
        list.itemAt(0).findViewById<View>(R.id.UI_Praise).performClick()
        waitUntil { list.itemAt(0).findViewById<TextView>(R.id.UI_PraiseNumber).text.toString() == "1" }
        screen.findViewById<EditText>(R.id.UI_EditText).apply { setText("效果图很真实"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitUntil { comments(list).size == 2 }
        // The row is found by its text because the new comment shifted positions; on this screen
        // UI_Comment, not UI_ReplyLayout, opens the replies.
        list.itemAt(comments(list).indexOf("沟通很耐心，方案改了三次")).findViewById<View>(R.id.UI_Comment).performClick()
        val replies = Robolectric.buildActivity(DesignCaseCommentReplyActivity::class.java, nextStarted()).setup().get()
        val answers = replies.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { comments(answers) == listOf("谢谢认可") }
        replies.findViewById<EditText>(R.id.UI_EditText).apply { setText("还会再找您"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitUntil { comments(answers).size == 2 }
        assertTrue(has("designerComments") { it["parentId"].asInt == 1 && it["content"].asString == "还会再找您" })
    }
}
