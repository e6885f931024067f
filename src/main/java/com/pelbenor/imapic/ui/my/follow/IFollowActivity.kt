/*
 * Contract a follow screen uses to show and hide its loading indicator.
 */
package com.pelbenor.imapic.ui.my.follow

interface IFollowActivity {
    fun showLoading()
    fun cancelLoading()
}
