/*
 * Shows one marker on a Baidu map at the latitude and longitude passed in the intent and fits the
 * view to it. The MapView's own lifecycle is driven from onResume, onPause and onDestroy, and
 * initView must run before initData because baiduMap is set there.
 */
package com.pelbenor.imapic.ui.design

import android.os.Bundle

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity

import kotlinx.android.synthetic.main.activity_location_map.*

class LocationMapActivity : BaseActivity() {

    lateinit var baiduMap: BaiduMap


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_map)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        UI_MapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        UI_MapView.onPause()
    }

    override fun onDestroy() {
        UI_MapView.onDestroy()
        super.onDestroy()
    }

    private fun initData() {
        // Missing extras default to 0.0, placing the marker at latitude 0, longitude 0.
        val latitude = intent.getDoubleExtra("latitude", 0.0)
        val longitude = intent.getDoubleExtra("longitude", 0.0)
        val option = MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.dj_fspxq_dtdian))
        val overlay = baiduMap.addOverlay(option)
        zoomToSpan(overlay)
        hideProgress()
    }

    private fun initView() {
        UI_back.setOnClickListener { finish() }
        baiduMap = UI_MapView.map
        baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL
    }

    // Bounds are built from the overlay's position only when it is a Marker, so for the single
    // marker added here the map centres on that one point.
    private fun zoomToSpan(overlay: Overlay) {
        val builder = LatLngBounds.Builder()
        when (overlay) {
            is Marker -> builder.include(overlay.position)
        }

        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()))
    }

}
