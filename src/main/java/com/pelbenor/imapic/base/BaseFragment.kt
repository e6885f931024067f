package com.pelbenor.imapic.base

import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.disposables.CompositeDisposable

/** Base of the app's fragments: subscriptions that end when the fragment is destroyed. */
open class BaseFragment : Fragment() {

    val compositeDisposable = CompositeDisposable()

    /** The fragment's view; only valid between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
