/*
 * Hosts a zxing CaptureFragment with a custom camera layout and routes each decoded text by its
 * prefix. Text starting with "boxid:" opens box details. Text starting with "type:" is split into
 * key:value pairs and dispatched by type to the guidance, work or product screens. Any other text
 * shows a toast. A lightState flag keeps the torch toggle's label and icon in step with the torch.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.ui.box.BoxDetailsActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.activity_qrcode.*

class QRCodeActivity : BaseActivity() {

    // Starts false, so the first tap on the torch button turns the torch on.
    private var lightState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        initView()
    }

    private fun initView() {
        UI_QRCodeBack.setOnClickListener { finish() }

        // 将自定义的布局文件设置给ZxingLibrary
        val captureFragment = CaptureFragment()
        // The custom layout is passed as fragment arguments, so this has to happen before the
        // fragment is committed at the end of initView.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        //二维码解析回调函数
        captureFragment.setAnalyzeCallback(object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {

                result?.let {
                    // For example, "boxid:42" yields 42. The text after the prefix goes through
                    // toInt, so it has to be digits.
                    if (result.startsWith("boxid:")) {
                        val productId =
                            result.subSequence("boxid:".length, result.length)
                                .toString()
                                .toInt()
                        Intent().apply {
                            setClass(this@QRCodeActivity, BoxDetailsActivity::class.java)
                            putExtra("boxid", productId)
                        }.let { ActivityUtils.startActivity(it) }
                        finish()

                    } else if (result.startsWith("type:")) {
                        val map = HashMap<String, String>()
                        // For example, "type:3&productId:7" becomes {type=3, productId=7}. A piece
                        // without a colon is skipped by continue. For "a:b:c" only "b" is kept,
                        // and a repeated key overwrites the earlier value.
                        val group = result.split("&")
                        for (item in group) {
                            val groupItems = item.split(":")
                            map[groupItems[0]] = groupItems.getOrNull(1) ?: continue
                        }
                        // If type is missing or has any other value, nothing happens and the
                        // scanner stays open.
                        map["type"]?.let {
                            when {
                                TextUtils.equals(it, "1") -> {
                                    // 小绘导览
                                    map["caseID"]?.takeIf { it.isNotEmpty() }?.let { caseId ->
                                        ARouter.getInstance()
                                            .build("/guidance/details/activity")
                                            .withInt("caseid", caseId.toInt())
                                            .navigation()
                                        // The scanner closes only when a non-empty caseID was
                                        // found.
                                        finish()
                                    }
                                }

                                // Unlike the other branches, this one never calls finish, so the
                                // scanner stays beneath the work screen, which receives
                                // isQRCode=true.
                                TextUtils.equals(it, "2") -> {
                                    // 设计作品信息
                                    map["caseID"]?.takeIf { it.isNotEmpty() }?.let { caseId ->
                                        Intent().apply {
                                            setClass(
                                                this@QRCodeActivity,
                                                WorkDetailsActivity::class.java
                                            )
                                            putExtra("caseId", caseId.toInt())
                                            putExtra("isQRCode", true)
                                        }.let { ActivityUtils.startActivity(it) }
                                    }
                                }

                                TextUtils.equals(it, "3") -> {
                                    // 艺术品信息
                                    map["productId"]?.takeIf { it.isNotEmpty() }?.let { productId ->
                                        Intent().apply {
                                            setClass(
                                                this@QRCodeActivity,
                                                ProductDetailsActivity::class.java
                                            )
                                            putExtra("productId", productId.toInt())
                                        }.let {
                                            ActivityUtils.startActivity(it)
                                            finish()
                                        }
                                    }
                                }

                                else -> {}
                            }
                        }

                    } else {
                        // Reached by any non-null text without either prefix. A null result does
                        // nothing.
                        ToastUtils.showLong("不是有效的二维码")
                    }
                }
            }

            // A failed decode is ignored and scanning simply continues.
            override fun onAnalyzeFailed() {

            }
        })

        // Each tap sets the torch, label and icon to the opposite of lightState, then flips the
        // flag so the next tap reverses them.
        UI_LightSwitchImage.setOnClickListener {
            if (lightState) {
                CodeUtils.isLightEnable(false)
                UI_LightSwitch.text = "打开手电筒"
                UI_LightSwitchImage.setImageResource(R.drawable.dj_smg)
            } else {
                CodeUtils.isLightEnable(true)
                UI_LightSwitch.text = "关闭手电筒"
                UI_LightSwitchImage.setImageResource(R.drawable.dj_smk)
            }
            lightState = !lightState
        }

        // Replacing the container attaches the scanner after its analyze callback has already been
        // set.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment)
            .commit()
        hideProgress()
    }
}
