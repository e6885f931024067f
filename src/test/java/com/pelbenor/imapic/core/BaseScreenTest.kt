/*
 * Builds a bare BaseActivity and checks, in order, that the progress dialog shows and hides, that
 * the network-error view calls the retry listener once on a click and then hides, and that a
 * subscription added to compositeDisposable stops receiving events once the activity is destroyed.
 */
package com.pelbenor.imapic.core

import android.view.View
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.tools.RxBus
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** What every screen gets from BaseActivity: progress, the network-error retry, and subscriptions that end with it. */
@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {

    @Test
    fun aScreenShowsProgressOffersRetryAndStopsListeningWhenItGoes() {
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val screen = controller.get()

        screen.showProgress()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        screen.hideProgress()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        var retries = 0
        // The listener is set before the error view is shown and clicked, so that one click is
        // counted.
        screen.setNetworkRefreshListener { retries++ }
        screen.showNetworkErr(true)
        val error = screen.findViewById<View>(R.id.UI_CommonNetworkErr)!!
        assertEquals(View.VISIBLE, error.visibility)
        error.performClick()
        screen.showNetworkErr(false)
        assertEquals(1, retries)
        assertEquals(View.GONE, error.visibility)

        var logins = 0
        screen.compositeDisposable.add(RxBus.get().register(LoginSucceedEvent::class.java, Consumer { logins++ }))
        RxBus.get().post(LoginSucceedEvent())
        // Taking the lifecycle through destroy ends compositeDisposable, so the second post must
        // leave the count at 1.
        controller.pause().stop().destroy()
        RxBus.get().post(LoginSucceedEvent())
        assertEquals(1, logins)
    }
}
