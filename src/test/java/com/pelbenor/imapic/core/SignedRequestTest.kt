/*
 * Checks that the server answers a user-info request only while an access token is stored. It
 * tries three states in turn: no token, a token issued for user 1, and the token removed again.
 * afreshBuilder is called after each change and before the next request.
 */
package com.pelbenor.imapic.core

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.ACCESS_TOKEN
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.server.startServerForApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Requests carry the stored access token as a Bearer header once RetrofitManager is rebuilt after a login. */
@RunWith(RobolectricTestRunner::class)
class SignedRequestTest {

    /**
     * Returns the success flag of one blocking getUserInfo call for id "1".
     */
    private fun userInfoAnswered(): Boolean =
        RetrofitManager.getInstance().apiService().getUserInfo("1").blockingFirst().success

    @Test
    fun theServerKnowsTheCallerOnlyWhileATokenIsStored() {
        val server = startServerForApp()
        RetrofitManager.instance.afreshBuilder()
        val anonymous = userInfoAnswered()

        // The token is issued by the server's own store, so the server recognises it.
        SPUtils.getInstance().put(ACCESS_TOKEN, server.store.issueToken(1))
        RetrofitManager.getInstance().afreshBuilder()
        val signedIn = userInfoAnswered()

        SPUtils.getInstance().remove(ACCESS_TOKEN)
        RetrofitManager.getInstance().afreshBuilder()
        assertEquals(listOf(false, true, false), listOf(anonymous, signedIn, userInfoAnswered()))
    }
}
