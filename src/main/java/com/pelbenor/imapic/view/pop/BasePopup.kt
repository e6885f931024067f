package com.pelbenor.imapic.view.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Base of the app's popups: the caller sets the layout and size, [createPopup] inflates the layout
 * into a PopupWindow and lets the subclass fill it in [initViews], then the popup is shown with
 * [showAsDropDown].
 */
abstract class BasePopup(val context: Context) {

    private var layoutId = 0
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var focusAndOutsideEnable = false
    private var popupWindow: PopupWindow? = null

    /** Called first by [createPopup], before the layout is inflated. */
    protected abstract fun initAttributes()

    /** Fills the inflated layout. */
    protected abstract fun initViews(view: View)

    fun setContentView(layoutId: Int): BasePopup {
        this.layoutId = layoutId
        return this
    }

    fun setWidth(width: Int): BasePopup {
        this.width = width
        return this
    }

    fun setHeight(height: Int): BasePopup {
        this.height = height
        return this
    }

    /** Makes the popup take focus (the back key) and close on a touch outside it. */
    fun setFocusAndOutsideEnable(enable: Boolean): BasePopup {
        focusAndOutsideEnable = enable
        return this
    }

    fun createPopup(): BasePopup {
        initAttributes()
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        popupWindow = PopupWindow(view, width, height, focusAndOutsideEnable).apply {
            isOutsideTouchable = focusAndOutsideEnable
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        initViews(view)
        return this
    }

    fun showAsDropDown(anchor: View) {
        popupWindow?.showAsDropDown(anchor)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
