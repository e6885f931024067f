package com.pelbenor.imapic

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelbenor.imapic.ui.main.MainActivity
import com.pelbenor.imapic.ui.main.ShopFragment
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [condition] holds (the app's Retrofit calls answer on Schedulers.io()); fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** The item view at [position] of a list, laid out on a phone-sized screen (waits for the list to bind it). */
fun RecyclerView.itemAt(position: Int): View {
    waitUntil {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        findViewHolderForAdapterPosition(position) != null
    }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Lays the whole list out on one very tall screen, so every row binds and, at the end, load-more asks for the next page. */
fun RecyclerView.layOutAll() {
    measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1000, 200000)
}

/** Waits until the store tab has taken its storeList answer (its last list filled), so none comes after the screen ends. */
fun storeAnswerTaken(main: MainActivity) {
    val shop = main.supportFragmentManager.fragments.first { it is ShopFragment }.view!!
    waitUntil { shop.findViewById<RecyclerView>(R.id.UI_R3).adapter != null }
}
