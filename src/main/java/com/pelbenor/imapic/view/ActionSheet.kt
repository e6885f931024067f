/*
 * Builds a bottom-anchored dialog entirely in code. It has a white column of choice rows split by
 * one-pixel grey lines, then a single cancel row below an 8 dp gap. The builder only collects
 * rows, colours and a size. create() assembles the views, stretches the window across the bottom
 * of the screen and shows it. The dialog is therefore visible once create() returns.
 */
package com.pelbenor.imapic.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A sheet of choices at the bottom of the screen with a cancel row under them; built and shown by
 * [DialogBuilder]. Each row calls its own listener; the listeners close the sheet themselves.
 */
class ActionSheet private constructor(context: Context) : Dialog(context) {

    class DialogBuilder(private val context: Context) {
        /**
         * Rows in the order they were added, each pairing its label with its tap action.
         */
        private val sheets = ArrayList<Pair<String, () -> Unit>>()
        /**
         * With no cancel listener set, the cancel row does nothing when tapped.
         */
        private var cancelListener: (() -> Unit)? = null
        private var sheetTextColor = Color.BLACK
        private var cancelTextColor = Color.BLACK
        /**
         * A value of 0 keeps the TextView's default size, because row() applies only positive
         * sizes.
         */
        private var titleTextSize = 0f

        fun addSheet(text: String, listener: () -> Unit): DialogBuilder {
            sheets.add(text to listener)
            return this
        }

        fun addCancelListener(listener: () -> Unit): DialogBuilder {
            cancelListener = listener
            return this
        }

        fun setSheetTextColor(color: Int): DialogBuilder {
            sheetTextColor = color
            return this
        }

        /** Text size of the rows, in pixels. */
        fun setTitleTextSize(size: Float): DialogBuilder {
            titleTextSize = size
            return this
        }

        fun setCancelTextColor(color: Int): DialogBuilder {
            cancelTextColor = color
            return this
        }

        /** Builds the sheet and shows it. */
        fun create(): ActionSheet {
            val sheet = ActionSheet(context)
            val rowHeight = dp(50)
            val list = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
            }
            // A divider goes before every row except the first, so n rows get n - 1 lines.
            sheets.forEachIndexed { index, (text, listener) ->
                if (index > 0) list.addView(android.view.View(context).apply { setBackgroundColor(Color.LTGRAY) },
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
                list.addView(row(text, sheetTextColor) { listener() }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight))
            }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.parseColor("#f2f2f2"))
                addView(list)
                // The cancel row is always added, even when no sheets were added.
                addView(row("取消", cancelTextColor) { cancelListener?.invoke() },
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight).apply { topMargin = dp(8) })
            }
            // This must come before setContentView, because Android throws when a window feature
            // is requested after content is set.
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sheet.setContentView(root)
            sheet.window?.run {
                // The transparent window background removes the default dialog frame, so the grey
                // root and the gap show as drawn.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                // Set after the content so the window spans the full width and wraps its height.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            sheet.show()
            return sheet
        }

        private fun row(text: String, color: Int, onClick: () -> Unit) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(color)
            setBackgroundColor(Color.WHITE)
            if (titleTextSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            setOnClickListener { onClick() }
        }

        /**
         * Converts dp to pixels and truncates the result. For example, 50 dp at density 2 gives
         * 100 px.
         */
        private fun dp(value: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
    }
}
