/*
 * Shows the current user's 3D works in a three-column grid and lets the user tick some of them. It
 * then sends the ticked ids for one order to the server. initView wires the buttons and adapter,
 * then loads the list. Checkbox taps flip isSelect on the shared case3DBeans list and keep
 * uploadSize in step. The upload button builds caseIds from that same list and closes the screen
 * when the server reports success.
 */
package com.pelbenor.imapic.ui.my

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.Case3DAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.Case3DBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_case3d_upload.*
import okhttp3.ResponseBody
import org.json.JSONObject

class Case3DUploadActivity : BaseActivity() {

    lateinit var case3DAdapter: Case3DAdapter
    /**
     * Number of ticked works, changed only by the checkbox handler; the upload button does nothing
     * but toast while it is zero.
     */
    var uploadSize = 0
    var orderId = ""
    /**
     * Comma-separated ids of the ticked works, rebuilt on each upload tap; ticking works with ids
     * 4 and 9 gives "4,9".
     */
    var caseIds = ""
    var case3DBeans = ArrayList<Case3DBean.DataBean>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case3d_upload)
        // The result is set to OK before anything happens, so the caller receives RESULT_OK even
        // when the user backs out without uploading.
        setResult(Activity.RESULT_OK)
        initView()
    }

    private fun initView() {
        orderId = intent.getStringExtra("orderId")

        hideProgress()

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_UploadCase.setOnClickListener {
            if (uploadSize > 0){
                // Reset first because uploadCase appends to caseIds rather than replacing it.
                caseIds = ""
                uploadCase()
            }else{
                ToastUtils.showShort("请先选择方案")
            }
        }

        case3DAdapter = Case3DAdapter(this, case3DBeans)
        case3DAdapter.setOnItemChildClickListener{_,view,position->
            when(view!!.id){
                R.id.UI_Cb ->{
                    // Each tap toggles the flag and moves the counter by one, so after two ticks
                    // the button reads "上传(2)" and after unticking both it reads "上传" again.
                    case3DBeans[position].isSelect = !case3DBeans[position].isSelect
                    if(case3DBeans[position].isSelect){
                        uploadSize++
                    }else{
                        uploadSize--
                    }
                    case3DAdapter.notifyItemChanged(position)
                    UI_UploadCase.text = if (uploadSize > 0) "上传($uploadSize)" else "上传"
                }
            }
        }
        UI_CustomerRecyclerView.addItemDecoration(CommonItemDecoration(10.dp2px(UI_CustomerRecyclerView.context),10.dp2px(UI_CustomerRecyclerView.context)))
        UI_CustomerRecyclerView.layoutManager = GridLayoutManager(this, 3)
        UI_CustomerRecyclerView.adapter = case3DAdapter

        refreshData()
    }


    private fun refreshData() {
        RetrofitManager.getInstance().apiService()
                .DesingerAll3DWorks(SPUtils.getInstance().getString("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<Case3DBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: Case3DBean) {
                        if (model.success==1){
                            // A success code of 1 replaces the whole list; any other code toasts
                            // the server message and leaves the current list unchanged.
                            case3DBeans.clear()
                            case3DBeans.addAll(model.Data)
                            case3DAdapter.notifyDataSetChanged()
                        }else{
                            ToastUtils.showShort(model.Message)
                        }
                    }

                })
    }

    private fun uploadCase() {
        case3DBeans.forEach {
            if (it.isSelect){
                caseIds+="${it.id},"
            }
        }
        // drop the trailing comma
        if (caseIds.isNotEmpty()){
            // Removes the trailing comma left by the loop, turning "4,9," into "4,9".
            caseIds = caseIds.substring(0,caseIds.length-1)
        }


        RetrofitManager.getInstance().apiService()
                .UploadDesigner3DWorks(orderId,caseIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {
                        // The raw body is parsed as JSON; a success value of 1 closes the screen,
                        // and any other value toasts the server's Message field.
                        val jsonBean = JSONObject(model.string())
                        if (jsonBean.optInt("success")==1){
                            finish()
                        }else{
                            ToastUtils.showShort(jsonBean.optString("Message"))
                        }
                    }

                })
    }

}
