// Part of the stand-in for the WeChat Open SDK (not served here): the IWXAPI that WXAPIFactory makes. It plays
// WeChat's part: a valid pay request from a registered app ends at once, user-cancelled (errCode -2) unless
// StandInPayment says paid (0), and the answer goes back the way WeChat sends it, by starting the app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent call hands it to the app's IWXAPIEventHandler.
// Without that Activity in the manifest the request can't be answered and sendReq returns false.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {
    private static final String COMMAND = "stand_in_wx_command";
    private static final String ERR_CODE = "stand_in_wx_err_code";
    private static final String PREPAY_ID = "stand_in_wx_prepay_id";

    private final Context context;
    private String registeredAppId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.registeredAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq) || registeredAppId == null || !req.checkArgs()
                || !registeredAppId.equals(((PayReq) req).appId)) {
            return false;
        }
        Intent answer = new Intent().setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi.WXPayEntryActivity"));
        if (context.getPackageManager().resolveActivity(answer, 0) == null) {
            return false;
        }
        answer.putExtra(COMMAND, req.getType());
        answer.putExtra(ERR_CODE, StandInPayment.isPaid() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        answer.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.prepayId = intent.getStringExtra(PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}
