/*
 * Lists Baidu map points of interest with their name, address and straight-line distance from
 * myLatLng, and forwards taps on the plan and call buttons to the adapter's child click listener.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import java.text.DecimalFormat

/**
 * 定位适配器
 *
 */
class MapPoiAdapter(
    var context: Context,
    var myLatLng : LatLng,
    dataList: ArrayList<PoiInfo>
) :
    BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.item_brand_location, dataList) {
    override fun convert(helper: BaseViewHolder, item: PoiInfo) {
        var df = DecimalFormat("#.00")
        helper.setText(R.id.UI_PoiName,item.name)
            .setText(R.id.UI_PoiAddress,item.address)
            .setText(R.id.UI_PoiDistance,df.format(DistanceUtil.getDistance(myLatLng,item.location)/1000) + "km")
            .addOnClickListener(R.id.UI_PoiPlan)
            .addOnClickListener(R.id.UI_PoiCall)
            .setVisible(R.id.UI_PoiCall,!StringUtils.isTrimEmpty(item.phoneNum))
    }

}
