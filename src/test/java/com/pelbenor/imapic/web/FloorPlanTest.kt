package com.pelbenor.imapic.web

import android.content.Intent
import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.HOUSE_FREE_HTML
import com.pelbenor.imapic.loginAs
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.boxdesign.MappingChooseActivity
import com.pelbenor.imapic.ui.web.JavaScriptInterface
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Drawing a floor plan in the free-style web editor, whose page opens my renderings and finishes the design. */
@RunWith(RobolectricTestRunner::class)
class FloorPlanTest {
    private val screens = Screens()

    @Before fun logIn() { loginAs(startServerForApp(), 1) }
    @After fun close() = screens.closeAll()

    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aFreeDrawnPlanIsFinishedFromTheEditorPage() {
        val choose = screens.start(MappingChooseActivity::class.java)
        choose.findViewById<View>(R.id.UI_Default).performClick()
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast())
        choose.findViewById<View>(R.id.UI_Draw).performClick()
        val editor = nextStarted()
        assertEquals(LandscapeWebActivity::class.java.name, editor.component!!.className)
        assertEquals(HOUSE_FREE_HTML, editor.getStringExtra("url"))

        val web = screens.start(LandscapeWebActivity::class.java, editor)
        val page = bridgeOf(web, "AndroidMethod") as JavaScriptInterface
        page.skipBoxCase()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LandscapeBoxCaseActivity::class.java.name, nextStarted().component!!.className)
        page.designCompleted("21")
        waitUntil { web.isFinishing }
    }
}
