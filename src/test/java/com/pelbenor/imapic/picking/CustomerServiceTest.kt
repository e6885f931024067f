/*
 * Opens the chat from three screens: a product, a guided case and a green-land scheme. Each tap
 * must start ConversationActivity with BotKitClient's visitor set from signed-in user 1. chatFrom
 * clears the visitor first, so a visitor left over from an earlier screen cannot pass the next
 * check. Started intents are read from the application's shadow and fed to Robolectric to build
 * the next screen.
 */
package com.pelbenor.imapic.picking

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.paradigm.botkit.BotKitClient
import com.pelbenor.imapic.R
import com.pelbenor.imapic.store.serverLoggedInAs
import com.pelbenor.imapic.ui.guidance.GuidanceDetailsActivity
import com.pelbenor.imapic.ui.im.ConversationActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.web.GreenActionPortraitActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Chatting with customer service from a product, a guided case and a green-land scheme. */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {

    /**
     * Takes the most recent intent started anywhere in the app off its queue.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Taps [button] on [screen]; the chat it opens, with the signed-in visitor set. */
    private fun chatFrom(screen: Activity, button: Int): Intent {
        BotKitClient.getInstance().visitor = null
        screen.findViewById<View>(button).performClick()
        val toChat = next()
        assertEquals(ConversationActivity::class.java.name, toChat.component!!.className)
        // The visitor's userId and nickName come from the signed-in user: 1 and 小林.
        assertEquals(listOf("1", "小林"), BotKitClient.getInstance().visitor.let { listOf(it.userId, it.nickName) })
        return toChat
    }

    @Test
    fun customerServiceAnswersFromEachPlaceThatOffersIt() {
        serverLoggedInAs(1)
        val product = Robolectric.buildActivity(ProductDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("productId", 1)).setup().get()
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, chatFrom(product, R.id.UI_ProductContactUs)).setup().get()
        // The chat's title, input, send button and message list are found by android.R ids, not by
        // the app's own ids.
        assertEquals("小林", chat.findViewById<TextView>(android.R.id.title).text.toString())
        chat.findViewById<EditText>(android.R.id.edit).setText("这款沙发有现货吗")
        chat.findViewById<View>(android.R.id.button1).performClick()
        // The sent text is the list's first item right after the click, with no wait.
        assertEquals("这款沙发有现货吗", chat.findViewById<ListView>(android.R.id.list).adapter.getItem(0))

        // The guided case is opened through ARouter's path, not through an intent built here. The
        // intent it starts is then taken with next().
        ARouter.getInstance().build("/guidance/details/activity").withInt("caseid", 1).navigation()
        val case = Robolectric.buildActivity(GuidanceDetailsActivity::class.java, next()).setup().get()
        // Waits for the case's first part title to load before tapping its customer-service
        // button.
        waitUntil { case.findViewById<TextView>(R.id.UI_Part0Title).text.isNotEmpty() }
        chatFrom(case, R.id.UI_LCustomerService)

        // The scheme screen gets caseId 8 directly, and its chat button is tapped without waiting
        // for any load.
        val scheme = Robolectric.buildActivity(GreenActionPortraitActivity::class.java, Intent().putExtra("caseId", 8)).setup().get()
        chatFrom(scheme, R.id.UI_Customer)
    }
}
