package com.pelbenor.imapic.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.ImapicServer
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend and logs [userId] in as the app does. */
fun serverLoggedInAs(userId: Int): ImapicServer = startServerForApp().also { loginAs(it, userId) }

/** A product's details screen, once its product has loaded. */
fun productDetails(productId: Int): ProductDetailsActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("productId", productId)
    val screen = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
    waitUntil { screen.findViewById<TextView>(R.id.UI_ProductName).text.isNotEmpty() }
    return screen
}

/** The spec tag of an open spec popup with [text] (the tapped tag row). */
fun tag(root: View, text: String): View? {
    if (root is TextView && root.id == R.id.UI_SearchTagName && root.text.toString() == text) return root.parent as View
    if (root is ViewGroup) for (i in 0 until root.childCount) tag(root.getChildAt(i), text)?.let { return it }
    return null
}

/** The screen the app started last (null when none). */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The screen of [type] that [intent] opens, set up. */
fun <T : Activity> openScreen(type: Class<T>, intent: Intent): T {
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}
