package com.pelbenor.imapic.base

import android.support.v4.app.Fragment
import io.reactivex.disposables.CompositeDisposable

/** Base of the app's fragments: subscriptions that end when the fragment is destroyed. */
open class BaseFragment : Fragment() {

    val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
