/*
 * Callbacks through which a request reports success, failure and completion.
 */
package com.pelbenor.imapic.network

/**
 * @Description: 网络请求回调
 */
interface INetResult<in T> {
    fun onSuccess(model: T)
    fun onFail(errorCode: Int, msg: String?)

    /**
     * 请求完成
     */
    fun onCompleted()
}
