/*
 * Fills design list rows with a community name, address, designer and user work counts, a photo,
 * and a description string built from useType, structure and buildDate.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.DesignListBean
import com.pelbenor.imapic.tools.load

class DesignListAdapter(var context:Context,var dataList:ArrayList<DesignListBean.ResultBean>) :BaseQuickAdapter<DesignListBean.ResultBean, BaseViewHolder>(R.layout.item_design_list,dataList) {


    override fun convert(helper: BaseViewHolder, item: DesignListBean.ResultBean) {

        // des joins a useType label and a structure label, each ending in a slash, then buildDate;
        // for example, useType 2 with structure 1 gives both labels before buildDate, while
        // useType 1 or any unlisted code adds nothing for that part.
        var des="";

        when(item!!.useType){
            0->des+="普通住宅/"
            2->des+="品牌公寓/"
            3->des+="精品酒店/"
            4->des+="民宿/"
        }
        when(item.structure){
            0->des+="平层式/"
            1->des+="复式楼/"
            2->des+="别墅/"
        }

        des+=item.buildDate


        helper.setText(R.id.UI_CommunityName,item.communityName)
                .setText(R.id.UI_Address,item.address)
                .setText(R.id.UI_CaseCount,"设计师作品${item.caseCount}/用户作品${item.ucCount}")
                .setText(R.id.UI_Structure,des)

        helper.getView<ImageView>(R.id.UI_DesignImage).load(item.photoUrl)


        }

}
