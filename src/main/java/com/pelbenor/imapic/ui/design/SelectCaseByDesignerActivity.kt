/*
 * Shows a designer's cases in a vertical list, lets the user tick exactly one, and on Next opens a
 * portrait web page carrying the designer id and chosen case id. Tapping a case cover instead
 * opens that case's own link in a landscape web page. The activity owns the selected id and copies
 * it into the adapter's selectIdAdapter on every change, so the adapter can draw the ticked
 * checkbox. initView builds the adapter once in onCreate, and initData refills the same dataList
 * from the network on every onStart.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.SelectCaseByDesignerAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.SelectCaseByDesignerBean
import com.pelbenor.imapic.config.SELECT_LABEL_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.ui.web.PortraitWebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_case_by_designer.*

class SelectCaseByDesignerActivity : BaseActivity() {
    lateinit var selectCaseByDesignerAdapter: SelectCaseByDesignerAdapter
    val dataList = ArrayList<SelectCaseByDesignerBean.DataBean>()
    // Holds the CaseId of the ticked case, with -1 meaning nothing is ticked; Next is blocked
    // while it is -1.
    var selectId: Int = -1
    private var designerId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_case_by_designer)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Loading here rather than in onCreate refetches the list each time the activity becomes
        // visible again, for example after returning from the landscape case page.
        initData()
    }

    private fun initView() {
        designerId = intent.getStringExtra("designerId")
        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_Next.setOnClickListener {
            if (selectId == -1)
                ToastUtils.showLong("请选择一张喜爱的作品")
            else {
                val intent = Intent()
                intent.setClass(this@SelectCaseByDesignerActivity, PortraitWebActivity::class.java)
                intent.putExtra("userID", designerId)
                intent.putExtra("caseID", selectId.toString())
                intent.putExtra("url", SELECT_LABEL_HTML)
                ActivityUtils.startActivity(intent)
                // Finishing after launch means pressing back on the web page does not come back to
                // this selection screen.
                finish()
            }
        }
        // selectId is an Int and is passed by value. Later selection changes reach the adapter
        // only through selectIdAdapter.
        selectCaseByDesignerAdapter = SelectCaseByDesignerAdapter(
                selectId,
                dataList
        )
        selectCaseByDesignerAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_CheckBox -> {
                    LogUtils.i("notify前 修改前$selectId")
                    // Clicking the already selected case clears the selection
                    selectId = if (selectId == dataList[position].CaseId)
                        -1
                    else
                        dataList[position].CaseId
                    LogUtils.i("notify前 修改后$selectId")
                    // Must be set before the notify below, because the rebind reads
                    // selectIdAdapter to decide which box is checked.
                    selectCaseByDesignerAdapter.selectIdAdapter = selectId
                    // A full refresh is needed so the previously ticked row redraws unchecked as
                    // well as the new one checked.
                    adapter.notifyDataSetChanged()
                    LogUtils.i("notify后 修改后$selectId")
                }
                R.id.UI_Cover -> {
                    val intent = Intent()
                    intent.setClass(
                            this@SelectCaseByDesignerActivity,
                            LandscapeWebActivity::class.java
                    )
                    intent.putExtra("userID", designerId)
                    // The case id goes out as a String, matching the form Next uses.
                    intent.putExtra("caseID", dataList[position].CaseId.toString())
                    intent.putExtra("url", dataList[position].Link)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_RecyclerView.adapter = selectCaseByDesignerAdapter
    }

    private fun initData() {
        RetrofitManager
                .getInstance()
                .apiService()
                .getDesignerCaseList(designerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<SelectCaseByDesignerBean>() {
                    override fun onSuccess(model: SelectCaseByDesignerBean) {
                        // Clearing first makes each onStart reload replace the list instead of
                        // appending duplicates; selectId is kept across reloads.
                        dataList.clear()
                        dataList.addAll(model!!.Data)
                        selectCaseByDesignerAdapter.notifyDataSetChanged()
                    }

                    override fun onCompleted() {
                    }
                })
    }
}
