/*
 * Tests the address screens against the server logged in as user 1, checking results in the
 * addresses table through mine(), which keeps only that user's rows. User 1 is expected to start
 * with two addresses. The tests set the second as default and delete the first, edit the second
 * and check its tag is kept, add an address through the region picker, and refuse a malformed
 * phone number. The picker test reads private fields by reflection to know when the region data
 * has loaded.
 */
package com.pelbenor.imapic.store

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.ui.my.AddressEditActivity
import com.pelbenor.imapic.ui.my.AddressManagerActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.Intent

/** Delivery addresses: list, set default, delete, add one with a region from the picker. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = serverLoggedInAs(1)
    }

    /**
     * Filters the whole table afresh on each call, so polls see server writes as they land.
     */
    private fun mine() = server.store.table("addresses").filter { it["userId"].asInt == 1 }

    @Test
    fun theListSetsTheDefaultAndDeletes() {
        val screen = Robolectric.buildActivity(AddressManagerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_AddressManagerRecyclerView)
        // Waits for both rows and a bound holder for the second, since
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.UI_selectDefaultLayout).performClick()
        // single requires exactly one default row, and that row must be address 2.
        waitUntil { mine().single { it["isDefault"].asBoolean }["id"].asInt == 2 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.UI_AddressDelete).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        // Deleting the first row leaves only address 2.
        assertEquals(listOf(2), mine().map { it["id"].asInt })
    }

    @Test
    fun anEditedAddressKeepsItsTagAndShowsItsRegionProvinceFirst() {
        val screen = Robolectric.buildActivity(AddressManagerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.UI_AddressManagerRecyclerView)
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.UI_EditDelete).performClick()
        // The editor is built from the intent the row's edit button started.
        val edit = openScreen(AddressEditActivity::class.java, nextStarted()!!)
        // The region is shown province, city, district, separated by spaces.
        assertEquals("湖北省 武汉市 江汉区", edit.findViewById<TextView>(R.id.UI_ProvincesText).text.toString())
        waitUntil { edit.findViewById<RecyclerView>(R.id.UI_addressTagRecyclerView).adapter!!.itemCount == 3 }
        edit.findViewById<EditText>(R.id.UI_AddressDetail).setText("解放大道1001号")
        edit.findViewById<View>(R.id.UI_SubmitAddAddress).performClick()
        waitUntil { edit.isFinishing }
        val row = mine().single { it["id"].asInt == 2 }
        assertEquals("解放大道1001号", row["addressDetail"].asString)
        // tagId is still 2 after a save that changed only the detail.
        assertEquals(2, row["tagId"].asInt)
    }

    /**
     * Editor for the tests that add an address, opened with AddressEditType 1 and no existing
     * address.
     */
    private fun editor() = Robolectric.buildActivity(AddressEditActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddressEditActivity::class.java).putExtra("AddressEditType", 1)).setup().get()

    @Test
    fun aNewAddressIsSavedWithThePickedDistrict() {
        val screen = editor()
        screen.findViewById<EditText>(R.id.UI_ConsigneeAddress).setText("周女士")
        screen.findViewById<EditText>(R.id.UI_MobilePhone).setText("13700000007")
        screen.findViewById<EditText>(R.id.UI_AddressDetail).setText("武昌区中北路1号")
        // The region lists load from the assets on their own thread, the districts from the server; the district id is looked up on another.
        fun field(owner: Any, name: String): Any? = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        // Opens the picker only once its options1 list has entries and provinceBean is set.
        waitUntil { (field(field(screen, "optionsPickerView")!!, "options1") as List<*>).isNotEmpty() && field(screen, "provinceBean") != null }
        screen.findViewById<View>(R.id.UI_ProvincesLayout).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Depth-first search of the dialog's views for the first TextView reading 完成; it returns
        // null when none exists.
        fun submit(v: View): View? = if (v is TextView && v.text == "完成") v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { submit(g.getChildAt(it)) }.firstOrNull() }
        submit(picker.window!!.decorView)!!.performClick()
        // Confirmed without scrolling, the picker's initial selection is expected to be 上海市 上海市
        // 徐汇区; districtId 3101 is set separately and awaited next.
        waitUntil { screen.findViewById<TextView>(R.id.UI_ProvincesText).text.toString() == "上海市 上海市 徐汇区" }
        waitUntil { field(screen, "districtId") == 3101 }
        screen.findViewById<View>(R.id.UI_SubmitAddAddress).performClick()
        waitUntil { screen.isFinishing }
        val row = mine().last()
        assertEquals("周女士", row["consignee"].asString)
        assertEquals(3101, row["districtId"].asInt)
        // The new row, taken as the last one in the table, is stored as default.
        assertTrue(row["isDefault"].asBoolean)
    }

    @Test
    fun aWrongPhoneNumberIsRefused() {
        val screen = editor()
        screen.findViewById<EditText>(R.id.UI_ConsigneeAddress).setText("周女士")
        screen.findViewById<EditText>(R.id.UI_MobilePhone).setText("12345")
        screen.findViewById<View>(R.id.UI_SubmitAddAddress).performClick()
        // 12345 is refused at once with a toast, the screen stays open, and user 1 still has
        // exactly two addresses.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(2, mine().size)
    }
}
