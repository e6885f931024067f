package com.pelbenor.imapic.view.dialog.interfaces

/**
 * Implemented by the host of a [com.pelbenor.imapic.view.dialog.BaseDialogFragment] that takes its
 * positive answer: a request code and the value that goes with it.
 */
interface IPositiveButtonDialogListener {
    fun onPositiveButtonClicked(requestCode: Int, any: Any)
}
