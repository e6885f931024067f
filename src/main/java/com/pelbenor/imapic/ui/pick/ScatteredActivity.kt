/*
 * Shows one case photo. The photoId extra (0 when absent) drives a photo-detail request, and a
 * successful reply fills the title, description and image from its result. Progress shows before
 * the request and hides in onCompleted, after success or failure.
 */
package com.pelbenor.imapic.ui.pick

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_scattered.*

/**
 * 选房结果的单张案例图：按 photoId 读取图片详情，显示图片、名称和描述
 */
class ScatteredActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scattered)
        UI_Back.setOnClickListener { finish() }
        showProgress()
        RetrofitManager.instance.apiService().getPhotoDetail(intent.getIntExtra("photoId", 0))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationDetailBean>() {
                override fun onSuccess(model: InspirationDetailBean) {
                    val photo = model.result
                    // A reply with success false or no result only shows the server msg and leaves
                    // the views unfilled.
                    if (!model.success || photo == null) {
                        ToastUtils.showShort(model.msg)
                        return
                    }
                    UI_Title.text = photo.photoName
                    UI_Description.text = photo.description
                    // load is the Glide extension from tools, so photoLocalUrl may be a URL or a
                    // file path.
                    UI_Photo.load(photo.photoLocalUrl)
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }
}
