/*
 * Lets the user pick a replacement case for a photo from a horizontal strip, then opens the web
 * view for the chosen case. initView reads photoId and caseId from the intent and must run before
 * initData, because the request uses photoId and the response preselects the row whose caseId
 * matches. The selected row has isCollect = 1 and every other row has 0. caseId and houseId follow
 * the selected row, and both buttons post CaseReplaceSuccessEvent, build the web URLs from these
 * values and close this screen.
 */
package com.pelbenor.imapic.ui.inspiration

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CaseReplaceAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CaseReplaceBean
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.config.CaseReplaceSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_case_replace.*

class CaseReplaceActivity : BaseActivity() {
    lateinit var caseReplaceAdapter: CaseReplaceAdapter
    var dataList = arrayListOf<CaseReplaceBean.DataBean>()
    // If an extra is missing, its value stays 0. houseId stays 0 until a row is matched or tapped.
    var photoId = 0
    var caseId = 0
    var houseId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_replace)
        initView()
        initData()
    }

    private fun initView() {
        photoId = intent.getIntExtra("photoId", 0)
        caseId = intent.getIntExtra("caseId", 0)
        caseReplaceAdapter = CaseReplaceAdapter(this@CaseReplaceActivity, dataList).apply {
            // A tap makes that row the only selected one. For example, a tap at position 1 of
            // three rows gives row 1 isCollect 1 and rows 0 and 2 isCollect 0, and caseId, houseId
            // and the large image all come from row 1.
            setOnItemClickListener { adapter, view, position ->
                this@apply.dataList.forEachIndexed { index, dataBean ->
                    if (index == position) {
                        dataBean.isCollect = 1
                        caseId = dataBean.caseId
                        houseId = dataBean.replceId
                        UI_CaseImage.load(dataBean.bigImg)
                    } else {
                        dataBean.isCollect = 0
                    }
                    caseReplaceAdapter.notifyDataSetChanged()
                }
            }
        }
        UI_RecyclerView.apply {
            layoutManager = LinearLayoutManager(this@CaseReplaceActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = caseReplaceAdapter
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(12, this@CaseReplaceActivity), 0, dp2px(18, this@CaseReplaceActivity),
                    dp2px(18, this@CaseReplaceActivity), dp2px(18, this@CaseReplaceActivity), dp2px(18, this@CaseReplaceActivity)
                )
            )
        }
        // Back does exactly what the replace button below does, not just close the screen.
        UI_Back.setOnClickListener {
            RxBus.get().post(CaseReplaceSuccessEvent())
            ActivityUtils.startActivity(Intent().apply {
                // With caseId 5 and houseId 7, the extras are BASE_URL followed by pana?caseId=5
                // and BASE_URL followed by ios3/case/editor.html?houseTypeId=7&caseId=5. photoId
                // is passed on unchanged.
                putExtra("url", "${BASE_URL}pana?caseId=$caseId")
                putExtra("url3D", "${BASE_URL}ios3/case/editor.html?houseTypeId=${houseId}&caseId=$caseId")
                putExtra("photoId", photoId)
                setClass(this@CaseReplaceActivity, PortraitGuideWebViewActivity::class.java)
            })
            finish()
        }
        UI_ReplaceInspiration.setOnClickListener {
            RxBus.get().post(CaseReplaceSuccessEvent())
            ActivityUtils.startActivity(Intent().apply {
                putExtra("url", "${BASE_URL}pana?caseId=$caseId")
                putExtra("url3D", "${BASE_URL}ios3/case/editor.html?houseTypeId=${houseId}&caseId=$caseId")
                putExtra("photoId", photoId)
                setClass(this@CaseReplaceActivity, PortraitGuideWebViewActivity::class.java)
            })
            finish()
        }

    }

    private fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getReplacePic(photoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<CaseReplaceBean>() {
                override fun onSuccess(t: CaseReplaceBean) {
                    // Only Code 200 replaces the list. Any other code keeps the old rows and shows
                    // the server's Message as a toast.
                    if (t.Code == 200) {
                        dataList.clear()
                        // Preselects the row whose caseId equals the one from the intent and takes
                        // houseId and the image from it. If no row matches, every row is
                        // unselected, houseId keeps its old value and no image is loaded.
                        t.Data.forEachIndexed { index, dataBean ->
                            if (caseId == dataBean.caseId) {
                                dataBean.isCollect = 1
                                caseId = dataBean.caseId
                                houseId = dataBean.replceId
                                UI_CaseImage.load(dataBean.bigImg)
                            } else {
                                dataBean.isCollect = 0
                            }
                            dataList.add(dataBean)
                        }
                        caseReplaceAdapter.notifyDataSetChanged()
                    } else
                        ToastUtils.showShort(t.Message)
                }

                override fun onCompleted() {
                    // Hides the progress indicator shown at the start of initData.
                    hideProgress()
                }
            })
    }
}
