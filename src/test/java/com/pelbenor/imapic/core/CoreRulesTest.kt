/*
 * Checks three rules that work without a screen. RxBus hands a posted event only to consumers
 * registered for that exact type, and stops once their subscription is disposed. checkLogin
 * follows whether ACCESS_TOKEN is present in SPUtils. HttpObserver turns a stream's value or error
 * into onSuccess or onFail, followed by onCompleted. The Recorder subclass logs each callback as a
 * string, so the order of the calls can be compared as a list.
 */
package com.pelbenor.imapic.core

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.ACCESS_TOKEN
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.config.LogoutSucceedEvent
import com.pelbenor.imapic.config.MainFragmentSwitchEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.checkLogin
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The rules the screens rest on: event delivery, the login gate and how request results arrive. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun busDeliversEachEventToTheConsumersOfItsTypeUntilDisposed() {
        val tabs = ArrayList<Int>()
        var logins = 0
        val tabSubscription = RxBus.get().register(MainFragmentSwitchEvent::class.java, Consumer { tabs.add(it.index) })
        val loginSubscription = RxBus.get().register(LoginSucceedEvent::class.java, Consumer { logins++ })

        // Index 2 reaches the tab consumer; the logout event matches neither registered type, so
        // neither consumer receives it.
        RxBus.get().post(MainFragmentSwitchEvent(2))
        RxBus.get().post(LogoutSucceedEvent())
        tabSubscription.dispose()
        // Posted after disposal, so 3 must not appear in tabs.
        RxBus.get().post(MainFragmentSwitchEvent(3))
        loginSubscription.dispose()

        assertEquals(listOf(2), tabs)
        assertEquals(0, logins)
    }

    @Test
    fun loggedInOnlyWhileAnAccessTokenIsStored() {
        // Expects no token to be stored when the test starts.
        assertFalse(checkLogin())
        SPUtils.getInstance().put(ACCESS_TOKEN, "token-1")
        assertTrue(checkLogin())
        SPUtils.getInstance().remove(ACCESS_TOKEN)
        assertFalse(checkLogin())
    }

    private class Recorder : HttpObserver<String>() {
        val calls = ArrayList<String>()
        override fun onSuccess(model: String) { calls.add("success $model") }
        override fun onFail(errorCode: Int, msg: String?) { calls.add("fail $errorCode $msg") }
        override fun onCompleted() { calls.add("completed") }
    }

    @Test
    fun aResultGoesToOnSuccessAFailureToOnFailAndBothComplete() {
        val ok = Recorder()
        Observable.just("model").subscribe(ok)
        assertEquals(listOf("success model", "completed"), ok.calls)

        val refused = Recorder()
        val body = ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"expired\"}")
        // An HTTP error maps to its status code, with the raw error body as the message, so a 401
        // with this JSON body gives "fail 401" followed by the body.
        Observable.error<String>(HttpException(retrofit2.Response.error<String>(401, body))).subscribe(refused)
        assertEquals(listOf("fail 401 {\"error\":\"expired\"}", "completed"), refused.calls)

        val offline = Recorder()
        // A plain IOException maps to code -1, with the exception's message "no route".
        Observable.error<String>(java.io.IOException("no route")).subscribe(offline)
        assertEquals(listOf("fail -1 no route", "completed"), offline.calls)
    }
}
