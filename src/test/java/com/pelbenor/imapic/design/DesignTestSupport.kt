package com.pelbenor.imapic.design

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The next screen the app started. */
fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The rows a list's adapter holds. */
val RecyclerView.rows: List<*> get() = (adapter as BaseQuickAdapter<*, *>).data

/** Shows [fragment] in a plain screen, as a tab would; its view. */
fun host(fragment: Fragment): View {
    Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment.view!!
}
