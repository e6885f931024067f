/*
 * Bridges page script in a WebView to the app: each method marked for script access packs its
 * arguments into a HashMap and hands it, with its own name as a string, to the one registered
 * callback. The host dispatches on that name, so renaming a method or a map key changes what the
 * host receives. Without a callback, every call is silently dropped. Android runs these methods on
 * a WebView background thread, not the main thread, so the callback must move any view work to the
 * main thread itself.
 */
package com.pelbenor.imapic.ui.web;

import android.webkit.JavascriptInterface;

import com.pelbenor.imapic.bean.HtmlShareBean;
import com.google.gson.Gson;

import java.util.HashMap;

public class JavaScriptInterface {

    /**
     * functionName is always the name of the bridge method that fired; the map is never null, but
     * it is empty for methods that forward no arguments.
     */
    public interface JavaScriptInterfaceCallBack {
        void onCallBack(String functionName, HashMap<String, Object> map);
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null turns the bridge
     * off.
     */
    private JavaScriptInterfaceCallBack mJavaScriptInterfaceCallBack;

    public void setmJavaScriptInterfaceCallBack(JavaScriptInterfaceCallBack javaScriptInterfaceCallBack) {
        mJavaScriptInterfaceCallBack = javaScriptInterfaceCallBack;
    }

    /**
     * 案例页面返回触发
     */
    @JavascriptInterface
    public void back() {
        if (mJavaScriptInterfaceCallBack != null) {
            mJavaScriptInterfaceCallBack.onCallBack("back", new HashMap<>());
        }
    }

    /**
     * 案例页面分享触发
     *
     * @param javascript
     */
    @JavascriptInterface
    public void shareCase(String javascript) {//调用anroid里面的带参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The argument is JSON text that Gson maps onto the bean; malformed text makes Gson
            // throw before the callback runs.
            HtmlShareBean bean = new Gson().fromJson(javascript, HtmlShareBean.class);
            // Each bean field is copied under a key of the same name, so handlers read the map
            // rather than the bean.
            map.put("type", bean.type);
            map.put("imgUrl", bean.imgUrl);
            map.put("title", bean.title);
            map.put("url", bean.url);
            map.put("box", bean.box);
            map.put("pelbenor", bean.pelbenor);
            map.put("desc", bean.desc);
            mJavaScriptInterfaceCallBack.onCallBack("shareCase", map);
        }
    }

    /**
     * 跳转商品
     *
     * @param productId
     */
    @JavascriptInterface
    public void productDetails(String productId) {//调用anroid里面的带参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("productId", productId);
            mJavaScriptInterfaceCallBack.onCallBack("productDetails", map);
        }
    }

    /**
     * 商品AR触发，参数不传给回调
     *
     * @param url
     * @param id
     * @param productName
     */
    @JavascriptInterface
    public void productAr(String url, String id, String productName) {//调用anroid里面的带参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            mJavaScriptInterfaceCallBack.onCallBack("productAr", map);
        }
    }

    /**
     * 保存页面当前滚动位置
     *
     * @param page
     */
    @JavascriptInterface
    public void saveMyCase(String page) {//调用anroid里面的带参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The page sends the position as text; parseInt turns "120" into the Integer 120,
            // while empty or non-numeric text throws NumberFormatException and nothing is
            // forwarded.
            map.put("page", Integer.parseInt(page));
            mJavaScriptInterfaceCallBack.onCallBack("saveMyCase", map);
        }
    }

    /**
     * 商品方案收藏触发
     */
    @JavascriptInterface
    public void productCollect(String id, int type) {//调用anroid里面的带参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", id);
            // type arrives as a script number and is stored boxed as an Integer, while id stays a
            // string.
            map.put("type", type);
            mJavaScriptInterfaceCallBack.onCallBack("productCollect", map);
        }
    }



    /**
     * 盒子/故事&方案页面跳转我的积存触发
     */
    @JavascriptInterface
    public void skipBoxCase() {//无参方法
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            mJavaScriptInterfaceCallBack.onCallBack("skipBoxCase", map);
        }
    }

    /**
     * 保存出效果图前所寻房屋id
     * @param caseId
     */
    @JavascriptInterface
    public void designCompleted(String caseId) {
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            // Stored under id, the same key productCollect uses, so handlers must branch on the
            // function name first.
            map.put("id", caseId);
            mJavaScriptInterfaceCallBack.onCallBack("designCompleted", map);
        }
    }

    /**
     * The room drawn (space, shape, size) goes on to the style step, which the host handles as "skipStyleSelect".
     */
    @JavascriptInterface
    public void skipStyleSelect(String spaceId, String shapeId, String spaceSize) {
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            // Unlike the other methods, these keys start with capitals, and all three values stay
            // strings as the page sent them.
            map.put("SpaceId", spaceId);
            map.put("ShapeId", shapeId);
            map.put("SpaceSize", spaceSize);
            mJavaScriptInterfaceCallBack.onCallBack("skipStyleSelect", map);
        }
    }

    /**
     * 竖屏方法
     */
    @JavascriptInterface
    public void screenOrientationPortrait(){
        if (mJavaScriptInterfaceCallBack != null) {
            mJavaScriptInterfaceCallBack.onCallBack("screenOrientationPortrait", new HashMap<>());
        }
    }

    /**
     * 调用移动端拍照方法
     */
    @JavascriptInterface
    public void startARScanHouseActivity(){
        if (mJavaScriptInterfaceCallBack != null) {
            mJavaScriptInterfaceCallBack.onCallBack("startARScanHouseActivity", new HashMap<>());
        }
    }

    /**
     * 保存base64格式图片
     * @param base64Image
     */
    @JavascriptInterface
    public void saveImage(String base64Image){
        if (mJavaScriptInterfaceCallBack != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The image text is passed on undecoded; decoding is left to the callback.
            map.put("base64Image",base64Image);
            mJavaScriptInterfaceCallBack.onCallBack("saveImage", map);
        }
    }
}
