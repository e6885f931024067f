/*
 * Shows one design invitation, keyed by the "orderid" extra. It loads the invitation from the
 * server, then fills a header with the requester's profile, house details and reference images,
 * and lists case entries that open in a web view. Both action buttons first call a status-update
 * endpoint, and only after it succeeds do they open either the 3D case upload screen, started for
 * a result, or the new-case screen. Coming back from a screen started for a result reloads the
 * whole page. After any successful status update, isFreshUI makes the back button report RESULT_OK
 * to the opener.
 */
package com.pelbenor.imapic.ui.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AppointmentItemAdapter
import com.pelbenor.imapic.adapter.DesignInvitedCaseAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.bean.DesignInvitedDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.loadCircle
import com.pelbenor.imapic.ui.design.DesignInvitedActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_design_invited_detail.*

import okhttp3.ResponseBody

class DesignInvitedDetailActivity : BaseActivity() {

    lateinit var customerAdapter: AppointmentItemAdapter
    lateinit var designInvitedCaseAdapter: DesignInvitedCaseAdapter
    /**
     * Read once in initView and used as the key for both the detail request and the status-update
     * request, so the opener must pass "orderid".
     */
    var orderid = ""
    /**
     * Set to true after any successful status update and never reset, so every later back press
     * returns RESULT_OK.
     */
    var isFreshUI = false
    /**
     * Backing list shared with customerAdapter by reference; refreshUI clears and rebuilds it from
     * the comma-separated image URLs.
     */
    var customerList = arrayListOf<AppointmentBean.WroksBean>()
    /**
     * Backing list shared with designInvitedCaseAdapter; it is cleared and refilled from Table1 on
     * every reload.
     */
    var tabelList = arrayListOf<DesignInvitedDetailBean.Table1SubBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_invited_detail)
        initView()
    }

    private fun initView() {
        hideProgress()
        orderid = intent.getStringExtra("orderid")

        UI_BackBtn.setOnClickListener {
            if (isFreshUI) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                finish()
            }
        }

        // Both buttons go through one request, and the view id passed in tells onSuccess which
        // screen to open.
        UI_UploadCase.setOnClickListener {
            updateDesignStautsRequest(R.id.UI_UploadCase)
        }

        UI_NewCase.setOnClickListener {
            updateDesignStautsRequest(R.id.UI_NewCase)
        }

        customerAdapter = AppointmentItemAdapter(this, customerList, true, false)
        UI_CustomerRecyclerView.addItemDecoration(
            CommonItemDecoration(dp2px(10, UI_CustomerRecyclerView.context), dp2px(10, UI_CustomerRecyclerView.context))
        )
        UI_CustomerRecyclerView.adapter = customerAdapter
        // Reference images are laid out in three columns.
        val customerManager = GridLayoutManager(this, 3)
        customerManager.isAutoMeasureEnabled = true
        customerManager.isSmoothScrollbarEnabled = true
        UI_CustomerRecyclerView.layoutManager = customerManager
        UI_CustomerRecyclerView.isNestedScrollingEnabled = false
        UI_CustomerRecyclerView.setHasFixedSize(true)

        designInvitedCaseAdapter = DesignInvitedCaseAdapter(this, tabelList)
        // The entry is read from the adapter's own data at position p, which is tabelList, and its
        // link is passed as "url" to the landscape web view.
        designInvitedCaseAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, p ->
            val intent = Intent()
            val data = designInvitedCaseAdapter.data[p]
            intent.putExtra("url", data.link)
            intent.setClass(this, LandscapeGuideWebViewActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_DesignRecyclerView.addItemDecoration(
            CommonItemDecoration(dp2px(10, UI_DesignRecyclerView.context), dp2px(10, UI_DesignRecyclerView.context))
        )
        val designManager = LinearLayoutManager(this)
        designManager.isAutoMeasureEnabled = true
        designManager.isSmoothScrollbarEnabled = true
        UI_DesignRecyclerView.layoutManager = designManager
        UI_DesignRecyclerView.adapter = designInvitedCaseAdapter
        UI_DesignRecyclerView.isNestedScrollingEnabled = false
        UI_DesignRecyclerView.setHasFixedSize(true)

        // First load; onActivityResult reloads again later.
        refreshData()

    }

    private fun refreshData() {
        // The progress indicator stays up until onCompleted hides it.
        showProgress()
        RetrofitManager.getInstance().apiService().InvitationDetail(orderid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<DesignInvitedDetailBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: DesignInvitedDetailBean) {
                    // A success value other than 1 shows a "network error" toast and leaves the
                    // page as it was.
                    if (model.success == 1) {

                        // Only the first Table row fills the header; if Table is null or empty,
                        // the header keeps its previous contents.
                        if (model.Data.Table != null && model.Data.Table!!.size != 0) {
                            refreshUI(model.Data.Table!![0])
                        }

                        //Table1
                        tabelList.clear()
                        // With no Table1 rows, the divider v2 and the case list are hidden. The
                        // adapter is still notified, so rows from an earlier load disappear.
                        if (model.Data.Table1 != null && model.Data.Table1!!.size != 0) {
                            v2.visibility = View.VISIBLE
                            UI_DesignRecyclerView.visibility = View.VISIBLE
                            tabelList.addAll(model.Data.Table1!!)
                        } else {
                            v2.visibility = View.GONE
                            UI_DesignRecyclerView.visibility = View.GONE
                        }
                        designInvitedCaseAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort("网络异常")
                    }
                }

            })
    }

    private fun updateDesignStautsRequest(id: Int) {
        showProgress()
        RetrofitManager.getInstance().apiService().UpdateDesignStauts(orderid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    // Set before navigating, so the back button reports RESULT_OK even if the user
                    // returns straight away.
                    isFreshUI = true
                    when (id) {
                        R.id.UI_UploadCase -> {
                            // Request code 100 comes back through onActivityResult, which reloads
                            // the detail whatever the result.
                            ActivityUtils.startActivityForResult(this@DesignInvitedDetailActivity, Intent().also {
                                it.setClass(this@DesignInvitedDetailActivity, Case3DUploadActivity::class.java)
                                it.apply {
                                    putExtra("orderId", orderid)
                                }
                            }, 100)
                        }
                        R.id.UI_NewCase -> {
                            ActivityUtils.startActivity(Intent().also {
                                it.setClass(this@DesignInvitedDetailActivity, DesignInvitedActivity::class.java)
                                it.putExtra("designOrderId", orderid)
                            })
                        }
                    }
                }
            })
    }

    private fun refreshUI(bean: DesignInvitedDetailBean.TableSubBean) {
        // createTime must match yyyy-MM-dd'T'HH:mm:ss or parse throws ParseException. The
        // reformatted text drops the seconds and puts two spaces between the date and the time.
        val simpleDateStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val simulationDate: Date = simpleDateStr.parse(bean.createTime)
        val system = SimpleDateFormat("yyyy-MM-dd  HH:mm")
        val time = system.format(simulationDate)

        loadCircle(UI_Img, bean.FaceImage)
        UI_Name.text = bean.Nickname
        UI_Time.text = time
        load(UI_ImgHouseType, bean.huxingImg)
        UI_TvHouseType.text = bean.huxingName
        UI_TvHouseLocation.text = bean.xiaoquName
        UI_TvHouseSubLocation.text = bean.district
        UI_Phone.text = bean.userPhone
        UI_TvDescription.text = bean.request

        //图集
        customerList.clear()
        //根据逗号来切割图片地址
        if (!bean.imgUrls.isNullOrEmpty())
            // The if above guards only this if/else, so a null or empty imgUrls leaves the list
            // empty. For example, "a.jpg,b.jpg" yields two items and "a.jpg" yields one, while a
            // trailing comma in "a.jpg," adds a second item with an empty URL.
            if (bean.imgUrls.contains(",")) {
                bean.imgUrls.split(",").forEach {
                    val worksBean = AppointmentBean.WroksBean()
                    worksBean.case_image = it
                    customerList.add(worksBean)
                }
            } else {
                val worksBean = AppointmentBean.WroksBean()
                worksBean.case_image = bean.imgUrls
                customerList.add(worksBean)
            }
        // Notified even when the list is empty, so images from an earlier load are removed.
        customerAdapter.notifyDataSetChanged()
    }

    /**
     * Reloads for every returning result, whatever the requestCode or resultCode, which picks up
     * changes made by the upload screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshData()
    }


}
