package com.pelbenor.imapic.utils

/** The result map of an Alipay payment: status code ("9000" = paid), result text and memo. */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")
}
