/*
 * Opens the details page for a tapped product, and sends users who are not logged in to the login
 * screen instead.
 */
package com.pelbenor.imapic.ui.main

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.checkLogin

internal object PickingProductClickListener : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (!checkLogin()) {
            ActivityUtils.startActivity(LoginRegisterActivity::class.java)
        } else {
            // Assumes the adapter's items are resultModelsBean; the product's Id is passed as
            // caseid to the routed page.
            ARouter.getInstance().build("/guidance/details/activity")
                .withInt("caseid", (adapter!!.data[position] as TowerProductBean.resultModelsBean).Id)
                .navigation()
        }
    }

}
