/*
 * Shows a Baidu map centred on the device and marks stores on it, listing the same stores in a
 * RecyclerView below. initData starts repeating location fixes, and only the first fix zooms in
 * and calls searchStore. searchStore fills the markers either from a city keyword search, when a
 * storeName extra is present, or from a passed storeList. Both paths replace the old markers, fit
 * the map to them, sort the entries with poiInfoComparator and copy them into poiAllList and
 * poiList. Tapping a marker narrows poiList to that marker's uid, and adapter buttons open driving
 * directions or place a call.
 */
package com.pelbenor.imapic.ui.store

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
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
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MapPoiAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.config.LocationSucceedEvent
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.PoiInfoComparator
import kotlinx.android.synthetic.main.activity_map.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.util.Collections

@RuntimePermissions
class MapActivity : BaseActivity() {
    /**
     * Taken from the map view in initView, before any location callback or search result can use
     * it.
     */
    lateinit var baiduMap: BaiduMap
    lateinit var mapPoiAdapter: MapPoiAdapter
    /**
     * Overwritten on every location fix, so the web directions URL always starts from the latest
     * position.
     */
    lateinit var myLatLng: LatLng
    /**
     * Rebuilt on every fix with the new position, so sorting always uses the most recent location.
     */
    lateinit var poiInfoComparator: PoiInfoComparator
    private var storeName = ""
    /**
     * This same instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, then followed by notifyDataSetChanged.
     */
    var poiList: ArrayList<PoiInfo> = ArrayList()
    /**
     * Holds the full result set, so a marker tap can rebuild poiList from it after an earlier tap
     * has narrowed the list.
     */
    var poiAllList: ArrayList<PoiInfo> = ArrayList()
    val options:ArrayList<OverlayOptions> = ArrayList()
    /**
     * Markers currently on the map; they are removed before each refill, so repeated searches
     * don't stack markers.
     */
    val overlays: ArrayList<Overlay> = ArrayList()
    private var locationClient: LocationClient? = null
    /**
     * Fixes repeat every second (scan span 1000), so this flag keeps the zoom and the store search
     * to the first callback.
     */
    private var isFirstLocation = true

    override
    /**
     * 初始化界面
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        // initView must run first, because the location listener registered in initData uses
        // baiduMap.
        initView()
        initData()
    }

    private fun initView() {
        baiduMap = UI_MapView.map
        //设置为普通视图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        UI_POIRecyclerView.visibility = View.GONE
        UI_POIRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Keeps only the entries whose uid equals the "uid" string in the tapped marker's extra
        // bundle. For example, with store-list markers "0", "1" and "2", tapping "1" leaves one
        // row, so the list wraps its content; more than two matches fix the height at 300dp.
        baiduMap.setOnMarkerClickListener {
            poiList.clear()
            for (item in poiAllList) {
                if (item.uid == it.extraInfo.get("uid")) {
                    poiList.add(item)
                }
            }
            val params = UI_POIRecyclerView.layoutParams
            if (poiList.size > 2) {
                params.height = SizeUtils.dp2px(300f)
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            UI_POIRecyclerView.layoutParams = params
            mapPoiAdapter.notifyDataSetChanged()

            //重置所有覆盖物的图标
            for (item in overlays) {
                (item as Marker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dj_fspxq_dtdian))
                // Every marker is first reset to the default pin, and only the tapped one gets a
                // bitmap of the inflated name-and-address view, so at most one marker shows
                // details. The cast holds because overlays is filled only from MarkerOptions.
                if (item == it) {
                    val infoWindow = View.inflate(this, R.layout.item_map_marker, null)
                    val nameText = infoWindow.findViewById<TextView>(R.id.UI_MarkerName)
                    nameText.text = it.extraInfo.get("name").toString()
                    val addressText = infoWindow.findViewById<TextView>(R.id.UI_MarkerAddress)
                    addressText.text = it.extraInfo.get("address").toString()
                    item.setIcon(BitmapDescriptorFactory.fromView(infoWindow))
                }
            }
            false
        }
        hideProgress()
    }

    private fun initData() {
        val mLocationClient = LocationClient(application)
        locationClient = mLocationClient
        val myListener = object : BDAbstractLocationListener() {
            // Every fix stores latitude, longitude and city on the application and posts
            // LocationSucceedEvent through RxBus, before updating this map's location dot.
            override fun onReceiveLocation(location: BDLocation) {
                (application as ImapicApplication).setLatitude(location.latitude)
                (application as ImapicApplication).setLongitude(location.longitude)
                (application as ImapicApplication).setLocationCity(location.city)
                RxBus.get().post(LocationSucceedEvent())
                // The accuracy circle uses the fix radius, while the direction is always 100
                // degrees whatever the device heading.
                val locData = MyLocationData.Builder()
                        .accuracy(location.radius)
                        .direction(100f)
                        .latitude(location.latitude)
                        .longitude(location.longitude)
                        .build()
                baiduMap.setMyLocationData(locData)

                //定位当前位置
                myLatLng = LatLng(location.latitude, location.longitude)
                poiInfoComparator = PoiInfoComparator(myLatLng)
                // Later fixes only move the location dot and the origin; they never re-run the
                // search or re-centre the map.
                if (isFirstLocation) {
                    isFirstLocation = false
                    val builder = MapStatus.Builder()
                    builder.target(myLatLng).zoom(18.0f)
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                    // Only the first location callback builds the adapter and runs the store lookup.
                    searchStore(location)
                }
            }
        }

        mLocationClient.registerLocationListener(myListener)    //注册监听函数

        val option = LocationClientOption()

        option.setIsNeedAddress(true)
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //可选，设置定位模式，默认高精度
        //LocationClientOption.LocationMode.Hight_Accuracy：高精度；
        //LocationClientOption.LocationMode. Battery_Saving：低功耗；
        //LocationClientOption.LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll")
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000)
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setOpenGps(true)
        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true)
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIgnoreKillProcess(false)
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false)
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setWifiCacheTimeOut(5 * 60 * 1000)
        //可选
        //如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

        option.setEnableSimulateGps(false)
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient.setLocOption(option)
        // Fixes keep arriving about once a second until onDestroy stops the client.
        mLocationClient.start()
    }

    /**
     * Poi搜索
     */
    private fun searchStore(location: BDLocation) {
        val location1 = LatLng(location.latitude, location.longitude)
        // location1 is the first fix and is fixed for the adapter's lifetime, whereas myLatLng
        // keeps moving.
        mapPoiAdapter = MapPoiAdapter(this, location1, poiList)
        // position indexes poiList, which may have been narrowed by a marker tap, so it matches
        // the row that is shown.
        mapPoiAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_PoiPlan -> {
                    //判断本地是安装百度地图
                    if (isAvilible(this, "com.baidu.BaiduMap")) {
                        val intent = Intent()
                        //百度地图 的URl
                        intent.data = Uri.parse("baidumap://map/direction?destination=${poiList[position].location.latitude},${poiList[position].location.longitude}&mode=driving")
                        startActivity(intent)
                    } else {
                        // The web route runs from the latest fix to the row's location, with the
                        // region taken from the city the location listener stored on the
                        // application.
                        val url = "http://api.map.baidu.com/direction?origin=latlng:" +
                                "${myLatLng.latitude}," +
                                "${myLatLng.longitude}" +
                                "|name:我的位置&destination=latlng:" +
                                "${poiList[position].location.latitude}," +
                                "${poiList[position].location.longitude}" +
                                "|name:目的地&mode=driving&region=" +
                                "${(application as ImapicApplication).getLocationCity()}&output=html&src=示例应用"
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val content_url = Uri.parse(url)
                        intent.data = content_url
                        startActivity(intent)
                    }
                }
                R.id.UI_PoiCall -> {
                    // This method is generated by PermissionsDispatcher from @RuntimePermissions
                    // and reaches callPhone once CALL_PHONE is granted.
                    callPhoneWithPermissionCheck(poiList[position].phoneNum)
                }
            }
        }
        UI_POIRecyclerView.adapter = mapPoiAdapter
        // A non-blank storeName takes priority and triggers a keyword search. Failing that, a
        // non-empty storeList is used, and with neither the list stays hidden with no markers.
        if (!StringUtils.isTrimEmpty(intent.getStringExtra("storeName"))) {
            storeName = intent.getStringExtra("storeName")
            getPoiByBaidu(location)
        } else if (intent.getParcelableArrayListExtra<Parcelable>("storeList") != null && intent.getParcelableArrayListExtra<Parcelable>("storeList").size > 0) {
            // Each address becomes a PoiInfo whose uid is its index, and every entry gets the same
            // brandName, so marker taps can still match entries after sorting.
            val tempPoi = ArrayList<PoiInfo>()
            (intent.getParcelableArrayListExtra<Parcelable>("storeList") as ArrayList<ProductDetailsBean.ResultBean.BrandAddressBean>).forEachIndexed { index, item ->
                val poiInfo = PoiInfo()
                poiInfo.uid = index.toString()
                poiInfo.name = intent.getStringExtra("brandName")
                poiInfo.address = item.address
                poiInfo.location = LatLng(item.latitude, item.longitude)
                poiInfo.phoneNum = item.phone
                poiInfo.city = item.cityName
                tempPoi.add(poiInfo)
            }
            UI_POIRecyclerView.visibility = View.VISIBLE
            // More than two entries fix the list at 300dp; with two or fewer the height is left
            // unchanged.
            if (tempPoi.size > 2) {
                val params = UI_POIRecyclerView.layoutParams
                params.height = SizeUtils.dp2px(300f)
                UI_POIRecyclerView.layoutParams = params
            }
            // Each marker's bundle carries the name, uid and address that the marker click
            // listener reads back.
            options.clear()
            for (item in tempPoi) {
                val bundle = Bundle()
                bundle.putString("name", item.name)
                bundle.putString("uid", item.uid)
                bundle.putString("address", item.address)
                options.add(MarkerOptions()
                        .position(item.location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dj_fspxq_dtdian))
                        .extraInfo(bundle))
            }
            for (item in overlays) {
                item.remove()
            }
            overlays.clear()
            // The new markers are kept in overlays so zoomToSpan, the next refill and marker
            // clicks can reach them.
            overlays.addAll(baiduMap.addOverlays(options))
            zoomToSpan(overlays)

            // Sorting happens after the markers are added, so it changes only the list order; each
            // marker stays tied to its entry through uid.
            Collections.sort(tempPoi, poiInfoComparator)
            poiAllList.clear()
            poiAllList.addAll(tempPoi)
            poiList.clear()
            poiList.addAll(tempPoi)
            mapPoiAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 通过百度查询poi信息
     */
    private fun getPoiByBaidu(location: BDLocation) {
        // The search object is destroyed inside the poi and detail result callbacks after use.
        val poiSearch = PoiSearch.newInstance()
        poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(result: PoiResult?) {
                LogUtils.i(result)
                poiSearch.destroy()
                // A null or not-found result hides the list. An error other than NO_ERROR falls
                // through both checks and leaves the list and markers as they were.
                if (result == null || result!!.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    LogUtils.i("未找到结果")
                    UI_POIRecyclerView.visibility = View.GONE
                    return
                }
                if (result!!.error == SearchResult.ERRORNO.NO_ERROR) {
                    UI_POIRecyclerView.visibility = View.VISIBLE
                    // This mirrors the storeList path, but uids here come from the search results
                    // rather than from indices.
                    if (result.allPoi.size > 2) {
                        val params = UI_POIRecyclerView.layoutParams
                        params.height = SizeUtils.dp2px(300f)
                        UI_POIRecyclerView.layoutParams = params
                    }
                    options.clear()
                    for (item in result.allPoi) {
                        val bundle = Bundle()
                        bundle.putString("name", item.name)
                        bundle.putString("uid", item.uid)
                        bundle.putString("address", item.address)
                        options.add(MarkerOptions()
                                .position(item.location)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dj_fspxq_dtdian))
                                .extraInfo(bundle))
                    }
                    for (item in overlays) {
                        item.remove()
                    }
                    overlays.clear()
                    overlays.addAll(baiduMap.addOverlays(options))
                    zoomToSpan(overlays)

                    // Sorts result.allPoi in place, then copies it into both lists.
                    Collections.sort(result.allPoi, poiInfoComparator)
                    poiAllList.clear()
                    poiAllList.addAll(result.allPoi)
                    poiList.clear()
                    poiList.addAll(result.allPoi)
                    mapPoiAdapter.notifyDataSetChanged()
                }
            }

            override fun onGetPoiDetailResult(result: PoiDetailResult?) {
                LogUtils.i(result)
                poiSearch.destroy()
            }

            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
                LogUtils.i(result)
            }
        })
        // Searches the city of the first fix for storeName and asks for the first page (pageNum
        // 0).
        poiSearch.searchInCity(PoiCitySearchOption()
                .city(location.city)
                .keyword(storeName)
                .pageNum(0))
    }

    override fun onDestroy() {
        // The location client is stopped before the map view is destroyed, so its fixes stop
        // arriving.
        locationClient?.stop()
        super.onDestroy()
        UI_MapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The map view follows the activity lifecycle, and onPause and onDestroy are forwarded the
        // same way.
        UI_MapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        UI_MapView.onPause()
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    fun callPhone(phoneNumber: String) {
        // Called only through the generated permission check, once CALL_PHONE is granted.
        PhoneUtils.call(phoneNumber)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher-generated handler, which calls callPhone
        // if the permission was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * 调整地图比例尺
     */
    fun zoomToSpan(mOverlayList: ArrayList<Overlay>) {
        // Fits the map to a bounding box of every Marker position, skipping other overlay types,
        // and an empty list leaves the map unchanged. A single marker gives a box around one
        // point.
        if (mOverlayList.size > 0) {
            // 创建LatLngBounds的构建器
            val builder = LatLngBounds.Builder()

            // 循环添加覆盖物的位置
            for (item in mOverlayList) {
                if (item is Marker) {
                    builder.include(item.position)
                }
            }

            // 批量添加位置
            val latLngBounds = builder.build()
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBounds))
        }
    }

    /**
     * 判断是否安装了指定应用。
     *
     * @param context     上下文
     * @param packageName 包名
     * @return {@code true}:是
     * {@code false:}否
     */
    private fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager

        // Lists installed packages with flags 0 and checks their names for an exact match, and a
        // null list yields false.
        val pinfo = packageManager.getInstalledPackages(0)
        val pName = ArrayList<String>()

        if (pinfo != null) {
            for (i in pinfo.indices) {
                pName.add(pinfo[i].packageName)
            }
        }

        return pName.contains(packageName)
    }
}
