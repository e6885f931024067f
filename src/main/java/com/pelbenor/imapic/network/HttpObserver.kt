package com.pelbenor.imapic.network

import com.blankj.utilcode.util.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * The Observer every request subscribes with. A response goes to onSuccess; a failure goes to
 * onFail (an HTTP error with its status code and error body, any other error with code -1 and
 * its message). onCompleted follows either way, so it is the place to hide progress.
 */
abstract class HttpObserver<T> : Observer<T>, INetResult<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        if (e is HttpException) {
            onFail(e.code(), e.response()?.errorBody()?.string())
        } else {
            onFail(-1, e.message)
        }
        onCompleted()
    }

    override fun onComplete() {
        onCompleted()
    }

    override fun onFail(errorCode: Int, msg: String?) {
        LogUtils.e("request failed: $errorCode $msg")
    }
}
