package com.pelbenor.imapic.tools

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus. An event goes to every consumer registered for its class (or a supertype),
 * on the posting thread. Consumers registered after a post do not receive it.
 */
class RxBus private constructor() {

    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    /** Dispose the result (the screens add it to their compositeDisposable) to stop receiving. */
    fun <T> register(eventType: Class<T>, consumer: Consumer<T>): Disposable =
        bus.ofType(eventType).subscribe(consumer)

    companion object {
        private val instance by lazy { RxBus() }

        @JvmStatic
        fun get(): RxBus = instance
    }
}
