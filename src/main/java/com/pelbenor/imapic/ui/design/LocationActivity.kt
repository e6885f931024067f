/*
 * Offers a fixed city list, Shanghai then Wuhan, and returns the tapped city's name to the caller
 * as the "location" result before closing.
 */
package com.pelbenor.imapic.ui.design

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.LocationAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.LocationBean
import com.pelbenor.imapic.config.SelectLocationEvent
import com.pelbenor.imapic.tools.RxBus

import kotlinx.android.synthetic.main.activity_location.*

class LocationActivity : BaseActivity() {

    lateinit var locationAdapter: LocationAdapter
    var locationBeans: ArrayList<LocationBean> = ArrayList()
    // Replaced in initView by the "from" extra, which is null when the caller sets none.
    var from: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        initView()
    }


    private fun initView() {
        from = intent.getStringExtra("from")
        // Only name is set on each entry; list order decides which position maps to which city.
        var shLocationBean = LocationBean()
        shLocationBean.name = "上海"
        locationBeans.add(shLocationBean)
        var wHLocationBean = LocationBean()
        wHLocationBean.name ="武汉"
        locationBeans.add(wHLocationBean)
        locationAdapter = LocationAdapter(this, locationBeans)
        // The chosen city is posted on RxBus only when the caller passed "PickingFragment" as
        // "from"; every caller also gets it back as the "location" result. TextUtils.equals also
        // accepts a null "from".
        locationAdapter.setOnItemClickListener { adapter, _, position ->
            if (TextUtils.equals("PickingFragment", from)) {
                RxBus.get().post(SelectLocationEvent((adapter.data[position] as LocationBean).name))
            }
            // setResult comes before finish so the result reaches a caller that started this
            // screen for a result; the back button finishes without one, leaving the default
            // canceled result.
            setResult(Activity.RESULT_OK, Intent().putExtra("location", (adapter.data[position] as LocationBean).name))
            finish()
        }
        UI_RecyclerView.adapter = locationAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        UI_BackBtn.setOnClickListener {
            finish()
        }
    }
}
