package com.pelbenor.imapic.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog showing a layout; [setDialogLocation] places it, [setViewListener] reports taps on the
 * given views of the layout.
 */
class CommonBaseDialog(context: Context, layoutId: Int) : Dialog(context) {

    interface OnCloseListener {
        fun onClick(dialog: Dialog, viewId: Int)
    }

    private val contentView: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView)
    }

    /**
     * Puts the dialog at [gravity] on the screen, full width less the margins (pixels).
     */
    fun setDialogLocation(gravity: Int, left: Int, top: Int, right: Int, bottom: Int): CommonBaseDialog {
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(left, top, right, bottom)
            setGravity(gravity)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    fun setViewListener(listener: OnCloseListener, vararg viewIds: Int): CommonBaseDialog {
        viewIds.forEach { id ->
            contentView.findViewById<View>(id)?.setOnClickListener { listener.onClick(this, id) }
        }
        return this
    }

    companion object {
        /** Creates the dialog for [layoutId] and shows it. */
        fun showDialog(activity: Activity, layoutId: Int): CommonBaseDialog {
            val dialog = CommonBaseDialog(activity, layoutId)
            dialog.show()
            return dialog
        }
    }
}
