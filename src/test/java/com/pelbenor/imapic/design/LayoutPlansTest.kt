/*
 * Tests the path from a community's house types to the 3D layout plans made on them, and user 1's
 * own draft and released plans. The first test filters house types by room tag, switches layouts
 * in the detail banner, sorts and style-filters the plan list, then collects, likes and opens one
 * plan in 3D. The second releases a draft straight from the list, then edits and publishes another
 * through its edit, next and publish steps. Plan ids are read out of list rows by casting them to
 * the beans each list uses, and the results are confirmed in the plans and caseCollects tables
 * under the store's lock.
 */
package com.pelbenor.imapic.design

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.HouseTypeListBean
import com.pelbenor.imapic.bean.MyCaseBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.design.HouseLayoutDetailActivity
import com.pelbenor.imapic.ui.design.HouseProjectListActivity
import com.pelbenor.imapic.ui.design.HouseTypeActivity
import com.pelbenor.imapic.ui.design.LayoutPlanActivity
import com.pelbenor.imapic.ui.design.LocationMapActivity
import com.pelbenor.imapic.ui.my.MyCaseActivity
import com.pelbenor.imapic.ui.my.MyLayoutPlanActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A community's house types and the 3D layout plans made on them; my own plans, edited and released. */
@RunWith(RobolectricTestRunner::class)
class LayoutPlansTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
        loginAs(server, 1)
    }

    /**
     * Used for both the project list and the plan's "more" list, so both must hold
     * CaseListInfosBean rows or the cast throws.
     */
    private fun plans(list: RecyclerView) = list.rows.map { (it as HouseTypeDetailBean.ResultBean.CaseListInfosBean).caseId }
    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun aHouseTypesPlansAreFilteredCollectedAndLiked() {
        val types = Robolectric.buildActivity(HouseTypeActivity::class.java, Intent().putExtra("communityId", 1).putExtra("title", "翠湖天地")
            .putExtra("latitude", 31.2195).putExtra("longitude", 121.4752)).setup().get()
        val rooms = types.findViewById<RecyclerView>(R.id.UI_HouseTypeTagRecyclerView)
        val list = types.findViewById<RecyclerView>(R.id.UI_HouseTypeRecyclerView)
        fun shown() = list.rows.map { (it as HouseTypeListBean.ResultBean.HouseTypeBean).id }
        // Community 1 starts with house types 1 and 2 and three room tags.
        waitUntil { shown() == listOf(1, 2) && rooms.rows.size == 3 }
        // Tag 2 narrows the list to house type 2, and tag 0 brings both back, so tag 0 applies no
        // room filter.
        rooms.itemAt(2).performClick()
        waitUntil { shown() == listOf(2) }
        rooms.itemAt(0).performClick()
        waitUntil { shown() == listOf(1, 2) }
        types.findViewById<View>(R.id.UI_Location).performClick()
        val toMap = nextStarted()
        assertEquals(LocationMapActivity::class.java.name, toMap.component!!.className)
        // The map screen only has to build with the intent it was given.
        Robolectric.buildActivity(LocationMapActivity::class.java, toMap).setup()

        list.itemAt(0).performClick()
        val detail = Robolectric.buildActivity(HouseLayoutDetailActivity::class.java, nextStarted()).setup().get()
        assertEquals("两室两厅", text(detail, R.id.UI_HouseLayoutName))
        val pager = detail.findViewById<ViewPager>(R.id.UI_CaseLayout)
        waitUntil { pager.adapter?.count == 2 }
        // The banner's first child is the layouts pager: moving it to page 1 leaves one case and
        // shows "2" as the page index, and moving it back restores two cases.
        val layouts = detail.findViewById<ViewGroup>(R.id.UI_HouseLayoutBanner).getChildAt(0) as ViewPager
        layouts.currentItem = 1
        waitUntil { pager.adapter?.count == 1 && text(detail, R.id.UI_PageIndex) == "2" }
        layouts.currentItem = 0
        waitUntil { pager.adapter?.count == 2 }
        detail.findViewById<View>(R.id.UI_AllCase).performClick()

        val projects = Robolectric.buildActivity(HouseProjectListActivity::class.java, nextStarted()).setup().get()
        val found = projects.findViewById<RecyclerView>(R.id.UI_HouseProjectRecyclerView)
        // The default order is 102 then 101, and UI_Hot reverses it.
        waitUntil { plans(found) == listOf(102, 101) }
        projects.findViewById<View>(R.id.UI_Hot).performClick()
        waitUntil { plans(found) == listOf(101, 102) }
        projects.findViewById<View>(R.id.UI_Style).performClick()
        // The style choices appear in a popup window, which is reached through the application's
        // latest popup rather than through the activity's views.
        val styles = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.UI_HouseStyleRecyclerView)
        // Style item 1 leaves only plan 102.
        styles.itemAt(1).performClick()
        waitUntil { plans(found) == listOf(102) }
        found.itemAt(0).performClick()

        val plan = Robolectric.buildActivity(LayoutPlanActivity::class.java, nextStarted()).setup().get()
        assertEquals("翠湖天地两居 现代灰", text(plan, R.id.UI_PlanName))
        // The "more" list shows the other plans 101 and 103, leaving out plan 102, which is the
        // one open.
        waitUntil { plans(plan.findViewById(R.id.UI_MoreRecyclerView)) == listOf(101, 103) }
        plan.findViewById<View>(R.id.UI_CollectionLayout).performClick()
        waitUntil { text(plan, R.id.UI_CollectionText) == "1" }
        plan.findViewById<View>(R.id.UI_FabulousLayout).performClick()
        waitUntil { text(plan, R.id.UI_FabulousText) == "1" }
        // Both checks run under one lock, so they see the store at a single moment.
        synchronized(server.store) {
            assertTrue(server.store.table("caseCollects").any { it["userId"].asInt == 1 && it["caseId"].asInt == 102 })
            // fabulous holds user ids, and its first entry must be the liker, user 1.
            assertEquals(1, server.store.find("plans", "id", 102)!!["fabulous"].asJsonArray[0].asInt)
        }
        plan.findViewById<View>(R.id.UI_Plan3D).performClick()
        val to3D = nextStarted()
        assertEquals(LandscapeWebActivity::class.java.name, to3D.component!!.className)
        // The 3D view is a landscape web page whose url ends with the open plan's id.
        assertTrue(to3D.getStringExtra("url")!!.endsWith("caseId=102"))
    }

    @Test
    fun myDraftPlansAreEditedAndReleased() {
        val mine = Robolectric.buildActivity(MyCaseActivity::class.java).setup().get()
        val released = mine.findViewById<RecyclerView>(R.id.UI_ReleaseRecyclerView)
        val drafts = mine.findViewById<RecyclerView>(R.id.UI_UnReleaseRecyclerView)
        fun ids(list: RecyclerView) = list.rows.map { (it as MyCaseBean.DataBean).CaseId }
        // Released holds 103 and drafts hold 106 then 104 before anything changes.
        waitUntil { ids(released) == listOf(103) && ids(drafts) == listOf(106, 104) }
        // Switches to the drafts tab before its first row's upload button is clicked.
        mine.findViewById<View>(R.id.UI_UnReleaseLayout).performClick()
        drafts.itemAt(0).findViewById<View>(R.id.UI_Upload).performClick()
        // Releasing 106 moves it to the head of the released list and leaves only 104 in drafts.
        waitUntil { ids(released) == listOf(106, 103) && ids(drafts) == listOf(104) }

        drafts.itemAt(0).performClick()
        val toPlan = nextStarted()
        assertEquals(MyLayoutPlanActivity::class.java.name, toPlan.component!!.className)
        val plan = Robolectric.buildActivity(MyLayoutPlanActivity::class.java, toPlan).setup().get()
        plan.findViewById<View>(R.id.UI_EditPlan).performClick()
        val name = plan.findViewById<EditText>(R.id.UI_PlanName)
        // A name of one space is refused with the same toast as an empty name.
        name.setText(" ")
        plan.findViewById<View>(R.id.UI_Next).performClick()
        assertEquals("方案名称和描述不能为空", ShadowToast.getTextOfLatestToast())
        name.setText("我家的两居 暖光版")
        // The first next with a valid name turns the button into "发布", and the second click
        // publishes the plan and closes the screen.
        plan.findViewById<View>(R.id.UI_Next).performClick()
        waitUntil { text(plan, R.id.UI_Next) == "发布" }
        plan.findViewById<View>(R.id.UI_Next).performClick()
        waitUntil { plan.isFinishing }
        synchronized(server.store) {
            val row = server.store.find("plans", "id", 104)!!
            assertEquals("我家的两居 暖光版", row["name"].asString)
            // The new name is saved, and released is stored as 1.
            assertEquals(1, row["released"].asInt)
        }
    }
}
