// Stand-in for the WeChat Open SDK's BaseReq (not served here): a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    /** Whether the request has every field WeChat needs. */
    public abstract boolean checkArgs();
}
