/*
 * Drives the photo screen and the region-search screen under Robolectric, against the server from
 * startServerForApp, with user 1 logged in before each test. One test goes from the photo to
 * InspirationRegionActivity, narrows the results by a tag, likes the photo and opens its 3D scene.
 * The other opens a product dot's dialog and collects, then uncollects, the product. Every step
 * waits with waitUntil because the screens fill in asynchronously. Results are checked on the
 * screens and in server.store rows, which are read while holding the store's lock.
 */
package com.pelbenor.imapic.inspiration

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.inspiration.InspirationActivity
import com.pelbenor.imapic.ui.inspiration.InspirationRegionActivity
import com.pelbenor.imapic.ui.popup.InspirationAboutProductDialog
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Searching by the regions of a photo, and the product dialog of a photo's product dots. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PhotoRegionTest {
    private lateinit var server: ImapicServer

    /**
     * Runs before each test, so each test gets a new server and a login for user 1, and likes or
     * collects made by one test are not seen by the other.
     */
    @Before fun logIn() { server = startServerForApp(); loginAs(server, 1) }

    private fun openPhoto(): InspirationActivity {
        val screen = Robolectric.buildActivity(InspirationActivity::class.java, Intent().putExtra("photoId", 1)).setup().get()
        // Waiting for the photo name means the detail load for photoId 1 has answered before any
        // test clicks on the screen.
        waitUntil { screen.findViewById<TextView>(R.id.UI_InspirationPhotoName).text == "北欧原木客厅" }
        return screen
    }

    @Test
    fun aPhotosRegionsFindRelatedPhotosAndItCanBeLikedAndOpenedIn3D() {
        val photo = openPhoto()
        photo.findViewById<View>(R.id.UI_InspirationTvSearch).performClick()
        // nextStartedActivity takes the recorded intent off the queue. The same intent then builds
        // the region screen, so that screen gets exactly the extras the photo screen put in.
        val next = shadowOf(photo).nextStartedActivity
        assertEquals(InspirationRegionActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(InspirationRegionActivity::class.java, next).setup().get()
        // Whole lists are compared, so the order 11, 7, 5 that the screen keeps matters as well as
        // the ids.
        waitUntil { screen.dataInspirationList.map { it.id } == listOf(11, 7, 5) }   // photos sharing 北欧 or 简约
        assertEquals(listOf("北欧", "简约"), screen.dataTagList.map { it.tagName })
        assertEquals(2, screen.objectsList.size)                                   // a dot per product

        // Tapping the tag at index 1 narrows the results to photos carrying that tag, which drops
        // photo 7.
        screen.findViewById<RecyclerView>(R.id.UI_TagRecyclerView).itemAt(1).performClick()   // 简约 only
        waitUntil { screen.dataInspirationList.map { it.id } == listOf(11, 5) }

        screen.findViewById<View>(R.id.UI_InspirationBoard).performClick()
        // isLike becomes 1 only after the like request answers. The store check then needs a
        // photoLikes row for user 1 and photo 1.
        waitUntil { screen.inspirationRegionBean!!.isLike == 1 }
        assertTrue(synchronized(server.store) { server.store.table("photoLikes").any { it["userId"].asInt == 1 && it["photoId"].asInt == 1 } })

        screen.findViewById<View>(R.id.UI_UserDesign).performClick()
        // The scene may be started after asynchronous work, so the test polls with peek. Peek
        // leaves the intent in place for the nextStartedActivity call that follows.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val scene = shadowOf(screen).nextStartedActivity
        assertEquals(PortraitGuideWebViewActivity::class.java.name, scene.component!!.className)
        assertEquals(server.baseUrl + "pana?caseId=1", scene.getStringExtra("url"))
    }

    @Test
    fun aProductDotShowsTheProductWhichCanBeCollectedAndUncollected() {
        val screen = openPhoto()
        val layout = screen.findViewById<ViewGroup>(R.id.UI_InspirationImageLayout)
        // Dots are the image layout's children that contain a UI_DotImage view. The photo has two
        // products, so there are two dots.
        val dots = (0 until layout.childCount).map { layout.getChildAt(it) }.filter { it.findViewById<View>(R.id.UI_DotImage) != null }
        assertEquals(2, dots.size)
        dots[0].performClick()
        // The dialog fragment is shown asynchronously. Its views can only be looked up once its
        // dialog is showing.
        waitUntil { screen.supportFragmentManager.fragments.any { it is InspirationAboutProductDialog && it.dialog?.isShowing == true } }
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<InspirationAboutProductDialog>().single().dialog!!
        assertEquals(listOf("三人位布艺沙发", "分类:沙发", "品牌:木言"), listOf(R.id.UI_InspirationProductName, R.id.UI_InspirationProductCategoryName,
            R.id.UI_InspirationProductNameBrandName).map { dialog.findViewById<TextView>(it).text.toString() })
        // Checks for a productCollects row for user 1 and product 1, read under the store's lock
        // like every other store read in these tests.
        fun collected() = synchronized(server.store) { server.store.table("productCollects").any { it["userId"].asInt == 1 && it["productId"].asInt == 1 } }

        dialog.findViewById<View>(R.id.UI_InspirationProductCollect).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "收藏成功" }
        assertTrue(collected())
        // A second tap on the same control uncollects the product, so the toast changes and the
        // row must be gone.
        dialog.findViewById<View>(R.id.UI_InspirationProductCollect).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "取消收藏" }
        assertTrue(!collected())
    }
}
