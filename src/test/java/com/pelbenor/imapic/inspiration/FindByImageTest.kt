/*
 * Tests search by picture on both InspirationByImageActivity and FindImageByImageActivity: a
 * picture is picked through a simulated album result, uploaded to the local server acting as OSS,
 * and the matching photos are listed. setUp logs in and runs SplashActivity until the
 * application's ossClient exists, because the uploads go through it. pick answers the album
 * request with a file URI. bedroom writes a picture made to match photo 7, and twentyMore copies
 * photo 1 so that a later search has two pages. Each test checks the first page, filters by a tag
 * chip, then searches again and scrolls to load the rest.
 */
package com.pelbenor.imapic.inspiration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.layOutAll
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.inspiration.FindImageByImageActivity
import com.pelbenor.imapic.ui.inspiration.InspirationByImageActivity
import com.pelbenor.imapic.ui.main.SplashActivity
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
import java.io.File

/** Finding photos by a picture: picked from the album, uploaded to OSS (this server), the photos that look like it listed. */
@RunWith(RobolectricTestRunner::class)
class FindByImageTest {
    private lateinit var server: ImapicServer

    @Before fun setUp() {
        server = startServerForApp(); loginAs(server, 1)
        val app = RuntimeEnvironment.getApplication() as ImapicApplication
        Robolectric.buildActivity(SplashActivity::class.java).setup()           // fetches the OSS credentials
        // Every upload needs app.ossClient, so the tests start only once the splash screen has set
        // it.
        waitUntil { app.ossClient != null }
    }

    /** Picks [file] in the album the screen opens. */
    private fun pick(screen: Activity, file: File) {
        screen.findViewById<View>(R.id.UI_Album).performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult
        // The album must be asked for with ACTION_GET_CONTENT and request code 188. The result
        // below is answered on that same request.
        assertEquals(Intent.ACTION_GET_CONTENT to 188, ask.intent.action to ask.requestCode)
        // RESULT_OK with a file URI is what a real album pick would return.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A picture that looks exactly like photo 7. */
    private fun bedroom() = File(RuntimeEnvironment.getApplication().cacheDir, "bedroom.png").apply { writeBytes(ImapicServer.placeholderPng("img/photo-7.png")) }

    /** Twenty more photos like photo 1, so the findings fill a second page (32 in all). */
    private fun twentyMore() = synchronized(server.store) {
        val one = server.store.find("photos", "id", 1)!!
        // Each copy keeps all of photo 1's fields except id, which runs 101 to 120. deepCopy
        // leaves the stored row of photo 1 untouched.
        for (id in 101..120) server.store.insert("photos", one.deepCopy().apply { addProperty("id", id) })
    }

    /** Scrolling to the end of the findings brings their next page, not the recommended photos. */
    private fun pagesToTheEnd(list: RecyclerView, ids: () -> List<Int>) {
        // layOutAll runs on every check so the RecyclerView binds its last rows and the
        // end-of-list load can fire: 20 on the first page plus the remaining 12 makes 32.
        waitUntil { list.layOutAll(); ids().size == 32 }
        // A set of the same size shows that the second page repeated no id.
        assertEquals(32, ids().toSet().size)
    }

    @Test
    fun aPictureIsUploadedAndThePhotosLikeItFilterByTag() {
        val screen = Robolectric.buildActivity(InspirationByImageActivity::class.java).setup().get()
        // A missing file must end in the error layout, and no object may be stored.
        pick(screen, File(screen.cacheDir, "gone.png"))                         // a file that is not there
        waitUntil { screen.findViewById<View>(R.id.UI_Page1).visibility == View.VISIBLE && screen.findViewById<View>(R.id.UI_NetErrorLayout).visibility == View.VISIBLE }
        assertTrue(server.objects.isEmpty())

        pick(screen, bedroom())
        waitUntil { screen.photoList.size == 12 }
        // Mapping the keys to their folders and comparing with a one-element list proves exactly
        // one object was stored, under imapic/.
        assertEquals(listOf("imapic/"), server.objects.keys.map { it.substringBefore('/') + "/" })
        // The matching photo 7 is expected to rank first.
        assertEquals(7, screen.photoList[0].id)
        assertEquals(listOf("北欧", "卧室"), screen.tagDataList.take(2).map { it.tagName })
        screen.findViewById<RecyclerView>(R.id.UI_TagRecyclerView).itemAt(1).performClick()   // 卧室
        // Filtering by the second chip narrows the findings to 12, 7 and 3, in that order.
        waitUntil { screen.photoList.map { it.id } == listOf(12, 7, 3) }

        twentyMore()
        pick(screen, bedroom())
        // With 32 matches, a new search shows a first page of 20.
        waitUntil { screen.photoList.size == 20 }
        pagesToTheEnd(screen.findViewById(R.id.UI_PhotoRecyclerView)) { screen.photoList.map { it.id } }
    }

    @Test
    fun theOlderScreenFiltersItsFindingsByTagAndBack() {
        val screen = Robolectric.buildActivity(FindImageByImageActivity::class.java).setup().get()
        pick(screen, bedroom())
        waitUntil { screen.photoList.size == 12 }
        assertEquals(7, screen.photoList[0].id)
        val chips = screen.findViewById<RecyclerView>(R.id.UI_TagRecyclerView)
        chips.itemAt(0).performClick()                                          // 北欧
        waitUntil { screen.photoList.map { it.id } == listOf(7, 1) }
        // Tapping the chosen chip again drops the filter. The list then shows the 10 recommended
        // photos, led by photo 12, instead of the findings.
        chips.itemAt(0).performClick()                                          // again: the recommended photos
        waitUntil { screen.photoList.size == 10 }
        assertEquals(12, screen.photoList[0].id)

        twentyMore()
        pick(screen, bedroom())
        // Same paging check as on the newer screen.
        waitUntil { screen.photoList.size == 20 }
        pagesToTheEnd(screen.findViewById(R.id.UI_PhotoRecyclerView)) { screen.photoList.map { it.id } }
    }
}
