/*
 * Fetches the default box shapes from the API and shows them in up to five fixed layout slots,
 * each with an image and a name, in a full-screen screen. Tapping a slot opens a landscape web
 * editor whose URL carries that shape's Type. initView wires the back button and a retry handler
 * that repeats the same request as initData. A reply whose success flag is not 1 shows the network
 * error view.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxShapeBean
import com.pelbenor.imapic.config.HOUSE_EDITOR_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.web.LandscapeWebActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_choose_shape.*

class ChooseShapeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The layout has to be set before initView, because the synthetic view references such as
        // UI_Back are looked up in this content view.
        setContentView(R.layout.activity_choose_shape)
        initView()
        initData()
    }

    private fun initView() {
        UI_Back.setOnClickListener { finish() }
        showNetworkErr(false)
        setNetworkRefreshListener {
            // Retry shows the progress indicator again; onCompleted hides it once the repeated
            // request finishes.
            showProgress()
            initData()
            showNetworkErr(false)
        }
    }

    private fun initData() {
        // The request runs on the io scheduler and its results arrive on the main thread, so
        // onSuccess can update views directly.
        RetrofitManager.getInstance().apiService().getDefaultShape()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<BoxShapeBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: BoxShapeBean) {
                        if (model.success == 1) {
                            // Only the first five shapes have a slot in the layout
                            model.Data.forEachIndexed { index, data ->
                                when (index) {
                                    0 -> setLayoutUI(UI_Layout1, data)
                                    1 -> setLayoutUI(UI_Layout2, data)
                                    2 -> setLayoutUI(UI_Layout3, data)
                                    3 -> setLayoutUI(UI_Layout4, data)
                                    4 -> setLayoutUI(UI_Layout5, data)
                                }
                            }
                        } else {
                            showNetworkErr(true)
                        }
                    }
                })
    }

    // Each slot must hold an ImageView as child 0 and a TextView as child 1, or the casts below
    // throw ClassCastException.
    private fun setLayoutUI(relativeLayout: RelativeLayout, data: BoxShapeBean.DataBean) {
        relativeLayout.setOnClickListener { skipWeb("${data.Type}") }
        val imageView = relativeLayout.getChildAt(0) as ImageView
        imageView.load(data.ImageUrl)
        val textView = relativeLayout.getChildAt(1) as TextView
        textView.text = data.Name
    }

    private fun skipWeb(typeid: String) {
        val intent = Intent()
        intent.setClass(this, LandscapeWebActivity::class.java)
        // For a shape with Type 3, the URL becomes HOUSE_EDITOR_HTML followed by "?houseTypeId=3".
        intent.putExtra("url", HOUSE_EDITOR_HTML + "?houseTypeId=" + typeid)
        ActivityUtils.startActivity(intent)
    }
}
