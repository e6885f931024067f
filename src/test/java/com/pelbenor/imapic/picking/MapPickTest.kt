/*
 * Follows the map from a community marker to its house types and on to the cases of one house
 * type, and checks that the house-type list loads its next page. The location is given in matching
 * form to StandInLocation, to the application's fields, through granted permissions and in the map
 * intent's extras. Each screen is built from the intent its predecessor started, read from that
 * activity's shadow, and each list is polled because it fills asynchronously.
 */
package com.pelbenor.imapic.picking

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.baidu.location.StandInLocation
import com.baidu.mapapi.map.MapView
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseTypeListAdapter
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.layOutAll
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.map.HouseTypeListActivity
import com.pelbenor.imapic.ui.map.MapCommunityActivity
import com.pelbenor.imapic.ui.pick.LocationPickActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Finding cases for my home on the map: a community near me, its house types, the cases of one house type. */
@RunWith(RobolectricTestRunner::class)
class MapPickTest {

    /**
     * An unattached RecyclerView creates no item views until measured and laid out. The exact
     * 1000×2000 box lets the first rows bind, and row must be one of those bound children, not
     * just any adapter position.
     */
    private fun RecyclerView.tap(row: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        getChildAt(row).performClick()
    }

    @Test
    fun aCommunityOnTheMapLeadsToTheCasesOfAHouseType() {
        startServerForApp()
        // The same coordinates, 31.2195 and 121.4752, are set here, on the application and in the
        // intent, so 翠湖天地 is the community expected near them.
        StandInLocation.set("上海", 31.2195, 121.4752)
        (ImapicApplication.application as ImapicApplication).apply { locationCity = "上海"; latitude = 31.2195; longitude = 121.4752 }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val map = Robolectric.buildActivity(MapCommunityActivity::class.java,
            Intent().putExtra("latitude", 31.2195).putExtra("longitude", 121.4752)).setup().get()
        val mapView = map.findViewById<MapView>(R.id.UI_MapView)
        waitUntil { mapView.childCount > 0 }
        // The first child of the MapView is clicked as the community marker once any child exists.
        mapView.getChildAt(0).performClick()
        val toTypes = shadowOf(map).nextStartedActivityForResult
        // The house-type list is started for a result with request code 120 and carries the
        // community name as its name extra.
        assertEquals(120, toTypes.requestCode)
        assertEquals("翠湖天地", toTypes.intent.getStringExtra("name"))

        val types = Robolectric.buildActivity(HouseTypeListActivity::class.java, toTypes.intent).setup().get()
        val typeList = types.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // 翠湖天地 is expected to start with two house types.
        waitUntil { (typeList.adapter as HouseTypeListAdapter).data.size == 2 }
        typeList.tap(0)
        val toCases = shadowOf(types).nextStartedActivity
        assertEquals(LocationPickActivity::class.java.name, toCases.component!!.className)

        val cases = Robolectric.buildActivity(LocationPickActivity::class.java, toCases).setup().get()
        val caseList = cases.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Only case 1 belongs to the first house type.
        waitUntil { (caseList.adapter as TowerProductAdapter).data.map { it.Id } == listOf(1) }
    }

    @Test
    fun aFullPageOfHouseTypesLoadsTheNextPageAtTheEnd() {
        val server = startServerForApp()
        synchronized(server.store) {
            // Adds house types 101 to 120, twenty rows, to community 1; with its two existing
            // types that makes 22, matching the count extra.
            for (id in 101..120) server.store.insert("houseTypes", ImapicServer.obj("id" to id, "communityId" to 1, "name" to "户型$id", "rooms" to 2, "image" to "img/housetype-1.png"))
        }
        val types = Robolectric.buildActivity(HouseTypeListActivity::class.java,
            Intent().putExtra("name", "翠湖天地").putExtra("count", "22").putExtra("id", "1")).setup().get()
        val typeList = types.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        val adapter = typeList.adapter as HouseTypeListAdapter
        // The first page holds 20 rows, a full page.
        waitUntil { adapter.data.size == 20 }
        // layOutAll runs on every poll so the end of the list comes into view and the next page is
        // requested; the wait ends at 22 or more rows.
        waitUntil { typeList.layOutAll(); adapter.data.size >= 22 }
        // Both the distinct id count and the row count must be 22, which fails if the second page
        // repeated rows or was appended twice.
        assertEquals(22, adapter.data.map { it.Id }.distinct().size)
        assertEquals(22, adapter.data.size)
    }
}
