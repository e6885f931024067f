/*
 * Toggles the case's collection state on click. IsCollection picks the collect or cancel request,
 * and a success reply updates the bean, the bottom icon and the count together. Progress is shown
 * before the request and hidden in onCompleted, which HttpObserver calls after success and after
 * failure.
 */
package com.pelbenor.imapic.ui.guidance

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * 底部收藏按钮：收藏或取消收藏该案例（类型 2），成功后更新图标和收藏数
 */
class BottomCollectClickListener(
    private val activity: GuidanceDetailsActivity,
    private val data: GuidanceDetailsBean.DataBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only 0 counts as not collected, so any other value sends the cancel request.
        val collect = data.IsCollection == 0
        val request = if (collect) RetrofitManager.instance.apiService().collectcase(data.caseId, 2)
        else RetrofitManager.instance.apiService().calcelcollectcase(data.caseId, 2)
        activity.showProgress()
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSuccess(model: ResponseBody) {
                    val json = JSONObject(model.string())
                    // A reply with an HTTP success status can still report failure in its body. In
                    // that case only the server msg is shown and nothing changes.
                    if (!json.optBoolean("success")) {
                        ToastUtils.showShort(json.optString("msg"))
                        return
                    }
                    data.IsCollection = if (collect) 1 else 0
                    // The count moves by one locally instead of being read again: 5 becomes 6 on
                    // collect and 4 on cancel.
                    data.CollectionCount += if (collect) 1 else -1
                    activity.findViewById<ImageView>(R.id.UI_BottomCollect)
                        .setImageResource(if (collect) R.drawable.product_collect else R.drawable.product_collect_title)
                    activity.findViewById<TextView>(R.id.UI_BottomCollectCount).text = data.CollectionCount.toString()
                }

                override fun onCompleted() {
                    activity.hideProgress()
                }
            })
    }
}
