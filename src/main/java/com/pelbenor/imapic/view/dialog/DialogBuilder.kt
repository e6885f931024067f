package com.pelbenor.imapic.view.dialog

import android.os.Bundle
import android.support.v4.app.FragmentActivity

/**
 * Opens a [BaseDialogFragment] of the given class in the given activity, with the arguments that
 * the subclass prepares. T is the subclass, so that the shared setters return it.
 */
abstract class DialogBuilder<T : DialogBuilder<T>>(
        private val activity: FragmentActivity,
        private val dialogClass: Class<out BaseDialogFragment>
) {
    private var margins: IntArray? = null

    protected abstract fun prepareArguments(): Bundle

    /**
     * Margins in pixels around the dialog's view.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int): T {
        margins = intArrayOf(left, top, right, bottom)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Shows the dialog even after the activity has saved its state.
     */
    fun showAllowingStateLoss(): BaseDialogFragment {
        val fragment = dialogClass.newInstance()
        val args = prepareArguments()
        margins?.let { args.putIntArray(BaseDialogFragment.ARG_MARGINS, it) }
        fragment.arguments = args
        activity.supportFragmentManager.beginTransaction()
                .add(fragment, dialogClass.name)
                .commitAllowingStateLoss()
        return fragment
    }
}
