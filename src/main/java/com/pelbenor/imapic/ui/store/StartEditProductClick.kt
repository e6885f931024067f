/*
 * Click listener that opens SearchEditProductActivity from any view it is set on.
 */
package com.pelbenor.imapic.ui.store

import android.view.View

import com.blankj.utilcode.util.ActivityUtils

object StartEditProductClick : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityUtils.startActivity(SearchEditProductActivity::class.java)
    }
}
