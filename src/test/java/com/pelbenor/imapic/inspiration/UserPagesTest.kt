/*
 * Checks user 2's profile pages and user 1's follow lists; each test starts a new server and logs
 * in as user 1. Screens are built with Robolectric from intents carrying userId and pageType.
 * waitUntil then polls until their asynchronous loads fill the views or the adapter data. rows
 * reads a list's data through its BaseQuickAdapter. Each follow, collect and unfollow tap is
 * checked against its table in server.store, read under the store's lock.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.my.follow.MyFollowActivity
import com.pelbenor.imapic.ui.my.follow.MyFollowBoardFragment
import com.pelbenor.imapic.ui.my.follow.MyFollowCategoryFragment
import com.pelbenor.imapic.ui.my.follow.MyFollowUserFragment
import com.pelbenor.imapic.ui.user.UserDetailsActivity
import com.pelbenor.imapic.ui.user.UserDetailsCaseFragment
import com.pelbenor.imapic.ui.user.UserDetailsCollectFragment
import com.pelbenor.imapic.ui.user.UserFollowActivity
import com.pelbenor.imapic.ui.user.UserInfoAllListActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Another user's profile with its tabs and full lists, who they follow, and my follows (MyFollowActivity). */
@RunWith(RobolectricTestRunner::class)
class UserPagesTest {
    private lateinit var server: ImapicServer
    /**
     * True when the follows table has a row with userId a and followId b. follows(1, 2), for
     * example, asks whether user 1 follows user 2.
     */
    private fun follows(a: Int, b: Int) = synchronized(server.store) { server.store.table("follows").any { it["userId"].asInt == a && it["followId"].asInt == b } }
    /**
     * The cast to BaseQuickAdapter throws if a list uses another kind of adapter. Every list
     * passed in here uses one.
     */
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    @Test
    fun aDesignersProfileShowsItsTabsAndCanBeUnfollowed() {
        val screen = Robolectric.buildActivity(UserDetailsActivity::class.java, Intent().putExtra("userId", 2)).setup().get()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.UI_UserName) == "王设计" }
        // The follow button reads 已关注 because user 1 already follows user 2 at the start; the
        // unfollow at the end of this test depends on that.
        assertEquals(listOf("粉丝 2", "关注 1", "已关注"), listOf(text(R.id.UI_Followers), text(R.id.UI_Following), text(R.id.UI_FollowingBtn)))
        assertEquals("设计 8", text(R.id.UI_Case))                                        // their cases
        waitUntil { text(R.id.UI_AffectiveStr) == "情感状态: 恋爱中" }                       // 资料: affective 2

        // single() throws if the tab's fragment is missing or attached more than once.
        fun <F : Fragment> tab(type: Class<F>) = screen.supportFragmentManager.fragments.filterIsInstance(type).single()
        val collect = tab(UserDetailsCollectFragment::class.java).view!!
        waitUntil { collect.findViewById<TextView>(R.id.UI_WorkName).text == "陆家嘴花园 三居 新中式" }   // the design they collected
        assertEquals(View.VISIBLE, collect.findViewById<View>(R.id.UI_BoardLayout).visibility)
        assertEquals(View.VISIBLE, collect.findViewById<View>(R.id.UI_ProductLayout).visibility)
        // The case list loads separately from the header count of 8, so the test waits until the
        // list itself holds all 8 designs.
        waitUntil { tab(UserDetailsCaseFragment::class.java).dataList.size == 8 }           // their own designs
        val design = tab(UserDetailsCaseFragment::class.java).view!!.findViewById<RecyclerView>(R.id.UI_RecyclerView).itemAt(0)   // 光谷新城: 0 collects, 3 comments
        assertEquals(listOf("0", "3"), listOf(design.findViewById<TextView>(R.id.UI_CollectionCount).text.toString(), design.findViewById<TextView>(R.id.UI_Commentcount).text.toString()))
        // The tap goes through the collect tab's view. The test then waits for that design's shown
        // count to reach 2 and for a caseCollects row for user 1 and case 3.
        collect.findViewById<View>(R.id.UI_CollectionIcon).performClick()              // I collect that design too
        waitUntil { collect.findViewById<TextView>(R.id.UI_CollectionCount).text == "2" }
        assertEquals(true, synchronized(server.store) { server.store.table("caseCollects").any { it["userId"].asInt == 1 && it["caseId"].asInt == 3 } })

        screen.findViewById<View>(R.id.UI_FollowingBtn).performClick()
        // The button text changing to + 关注 shows that the unfollow has answered. After it,
        // follows(1, 2) must be false.
        waitUntil { text(R.id.UI_FollowingBtn) == "+ 关注" }
        assertFalse(follows(1, 2))
    }

    @Test
    fun theirBoardsDesignsProductsAndFollowsListInFull() {
        // Each triple is a pageType, the title it shows and the name of its first row. pageType 2
        // has no name, so for it the single product's id, 5, is checked instead.
        for ((type, title, first) in listOf(Triple(0, "TA的画板", "工业风作品"), Triple(1, "TA的收藏设计", "陆家嘴花园 三居 新中式"), Triple(2, "TA的商品", null))) {
            val all = Robolectric.buildActivity(UserInfoAllListActivity::class.java, Intent().putExtra("userId", 2).putExtra("pageType", type)).setup().get()
            val list = all.findViewById<RecyclerView>(R.id.UI_RecyclerView)
            assertEquals(title, all.findViewById<TextView>(R.id.UI_Title).text)
            waitUntil { rows(list).isNotEmpty() }
            when (type) {
                // Each pageType's rows are cast to the bean that page lists: board rows for 0 and
                // case rows for 1.
                0 -> assertEquals(listOf(first, "日式小家"), rows(list).map { (it as com.pelbenor.imapic.bean.BoardsSaveBean.ResultBean).boardName })
                1 -> assertEquals(first, (rows(list).single() as com.pelbenor.imapic.bean.UserWorkBean).CaseName)
                else -> assertEquals(5, all.productDataList.single().id)
            }
        }

        // userId is passed as the String "2" here, not as an Int as on the other screens. pageType
        // 0 lists the people user 2 follows.
        val screen = Robolectric.buildActivity(UserFollowActivity::class.java, Intent().putExtra("userId", "2").putExtra("pageType", 0)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        waitUntil { rows(list).size == 1 }
        assertEquals("TA关注的人", screen.findViewById<TextView>(R.id.UI_Title).text)
        // User 1 does not follow that person yet, so the row offers 加关注. Tapping it must turn the
        // row to 已关注 and make follows(1, 3) true.
        assertEquals("加关注", list.itemAt(0).findViewById<TextView>(R.id.UI_FollowState).text)
        list.itemAt(0).findViewById<View>(R.id.UI_Follow).performClick()
        waitUntil { list.itemAt(0).findViewById<TextView>(R.id.UI_FollowState).text == "已关注" }
        assertEquals(true, follows(1, 3))
    }

    @Test
    fun myFollowsListUsersThemesAndBoardsAndABoardIsUnfollowed() {
        val screen = Robolectric.buildActivity(MyFollowActivity::class.java, Intent().putExtra("isFollowing", true)).setup().get()
        // All three tabs use the same list id, UI_MyFollowUserList, so the fragment type decides
        // which tab's list is read.
        fun list(type: Class<out Fragment>) = screen.supportFragmentManager.fragments.single { type.isInstance(it) }.view!!.findViewById<RecyclerView>(R.id.UI_MyFollowUserList)
        // The three tabs load independently, so the test waits until all of them have their one
        // row before reading any of them.
        waitUntil { rows(list(MyFollowUserFragment::class.java)).size == 1 && rows(list(MyFollowCategoryFragment::class.java)).size == 1 && rows(list(MyFollowBoardFragment::class.java)).size == 1 }
        assertEquals("王设计", list(MyFollowUserFragment::class.java).itemAt(0).findViewById<TextView>(R.id.UI_UserName).text)
        assertEquals("已关注", list(MyFollowUserFragment::class.java).itemAt(0).findViewById<TextView>(R.id.UI_FollowState).text)
        val boards = list(MyFollowBoardFragment::class.java)
        assertEquals("工业风作品", boards.itemAt(0).findViewById<TextView>(R.id.UI_BoardName).text)
        // Unfollowing a board keeps its row in the list. The row switches to showing UI_UnFollow,
        // and the boardFollows row for user 1 and board 3 disappears.
        boards.itemAt(0).findViewById<View>(R.id.UI_Follow).performClick()         // 已关注: unfollow
        waitUntil { boards.itemAt(0).findViewById<View>(R.id.UI_UnFollow).visibility == View.VISIBLE }
        assertFalse(synchronized(server.store) { server.store.table("boardFollows").any { it["userId"].asInt == 1 && it["boardId"].asInt == 3 } })

        val themes = list(MyFollowCategoryFragment::class.java)
        // 取消关注 shows the theme is followed. The tap turns the text to 关注 and must leave user 1
        // with no categoryFollows rows at all.
        assertEquals("取消关注", themes.itemAt(0).findViewById<TextView>(R.id.UI_FollowTxt).text)   // 客厅
        themes.itemAt(0).findViewById<View>(R.id.UI_FollowBtn).performClick()
        waitUntil { themes.itemAt(0).findViewById<TextView>(R.id.UI_FollowTxt).text == "关注" }
        assertFalse(synchronized(server.store) { server.store.table("categoryFollows").any { it["userId"].asInt == 1 } })
    }
}
