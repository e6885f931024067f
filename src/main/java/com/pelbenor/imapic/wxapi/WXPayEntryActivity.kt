package com.pelbenor.imapic.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelbenor.imapic.config.WxPayrespEvent
import com.pelbenor.imapic.tools.RxBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this screen (by its fixed name, <package>.wxapi.WXPayEntryActivity) with the outcome of a pay
 * request; the outcome goes on to OrderPayActivity as a WxPayrespEvent carrying WeChat's errCode.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.get().post(WxPayrespEvent(resp.errCode))
        }
        finish()
    }
}
