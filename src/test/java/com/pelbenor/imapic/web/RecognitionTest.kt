/*
 * Follows the flow from a face photo to design cases as user 1: the face screen sends a written
 * PNG, a style list opens a recommended photo, that photo opens a 3D scene, and the scene's bridge
 * call lists the cases holding an item. Each hop is followed by reading the intent the app started
 * and launching that activity with Screens. Steps that reach the server are awaited before
 * asserting.
 */
package com.pelbenor.imapic.web

import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.recognition.FaceRecognitionActivity
import com.pelbenor.imapic.ui.recognition.RecognitionLandscapeActivity
import com.pelbenor.imapic.ui.recognition.RecognitionRecommendedActivity
import com.pelbenor.imapic.ui.recognition.RecognitionStyleActivity
import com.pelbenor.imapic.ui.recognition.RecognitionWorkActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Design ideas from a face photo: the face, a style, its scene, the cases holding the scene's items. */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    private lateinit var server: ImapicServer
    private val screens = Screens()

    @org.junit.After fun close() = screens.closeAll()

    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    /**
     * The result is nullable because nothing may have been started yet; each read consumes one
     * intent.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    /**
     * Polls until an intent appears and keeps it, since the read that finds it also removes it.
     */
    private fun waitStarted(): Intent { var i: Intent? = null; waitUntil { nextStarted()?.also { i = it } != null }; return i!! }
    /**
     * Invokes the adapter's item listener directly, as a tap on that row would.
     */
    private fun click(rv: RecyclerView, position: Int) { val a = rv.adapter as BaseQuickAdapter<*, *>; a.onItemClickListener.onItemClick(a, rv, position) }
    /**
     * Creates the file in the app's cache directory, lets write fill it, and returns its path.
     */
    private fun file(name: String, write: (File) -> Unit) = File(RuntimeEnvironment.getApplication().cacheDir, name).also(write).path

    @Test
    fun aFacePhotoLeadsToStylesScenesAndCases() {
        val face = screens.start(FaceRecognitionActivity::class.java)
        face.findViewById<View>(R.id.UI_Ok).performClick()         // no photo picked yet
        // With no photo set, OK only shows a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "未识别到照片，请重新上传" }

        // An 8×8 PNG is written and set as faceUrl before OK is pressed again.
        face.faceUrl = file("face.png") { f -> f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        face.findViewById<View>(R.id.UI_Ok).performClick()
        val styleIntent = waitStarted()
        assertEquals(RecognitionStyleActivity::class.java.name, styleIntent.component!!.className)

        val styles = screens.start(RecognitionStyleActivity::class.java, styleIntent)
        val list = styles.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The style list holds three entries once loaded.
        waitUntil { list.adapter!!.itemCount == 3 }
        click(list, 1)
        val recommended = nextStarted()!!
        // Position 1 opens the recommended photo with photoId 2.
        assertEquals(2, recommended.getIntExtra("photoId", 0))

        val photo = screens.start(RecognitionRecommendedActivity::class.java, recommended)
        photo.findViewById<View>(R.id.UI_StartDiy).performClick()
        val sceneIntent = waitStarted()
        assertEquals(RecognitionLandscapeActivity::class.java.name, sceneIntent.component!!.className)
        // Starting DIY opens the landscape scene at case 12's panorama URL, with a colour
        // parameter.
        assertEquals(server.baseUrl + "pana?caseId=12&color=%238A8F96", sceneIntent.getStringExtra("url"))

        val scene = screens.start(RecognitionLandscapeActivity::class.java, sceneIntent)
        (bridgeOf(scene, "android") as RecognitionLandscapeActivity.AndroidBridge).getPhoto("""["sofa-01"]""")
        // getPhoto receives a JSON array of item codes and opens the work list.
        val workIntent = nextStarted()!!
        val work = screens.start(RecognitionWorkActivity::class.java, workIntent)
        val cases = work.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Two cases are listed for that item.
        waitUntil { cases.adapter!!.itemCount == 2 }
        click(cases, 0)
        val open = nextStarted()!!
        assertEquals(PortraitGuideWebViewActivity::class.java.name, open.component!!.className)
        // The first case opens in the portrait guide web screen at its panorama URL, case 11.
        assertEquals(server.baseUrl + "pana?caseId=11", open.getStringExtra("url"))
    }
}
