/*
 * Renders one MultiItemEntity list as group headers and order cards. View type 0 uses
 * item_design_title and shows a MyDesignListBean.DataBean's OrderStatus. Type 1 uses
 * item_design_order and shows a DataBean.OrderListBean. Each entity's item type must match the
 * class cast for it in convert, or a ClassCastException follows. userType picks the direction
 * label. On a card, Status 3 shows the case image, and any other status shows up to four tags from
 * Requsert_tag in a nested horizontal list.
 */
package com.pelbenor.imapic.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.MyDesignListBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle

class DesignOrderAdapter(var activity: Activity,var userType:Int, dataList: ArrayList<MultiItemEntity>) :BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    init {
        addItemType(0, R.layout.item_design_title)
        addItemType(1, R.layout.item_design_order)
    }


    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity?) {

        when (helper.itemViewType) {
            0 -> {
                entity?.let {
                    val item = it as MyDesignListBean.DataBean
                    // The title layout's root must itself be a TextView, since itemView is cast to
                    // one directly.
                    val mView = helper.itemView as TextView
                    mView.text = item.OrderStatus
                }
            }
            1 -> {
                entity?.let {
                    val item = entity as MyDesignListBean.DataBean.OrderListBean

                    // userType 0 selects one label, and any other value selects the other.
                    helper.setText(R.id.UI_DesignDirection,if (userType == 0) "找TA设计" else "找我设计")
                            .setText(R.id.UI_StatusStr,item.StatusStr)
                            .setText(R.id.UI_LeftName,item.UserName)
                            .setText(R.id.UI_LeftAge,item.UserAge.toString())
                            .setText(R.id.UI_RightName,item.DesignerName)
                            .setText(R.id.UI_RightAge,item.DesignerAge.toString())
                            .setText(R.id.UI_DesignName,item.CaseDescription)
                            .setText(R.id.UI_DesignTime,"申请日期: ${item.CreateTime}")
                            .setImageResource(R.id.UI_LeftSex,if (item.UserSex==2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
                            .setImageResource(R.id.UI_RightSex,if (item.DesignerSex==2) R.drawable.icon_woman_y else R.drawable.icon_man_y)
                            .loadCircle(R.id.UI_LeftAvatar,item.UserFace?:"")
                            .loadCircle(R.id.UI_RightAvatar,item.DesignerFace?:"")

                    // Both sections are hidden first and then exactly one is shown, so a recycled
                    // card never keeps the other section visible.
                    helper.getView<LinearLayout>(R.id.UI_TagLayout).visibility = View.GONE
                    helper.getView<RelativeLayout>(R.id.UI_ImgLayout).visibility = View.GONE

                    if(item.Status==3){
                        helper.getView<RelativeLayout>(R.id.UI_ImgLayout).visibility = View.VISIBLE
                        helper.getView<ImageView>(R.id.UI_Img).load(item.CaseImage)
                    }else{
                        helper.getView<LinearLayout>(R.id.UI_TagLayout).visibility = View.VISIBLE
                        // Empty pieces are dropped before the limit of four, so ",a,,b,c,d,e"
                        // yields a, b, c, d; a null Requsert_tag skips the tag list setup
                        // entirely.
                        var tags=item.Requsert_tag?.split(",")?.filter {
                            it.isNotEmpty()
                        }?.take(4)
                        tags?.let { tagList ->
                            helper.getView<RecyclerView>(R.id.UI_Tags).apply {
                               // The tags are copied into a new ArrayList because take returns a
                               // List, while the constructor is given an ArrayList.
                               adapter = UserTagHorizontalAdapter(ArrayList<String>().apply { addAll(tagList) },R.layout.item_tag_horizontal_design)
                                layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
                            }
                        }
                    }

                }
            }
        }
    }
}
