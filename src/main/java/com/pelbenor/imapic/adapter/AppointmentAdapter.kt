/*
 * Binds one appointment row: it reformats the creation time, fills the customer and designer text
 * and avatar, then builds two horizontal image strips inside the row, each driven by its own
 * AppointmentItemAdapter. The customer strip merges the house-type image and the comma-separated
 * intent images into one list, while the designer strip shows the sample works and opens
 * CaseDetailActivity with the tapped case's id. Both inner adapters and layout managers are
 * created anew on every convert call, so a recycled row never keeps the previous item's images or
 * click handler.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.my.CaseDetailActivity

import java.text.SimpleDateFormat

class AppointmentAdapter(var context: Context, var dataList: java.util.ArrayList<AppointmentBean.DataBean>) :
    BaseQuickAdapter<AppointmentBean.DataBean, BaseViewHolder>(R.layout.item_appointment, dataList){
    override fun convert(helper: BaseViewHolder, item: AppointmentBean.DataBean) {

        // CreateTime must match this pattern, otherwise parse throws ParseException, which is not
        // caught here; the second pattern drops the seconds and puts two spaces between date and
        // time.
        val simpleCustomerDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val customerTime = simpleCustomerDateFormat.parse(item.CreateTime)
        val customerSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")
        val customerTimeStr = customerSimpleDateFormat.format(customerTime)

        helper.setText(R.id.UI_CustomerTime, customerTimeStr)
            .setText(R.id.UI_CustomerDescription, item.Request)
            .loadCircle(R.id.UI_DesignImg, item.FaceImage)
            .setText(R.id.UI_DesignTitle, item.Nickname)
            .setText(R.id.UI_DesignPosition, item.Nickname)
            .setText(R.id.UI_DesignTime, item.LastTime)
            .setText(R.id.UI_DesignState, item.Status)


        //户型/意向图
        val wroksBeans = ArrayList<AppointmentBean.WroksBean>()

        // Added first so it sits at position 0, the one the item adapter can label as the
        // house-type image.
        if (item.HuxingImg != null){
            val wroksBean = AppointmentBean.WroksBean()
            wroksBean.case_image = item.HuxingImg
            wroksBeans.add(wroksBean)
        }


        if (!item.ImgUrls.isNullOrEmpty()){
            // Split keeps empty pieces, so a trailing comma adds an entry with an empty image
            // string.
            if (item.ImgUrls.contains(",")){
                val split = item.ImgUrls.split(",")
                for (imgUrl in split){
                    val wroksBean = AppointmentBean.WroksBean()
                    wroksBean.case_image = imgUrl
                    wroksBeans.add(wroksBean)
                }
            }else{
                val wroksBean = AppointmentBean.WroksBean()
                wroksBean.case_image = item.ImgUrls
                wroksBeans.add(wroksBean)
            }
        }
        // Labels are always shown. Position 0 is called 户型图 only when a house-type image was put first.
        val customerAdapter = AppointmentItemAdapter(context,wroksBeans,true,item.HuxingImg != null)
        val customerView = helper.getView<RecyclerView>(R.id.UI_Customer)
        customerView.layoutManager = LinearLayoutManager(customerView.context, LinearLayoutManager.HORIZONTAL, false)
        customerView.adapter = customerAdapter


        //设计师样例作品
        val casesBeans = ArrayList<AppointmentBean.WroksBean>()
        // A null works list leaves the designer strip empty.
        item.works?.let { casesBeans.addAll(it) }
        // Default flags: labels hidden and every cell sized 105 by 95.
        val designAdapter = AppointmentItemAdapter(context,casesBeans)
        //点击查看样例详情
        designAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("caseid",(adapter.data[position] as AppointmentBean.WroksBean).caseId)
            intent.setClass(designAdapter.context, CaseDetailActivity::class.java)
            designAdapter.context.startActivity(intent)
        }
        
        val designView = helper.getView<RecyclerView>(R.id.UI_DesignCase)
        designView.layoutManager = LinearLayoutManager(designView.context, LinearLayoutManager.HORIZONTAL, false)
        designView.adapter = designAdapter
    }
}
