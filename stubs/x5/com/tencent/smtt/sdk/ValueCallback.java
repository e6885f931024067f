// Stand-in for the X5 web engine's ValueCallback (com.tencent.smtt, replaced here).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
