/*
 * Handles the incentive ("激励金") response for the guidance details screen. For a 200 code it
 * appends one text row per list entry to the given container. Each row has a money icon on its
 * left and the amount highlighted in red. For any other code it shows the server message in a
 * toast. Either way the activity's progress indicator is hidden when the request completes.
 */
package com.pelbenor.imapic.ui.guidance

import android.graphics.Color
import android.text.Html
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.SoftGuidanceBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.tools.dp2px

/**
 * 获取激励金的HttpObserver
 */
class SoftGuidanceObserver(
    private val activity: GuidanceDetailsActivity,
    private val uiSoftContent: LinearLayout)
    : HttpObserver<SoftGuidanceBean>() {
    /**
     * Called when the request finishes, so the progress indicator shown by the caller is cleared.
     */
    override fun onCompleted() {
        activity.hideProgress()
    }

    override fun onSuccess(model: SoftGuidanceBean) {
        if (model.code == 200) {
            // Views are built and added on the main thread.
            activity.runOnUiThread {
                val textImageDrawableMargin = 5
                val textTextMarginStart = 15
                // A null data or list adds no rows, and each call appends rows without clearing
                // earlier ones.
                model.data?.list?.forEachIndexed { _, listBean ->
                    val tv = TextView(activity)
                    val drawable = tv.resources.getDrawable(R.drawable.icon_guidance_money)
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv.setCompoundDrawables(drawable, null, null, null)
                    tv.compoundDrawablePadding = dp2px(
                        6, activity)
                    // With COMPLEX_UNIT_PX the value comes back unchanged, so the text size is set
                    // to 15 in the setter's default sp unit.
                    tv.textSize = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_PX, 15f, tv.resources.displayMetrics)
                    tv.setTextColor(Color.parseColor("#333333"))
                    // Wraps every occurrence of the amount's text in a red font tag. For example,
                    // gift "送10元" with amount 10 becomes "送<font color='#FF6E63'>10</font>元".
                    val gift = listBean.gift.replace(listBean.amount.toString(), "<font color='#FF6E63'>" + listBean.amount + "</font>")
                    tv.text = Html.fromHtml(gift)
                    val textLLP = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Sets a 15dp start margin and 5dp above and below each row.
                    textLLP.setMargins(
                        dp2px(textTextMarginStart, tv.context),
                        dp2px(textImageDrawableMargin, tv.context),
                        dp2px(0, tv.context),
                        dp2px(textImageDrawableMargin, tv.context))
                    tv.layoutParams = textLLP
                    uiSoftContent.addView(tv)
                }
            }
        } else {
            // Any code other than 200 shows the server message and adds no rows.
            ToastUtils.showShort(model.message)
        }
    }
}
