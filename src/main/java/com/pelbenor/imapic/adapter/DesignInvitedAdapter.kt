/*
 * Binds each design-invitation record into an item_design_invited row: formats its creation time,
 * fills avatar and text fields, labels the action button by numeric status, and builds a nested
 * horizontal image strip. The strip lists the huxingImg image first when present, then each
 * imgUrls entry, each wrapped in an AppointmentBean.WroksBean and handed to
 * AppointmentItemAdapter. UI_Design is registered as a child click, so the screen that owns this
 * adapter handles its taps.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.bean.DesignInvitedBean
import com.pelbenor.imapic.tools.loadCircle
import java.text.SimpleDateFormat

class DesignInvitedAdapter(var context:Context, var dataList:ArrayList<DesignInvitedBean.DataBean>): BaseQuickAdapter<DesignInvitedBean.DataBean, BaseViewHolder>(R.layout.item_design_invited,dataList) {
    override fun convert(helper: BaseViewHolder, item: DesignInvitedBean.DataBean) {
        // A createTime of the form yyyy-MM-ddTHH:mm:ss is reformatted to the date, two spaces,
        // then hours:minutes, with seconds dropped; text that doesn't match makes parse throw
        // ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val cuTime = sdf.parse(item!!.createTime)
        val timeStr = SimpleDateFormat("yyyy-MM-dd  HH:mm").format(cuTime).toString()

        helper.loadCircle(R.id.UI_DesignImg,item.FaceImage)
                .setText(R.id.UI_DesignName,item.Nickname)
                .setText(R.id.UI_DesignPhone,item.userPhone)
                .setText(R.id.UI_DesignTime,timeStr)
                .setText(R.id.UI_DesignLocation,item.xiaoquName)
                .setText(R.id.UI_Request,item.request)
                .addOnClickListener(R.id.UI_Design)
        var i = item.status.toInt()
       // Statuses 1, 2 and 3 each pick a different fixed label for the action button.
       if(i==1){
           helper.getView<TextView>(R.id.UI_Design).text="查看详情"
       }else if(item.status.toInt()==2){
           helper.getView<TextView>(R.id.UI_Design).text="开始设计"
       }else if(item.status.toInt()==3){
           helper.getView<TextView>(R.id.UI_Design).text="查看设计"
       }

        val picList = java.util.ArrayList<AppointmentBean.WroksBean>()
        if(item.huxingImg!=null){
            val wrokBean = AppointmentBean.WroksBean()
            wrokBean.case_image = item.huxingImg
            picList.add(wrokBean)
        }
        // An imgUrls value with commas gives one entry per piece, so "a,b" adds two; split keeps
        // empty pieces, so "a," adds "a" and an empty entry.
        if(!item.imgUrls.isNullOrEmpty()){
            if(item.imgUrls!!.contains(",")){
                item.imgUrls!!.split(",").forEach {
                    val wrokBean = AppointmentBean.WroksBean()
                    wrokBean.case_image = it
                    picList.add(wrokBean)
                }
            }else{
                val wrokBean = AppointmentBean.WroksBean()
                wrokBean.case_image = item.imgUrls
                picList.add(wrokBean)
            }
        }
        // The last flag is true exactly when the huxingImg entry was added at index 0.
        val adapter = AppointmentItemAdapter(context,picList,true,item.huxingImg != null)
        // A new layout manager and adapter are set on every bind, so a recycled row shows only
        // this item's images.
        helper.getView<RecyclerView>(R.id.UI_DesignImgList).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
    }

}
