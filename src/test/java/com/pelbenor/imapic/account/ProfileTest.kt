/*
 * Edits the logged-in user's profile on MyInfoActivity and UserTagActivity, then checks the
 * server's store. Each test logs in as a seeded user, waits for the screen's data to load and acts
 * through the views. It then reads the user's row for name, hobby, sex, affective, birthday and
 * tags, or the headimgs table for avatars. A save must finish the screen and post one
 * UserInfoUpdateEvent. An empty name must be stopped before any request.
 */
package com.pelbenor.imapic.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.config.UserInfoUpdateEvent
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.my.MyInfoActivity
import com.pelbenor.imapic.ui.my.UserTagActivity
import com.pelbenor.imapic.waitUntil
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Editing my profile (MyInfoActivity), its avatars and my tags (UserTagActivity). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: ImapicServer

    @Before
    fun setUp() {
        server = startServerForApp()
    }

    private fun user(id: Int) = server.store.find("users", "id", id)!!
    /**
     * Collects one user's avatar rows out of the whole headimgs table.
     */
    private fun headImgs(userId: Int) = server.store.table("headimgs").filter { it["userId"].asInt == userId }

    @Test
    fun myProfileLoadsAndSaves() {
        loginAs(server, 1)
        var updates = 0
        val listening = RxBus.get().register(UserInfoUpdateEvent::class.java, Consumer { updates++ })
        val screen = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.UI_MyInfoNickName)
        // The name loaded from the server marks the load as done, so birthday and sex are checked
        // only after it.
        waitUntil { name.text.toString() == "小林" }
        assertEquals("1995-5-1", screen.findViewById<TextView>(R.id.UI_MyInfoBirthday).text.toString())
        assertTrue(screen.findViewById<View>(R.id.UI_MyInfoMan).isSelected)

        name.setText("林小林")
        screen.findViewById<EditText>(R.id.UI_MyInfoHobby).setText("旅行,摄影")
        // The woman button and the third affective option show up below as sex 2 and affective 3.
        screen.findViewById<View>(R.id.UI_MyInfoWoMan).performClick()
        screen.findViewById<View>(R.id.UI_AffectiveStr3).performClick()
        screen.findViewById<View>(R.id.UI_MyInfoSave).performClick()
        waitUntil { screen.isFinishing }
        listening.dispose()

        val row = user(1)
        assertEquals("林小林", row["nickName"].asString)
        assertEquals("旅行,摄影", row["hobby"].asString)
        assertEquals(2, row["sex"].asInt)
        assertEquals(3, row["affective"].asInt)
        // The screen shows the birthday as 1995-5-1, while the saved row holds the zero-padded
        // 1995-05-01.
        assertEquals("1995-05-01", row["birthday"].asString)
        assertEquals(1, updates)
    }

    @Test
    fun aProfileWithoutANameIsNotSent() {
        loginAs(server, 1)
        val screen = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.UI_MyInfoNickName)
        // Waits for the loaded name first; clearing the field earlier would race the load.
        waitUntil { name.text.isNotEmpty() }
        name.setText("")
        screen.findViewById<View>(R.id.UI_MyInfoSave).performClick()
        // The toast is read at once, because the empty-name check comes before any request.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // The row still holds the loaded name, so nothing was sent.
        assertEquals("小林", user(1)["nickName"].asString)
    }

    @Test
    fun anAvatarIsAddedFromTheGalleryAndDeletedByALongPress() {
        loginAs(server, 2)
        val screen = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        val avatars = screen.findViewById<RecyclerView>(R.id.UI_UserAvatarRecyclerView)
        // User 2 starts with two avatars. The edit button adds one more item, and that item, at
        // index 2, opens the picker.
        waitUntil { avatars.adapter!!.itemCount == 2 }
        screen.findViewById<View>(R.id.UI_EditAvatar).performClick()
        assertEquals(3, avatars.adapter!!.itemCount)

        avatars.itemAt(2).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult
        // The pick must be started for a result with request code 188.
        assertEquals(188, asked.requestCode)
        // The picked file is a PNG written to the cache directory from
        // ImapicServer.placeholderPng.
        val picture = File(screen.cacheDir, "picked.png").apply { writeBytes(ImapicServer.placeholderPng("picked")) }
        // Feeds the file Uri back as the pick's result, and the screen then uploads it.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The list grows to four: three avatars plus the added item.
        waitUntil { avatars.adapter!!.itemCount == 4 }
        // The newest row has the highest id, and its faceImage key must hold the uploaded bytes in
        // server.objects.
        val added = headImgs(2).maxByOrNull { it["id"].asInt }!!
        assertEquals(3, headImgs(2).size)
        assertTrue(server.objects[added["faceImage"].asString]!!.isNotEmpty())

        // A long press on the first avatar deletes its row; the check below expects the row with
        // id 1 to be gone.
        avatars.itemAt(0).performLongClick()
        waitUntil { headImgs(2).size == 2 }
        assertFalse(headImgs(2).any { it["id"].asInt == 1 })
    }

    @Test
    fun aTagIsChosenAndSaved() {
        loginAs(server, 1)
        val screen = Robolectric.buildActivity(UserTagActivity::class.java).setup().get()
        val groups = screen.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Waits for the four tag groups; the third group holds the interest tags.
        waitUntil { groups.adapter!!.itemCount == 4 }
        val interests = groups.itemAt(2).findViewById<RecyclerView>(R.id.UI_InnerRecyclerView)
        assertEquals("兴趣", groups.itemAt(2).findViewById<TextView>(R.id.UI_Title).text.toString())
        // Choosing the first interest tag and saving stores the tags on the user row as one
        // comma-joined string.
        interests.itemAt(0).performClick()
        screen.findViewById<View>(R.id.UI_Save).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("北欧,简约,收纳", user(1)["tags"].asString)
    }
}
