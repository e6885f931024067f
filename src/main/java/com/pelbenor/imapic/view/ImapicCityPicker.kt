/*
 * Builds and shows a bottom-sheet list of cities. The setters store values on the picker, and
 * show() adds a PickerDialog fragment that holds a reference to this picker. The dialog reads the
 * picker's fields when it builds the list, and it calls the listener with the row tapped.
 */
package com.pelbenor.imapic.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity

/**
 * The app's city picker: a list at the bottom of the screen with the located city first and then
 * every city given; a tap hands the city and its row to the listener and closes the list.
 */
class ImapicCityPicker private constructor() {

    private var fragmentManager: FragmentManager? = null
    private var locatedCity: LocatedCity? = null
    private var allCities: List<City> = emptyList()
    private var enableAnimation = false
    private var onPickListener: OnPickListener? = null

    fun setFragmentManager(fragmentManager: FragmentManager): ImapicCityPicker {
        this.fragmentManager = fragmentManager
        return this
    }

    fun setLocatedCity(locatedCity: LocatedCity?): ImapicCityPicker {
        this.locatedCity = locatedCity
        return this
    }

    fun setAllCities(allCities: List<City>): ImapicCityPicker {
        this.allCities = allCities
        return this
    }

    /** Slides the list in and out. */
    fun enableAnimation(enable: Boolean): ImapicCityPicker {
        enableAnimation = enable
        return this
    }

    fun setOnPickListener(listener: OnPickListener): ImapicCityPicker {
        onPickListener = listener
        return this
    }

    fun show() {
        // Without a FragmentManager, show() does nothing.
        val manager = fragmentManager ?: return
        val dialog = PickerDialog()
        dialog.picker = this
        // Committing with state loss allowed lets the picker open even after the activity has
        // saved its state.
        manager.beginTransaction().add(dialog, PickerDialog::class.java.name).commitAllowingStateLoss()
    }

    class PickerDialog : DialogFragment() {
        internal var picker: ImapicCityPicker? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val context = requireActivity()
            val dialog = Dialog(context)
            val picker = picker
            if (picker == null) {
                // recreated after the process went away: the cities are gone, so close at once
                dismissAllowingStateLoss()
                return dialog
            }
            // The located city, when there is one, comes first. Row positions and indices in
            // `cities` therefore match, and the position handed to the listener counts that first
            // row.
            val cities = listOfNotNull<City>(picker.locatedCity) + picker.allCities
            val list = ListView(context).apply {
                setBackgroundColor(Color.WHITE)
                // Only each city's name is shown.
                adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, cities.map { it.name })
                setOnItemClickListener { _, _, position, _ ->
                    picker.onPickListener?.onPick(position, cities[position])
                    // The list closes after every pick, including when no listener is set.
                    dismiss()
                }
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(list)
            dialog.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                // The list takes the full width and two thirds of the screen height, for example
                // 1280 px on a 1920 px tall screen.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.displayMetrics.heightPixels * 2 / 3)
                // The slide animation only applies when it was enabled before show().
                if (picker.enableAnimation) setWindowAnimations(android.R.style.Animation_InputMethod)
            }
            return dialog
        }
    }

    companion object {
        /**
         * Each call returns a new picker, so separate pickers share no settings.
         */
        @JvmStatic
        fun getInstance(): ImapicCityPicker = ImapicCityPicker()
    }
}
