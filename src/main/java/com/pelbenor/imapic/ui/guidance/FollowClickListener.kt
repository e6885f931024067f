/*
 * Follows or unfollows the case's designer on click, with IsFollow deciding which request is sent.
 * Any successful response sets IsFollow and switches the button text and background, and its body
 * is never read. Progress hides in onCompleted after success or failure.
 */
package com.pelbenor.imapic.ui.guidance

import android.view.View
import android.widget.TextView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * 关注按钮：关注或取消关注案例的设计师，成功后切换按钮的文字和背景
 */
class FollowClickListener(
    private val textView: TextView,
    private val activity: GuidanceDetailsActivity,
    private val data: GuidanceDetailsBean.DataBean
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Anything other than 1, including 0, counts as not followed, so the click sends the
        // follow request.
        val follow = data.IsFollow != 1
        val request = if (follow) RetrofitManager.instance.apiService().addUserFollowing(data.DesingerId.toString())
        else RetrofitManager.instance.apiService().cancelUserFollowing(data.DesingerId.toString())
        activity.showProgress()
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSuccess(model: ResponseBody) {
                    data.IsFollow = if (follow) 1 else 0
                    // Text and background are set together so the button matches the new IsFollow
                    // value.
                    textView.text = if (follow) "已关注" else "+ 关注"
                    textView.setBackgroundResource(if (follow) R.drawable.rect_yellow_14 else R.drawable.rect_yellow_dark_14)
                }

                override fun onCompleted() {
                    activity.hideProgress()
                }
            })
    }
}
