package com.pelbenor.imapic.base

import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.disposables.CompositeDisposable

/** Base of the app's fragments: subscriptions that end when the fragment is destroyed. */
open class BaseFragment : Fragment() {

    val compositeDisposable = CompositeDisposable()

    /** The fragment's view; throws when there is none yet (or any more). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
