package com.pelbenor.imapic.inspiration

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.ui.inspiration.InspirationByImageActivity
import com.pelbenor.imapic.ui.main.FindPhotoFragment
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older photo tab (FindPhotoFragment, which nothing adds): its chips come from the wish-list tags and the first
 * is chosen; choosing a chip sends no photo request (refreshPhotoDataByTag only resets the page), so the grid
 * stays empty; the camera icon leads to the search by picture once logged in.
 */
@RunWith(RobolectricTestRunner::class)
class FindPhotoFragmentTest {
    @Test
    fun chipsComeFromTheWishListAndTheCameraNeedsALogin() {
        val server = startServerForApp()
        SPUtils.getInstance().remove("ACCESS_TOKEN")
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val tab = FindPhotoFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        waitUntil { tab.tagDataList.size == 6 }
        assertEquals(listOf("北欧", "现代", "日式", "工业", "简约", "中式"), tab.tagDataList.map { it.tagName })
        assertEquals(1, tab.tagId)
        tab.view!!.findViewById<RecyclerView>(R.id.UI_TagRecyclerView).itemAt(2).performClick()
        assertEquals(3, tab.tagId)
        assertEquals(0, tab.photoList.size)

        tab.view!!.findViewById<View>(R.id.UI_SearchImage).performClick()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        loginAs(server, 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tab.view!!.findViewById<View>(R.id.UI_SearchImage).performClick()
        assertEquals(InspirationByImageActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
