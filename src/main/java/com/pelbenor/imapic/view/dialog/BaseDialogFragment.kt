package com.pelbenor.imapic.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.pelbenor.imapic.view.dialog.interfaces.IPositiveButtonDialogListener

/**
 * A dialog fragment whose subclass puts its view into a [Builder] in [build]. It is opened through
 * a [DialogBuilder], which hands its fields over as fragment arguments; the dialog sits at the
 * bottom of the screen, full width, with the builder's margins around the view.
 */
abstract class BaseDialogFragment : DialogFragment() {

    class Builder(val context: Context) {
        var view: View? = null
            private set

        fun setView(view: View): Builder {
            this.view = view
            return this
        }
    }

    abstract fun build(initialBuilder: Builder): Builder

    /**
     * The target fragment, else the host activity, when it implements the listener.
     */
    protected val positiveListeners: IPositiveButtonDialogListener?
        get() = targetFragment as? IPositiveButtonDialogListener
                ?: activity as? IPositiveButtonDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = FrameLayout(context)
        build(Builder(context)).view?.let { view ->
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            arguments?.getIntArray(ARG_MARGINS)?.let { params.setMargins(it[0], it[1], it[2], it[3]) }
            content.addView(view, params)
        }
        dialog.setContentView(content)
        dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

    companion object {
        internal const val ARG_MARGINS = "dialogMargins"
    }
}
