// Stand-in for the X5 web engine's JsResult (com.tencent.smtt, replaced here): the answer to a page's alert.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
