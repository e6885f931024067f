/*
 * Opens the detail screen for a tapped product through the route "/guidance/details/activity",
 * passing the item's Id as "caseid". Users who are not logged in get the login screen instead.
 */
package com.pelbenor.imapic.ui.pick

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.checkLogin

object ProductItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

        if (!checkLogin()) {
            ActivityUtils.startActivity(LoginRegisterActivity::class.java)
            return
        }

        // The adapter's items must be TowerProductBean.resultModelsBean, or the cast throws.
        ARouter.getInstance().build("/guidance/details/activity")
                .withInt("caseid", (adapter!!.data[position] as TowerProductBean.resultModelsBean).Id)
                .navigation()

    }
}
