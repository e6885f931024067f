/*
 * Shows a Baidu map around the device's position and puts one marker on it for each community the
 * server returns near the map centre. Location fixes arrive every 5 s from LocationClient, and
 * heading readings come from the orientation sensor; both redraw the my-location dot through the
 * shared position and direction fields. The first fix centres the map at zoom 13 and loads
 * communities; after that, each finished pan or zoom reloads them around the new centre. Tapping a
 * marker opens HouseTypeListActivity, and a house type id returned from it is posted on RxBus
 * before this screen closes.
 */
package com.pelbenor.imapic.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.View
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.MapComuitiyBean
import com.pelbenor.imapic.config.SearchHomeTypeSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_map_community.*
import okhttp3.ResponseBody
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * Pairs with the extension functions in MapCommunityActivityPermissionsDispatcher, which only let
 * initMap run once both location permissions are held.
 */
@RuntimePermissions
class MapCommunityActivity : BaseActivity(), SensorEventListener {

    /**
     * Assigned only in initMap, so it stays uninitialized if the location permissions are refused.
     */
    lateinit var mLocClient: LocationClient

    /**
     * Registered with mLocClient in initMap, and it writes the shared position fields below.
     */
    val myListene = MyLocationListenner()
    /**
     * Cleared on the first non-null fix, so centring the map and the first community request
     * happen just once.
     */
    var isFirstLoc = true

    lateinit var mSensorManager: SensorManager

    // 定位点的态

    var mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL
    /**
     * Heading in degrees from the sensor, reused by every location update so the dot keeps its
     * direction.
     */
    var mCurrentDirection: Float = 0F
    /**
     * Written only by the location listener and 0.0 until the first fix; onSensorChanged reuses
     * whatever values are present.
     */
    private var mCurrentLat: Double = 0.toDouble()
    private var mCurrentLon: Double = 0.toDouble()
    /**
     * Accuracy radius given to every MyLocationData built here; onSensorChanged sets it back to
     * the same 5000.
     */
    var mCurrentAccracy: Float = 5000F
    lateinit var mBaiduMap: BaiduMap


    /**
     * Rebuilt by both the sensor callback and the location listener; whichever runs last decides
     * what the dot shows.
     */
    lateinit var locData: MyLocationData
    /**
     * Previous sensor reading, which onSensorChanged compares against to limit redraws.
     */
    var lastX: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_map_community)

        // Must run first because it assigns mBaiduMap, which initMap reads.
        initView()
        // Calls initMap at once if the permissions are already held, otherwise only after the user
        // grants them.
        initMapWithPermissionCheck()
    }

    @NeedsPermission(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    fun initMap() {
        mBaiduMap.isMyLocationEnabled = true
        // 定位初始化

        mLocClient = LocationClient(this)
        val option = LocationClientOption()
        // A fix every 5000 ms in bd09ll coordinates, Baidu's own system, so positions match the
        // map and the server's marker coordinates are plotted on it.
        option.setScanSpan(5000)
        option.setCoorType("bd09ll")
        option.setIsNeedAddress(true)
        option.openGps = true // 打开gps
        mLocClient.locOption = option
        mLocClient.registerLocationListener(myListene)


        // The true enables drawing the direction on the dot; null keeps the SDK's default location
        // icon.
        val locationConfiguration = MyLocationConfiguration(
            mCurrentMode, true, null
        )
        mBaiduMap.setMyLocationConfiguration(locationConfiguration)

        val builder = MapStatus.Builder()
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))

        // From here on, fixes arrive in MyLocationListenner.onReceiveLocation.
        mLocClient.start()

    }

    private fun initView() {
        hideProgress()

        // Only fetched here; the listener is registered in onResume and removed in onStop.
        mSensorManager = this.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mBaiduMap = UI_MapView.map


        UI_MapView.showScaleControl(false)
        UI_MapView.showZoomControls(false)
        mBaiduMap.setCompassEnable(true)
// 标记点击事件处理
        mBaiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Keys match the Bundle built in getMapCommunityRequest, where every value is
                // stored as a string.
                val name = marker.extraInfo.get("name").toString()
                val count = marker.extraInfo.get("count").toString()
                val id = marker.extraInfo.get("id").toString()

                val intent = Intent()
                intent.putExtra("name", name)
                intent.putExtra("count", count)
                intent.putExtra("id", id)
                intent.setClass(this@MapCommunityActivity, HouseTypeListActivity::class.java)
                // Request code 120 is the one onActivityResult checks for.
                ActivityUtils.startActivityForResult(this@MapCommunityActivity, intent, 120)
                return false
            }
        })

        mBaiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus?) {

            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {

            }

            override fun onMapStatusChange(mapStatus: MapStatus?) {

            }

            override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
                // 地图状态变化完成时，重新获取小区列表数据

                val latItude = mapStatus?.target?.latitude
                val longItude = mapStatus?.target?.longitude


                // Skips the request when the status or its target is null.
                if (latItude != null && longItude != null) {
                    // Longitude is passed first, matching the parameter order of
                    // getMapCommunityRequest.
                    getMapCommunityRequest(longItude, latItude)
                }


            }

        })


        UI_Back.setOnClickListener {

            finish()

        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {//当传感器精度发生变化

    }

    override fun onSensorChanged(sensorevent: SensorEvent?) {
        if (sensorevent != null) {
            val x = sensorevent.values[0].toDouble()
            // Redraws only when the heading moves more than one degree: with lastX = 10.0, a
            // reading of 10.5 is skipped, while 11.8 (difference 1.3) redraws.
            if (Math.abs(x - lastX) > 1.0) {
                mCurrentDirection = x.toFloat()
                mCurrentAccracy = 5000.0f
                locData = MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build()
                mBaiduMap.setMyLocationData(locData)

            }

            // Updated on every event, not only after a redraw, so a slow turn of under one degree
            // per reading never redraws the dot.
            lastX = x


        }
    }


    /**
     * 获取地图上小区列表相关接口
     */
    private fun getMapCommunityRequest(longItude: Double, latItude: Double) {

        // The network call runs on the io scheduler and the callbacks run on the main thread, so
        // the map can be changed safely inside onSuccess.
        RetrofitManager.getInstance()
            .apiService()
            .getMapCommunity(longItude, latItude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    hideProgress()
                    // Reads the raw body as text and parses it with Gson into MapComuitiyBean.
                    val result = model.string().trim()
                    val zhiMapComuitiyBean = Gson().fromJson<MapComuitiyBean>(
                        result,
                        MapComuitiyBean::class.java
                    )

                    // A success value of 1 means the list is valid; any other value shows the
                    // server's Message as a toast and keeps the current markers.
                    if (zhiMapComuitiyBean.success == 1) {
                        if (zhiMapComuitiyBean.Data != null) {
                            // Removes every overlay first, so markers from the previous area are
                            // replaced rather than piling up; a success with null Data leaves the
                            // old markers in place.
                            mBaiduMap.clear()
                            for (data in zhiMapComuitiyBean.Data) {
                                // 描绘 mark点
                                val view =
                                    View.inflate(
                                        this@MapCommunityActivity,
                                        R.layout.item_map_marker,
                                        null
                                    )
                                // Colour 0 is fully transparent ARGB, so only the card's text
                                // shows on the marker.
                                view.findViewById<CardView>(R.id.UI_Card).setCardBackgroundColor(0)
                                (view.findViewById<View>(R.id.UI_MarkerName) as TextView).text =
                                    data.Name
                                (view.findViewById<View>(R.id.UI_MarkerAddress) as TextView).text =
                                    resources.getString(
                                        R.string.string_map_house_type_count_hint,
                                        data.ApartmentCount
                                    )
                                // Renders the inflated view into the marker icon.
                                val bitmap = BitmapDescriptorFactory.fromView(view)
                                val bundle = Bundle()
                                bundle.putString("name", data.Name)
                                // The id and count are stored as strings because the marker click
                                // listener reads them back with toString.
                                bundle.putString("id", data.Id.toString())
                                bundle.putString("count", data.ApartmentCount.toString())
                                // 描绘  marker点
                                val option =
                                    MarkerOptions().position(
                                        LatLng(
                                            data.Latitude.toDouble(),
                                            data.Longitude.toDouble()
                                        )
                                    )
                                        .icon(bitmap)
                                        .extraInfo(bundle)

                                mBaiduMap.addOverlay(option)

                            }
                        }

                    } else {
                        // 获取失败
                        ToastUtils.showShort(zhiMapComuitiyBean.Message)
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only reacts to the house type list opened from a marker, and only when it returned
        // RESULT_OK.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            // 通知上一页刷新  发出event
            val typeId = data?.getStringExtra("housetypeid")
            // The event is posted and this screen closes only when a non-empty id came back;
            // otherwise the map stays open.
            if (!typeId.isNullOrEmpty()) {
                RxBus.get().post(SearchHomeTypeSuccessEvent(typeId))
                finish()
            }
        }
    }


    override fun onDestroy() {
        // 退出时销毁定位
        // 未获得定位权限时定位客户端不会被创建
        if (::mLocClient.isInitialized) {
            mLocClient.stop()
        }
        // Turns off the my-location layer before the map view itself is destroyed.
        mBaiduMap.isMyLocationEnabled = false
        UI_MapView.onDestroy()

        super.onDestroy()
    }

    override fun onResume() {
        UI_MapView.onResume()
        super.onResume()

        // Orientation sensor readings go to onSensorChanged at UI rate.
        mSensorManager.registerListener(
            this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
            SensorManager.SENSOR_DELAY_UI
        )//和所用的sensor相关联，TYPE_ORIENTATION 方向传感器

    }

    override fun onStop() {
        mSensorManager.unregisterListener(this)//注销监听
        super.onStop()
    }


    override fun onPause() {
        UI_MapView.onPause()
        super.onPause()
    }


    /**
     * 定位SDK监听函数
     */
    inner class MyLocationListenner : BDAbstractLocationListener() {

        /**
         * A null fix is ignored and leaves the previous position in place.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            if (location == null) {
                return
            }

            mCurrentLat = location.latitude
            mCurrentLon = location.longitude
            locData = MyLocationData.Builder()
                .accuracy(mCurrentAccracy)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mCurrentDirection).latitude(location.latitude)
                .longitude(location.longitude).build()
            mBaiduMap.setMyLocationData(locData)

            // On the first fix only, the map centres on the user at zoom 13 and the first
            // community request is made around that point.
            if (isFirstLoc) {
                isFirstLoc = false
                val ll = LatLng(location.latitude, location.longitude)
                val builder = MapStatus.Builder()
                builder.target(ll).zoom(13.0f)
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                hideProgress()

                getMapCommunityRequest(location.longitude, location.latitude)
            }
        }

    }


    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher's extension, which calls initMap only when every
        // permission was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
