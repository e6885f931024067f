/*
 * Settings screen that ties each row of its layout to an action: opening the profile and address
 * screens, clearing two disk caches, fetching a server config entry to show in a web text screen,
 * and signing out. All wiring happens once in initView, which onCreate calls after setContentView
 * because every findViewById lookup needs the inflated layout. The cache label is filled at setup
 * and changed afterwards only by the clean handler. About and Help run a request on an IO thread
 * and handle the reply on the main thread. Sign-out clears stored session keys, closes the screen
 * and posts a LogoutSucceedEvent.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HtmlTextBean
import com.pelbenor.imapic.config.LogoutSucceedEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.web.TextWebActivity
import com.pelbenor.imapic.utils.GlideCacheUtil
import com.pelbenor.imapic.utils.StringFormatUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MySetActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_set)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.UI_MyInfo).setOnClickListener {
            ActivityUtils.startActivity(
                this,
                MyInfoActivity::class.java
            )
        }
        findViewById<RelativeLayout>(R.id.UI_MyAddressManager).setOnClickListener {
            ActivityUtils.startActivity(
               AddressManagerActivity::class.java
            )
        }
        findViewById<RelativeLayout>(R.id.UI_CleanCache).setOnClickListener {
            // Both caches are summed in bytes. Both are cleared only when the sum is above zero,
            // so a second tap right after clearing shows the other toast.
            val cacheSize =
                CacheDiskUtils.getInstance().cacheSize + GlideCacheUtil.getInstance().getCacheSize(
                    this
                )
            if (cacheSize > 0) {
                CacheDiskUtils.getInstance().clear()
                GlideCacheUtil().clearImageDiskCache(this)
                // The label is set to a fixed text here instead of recomputing the two sizes.
                findViewById<TextView>(R.id.UI_CacheSize).text = "0B"
                ToastUtils.showShort("清理完成")
            }
            else{
                ToastUtils.showShort("无需清理")
            }
        }
        // Shows the same byte sum as the clean handler, formatted by StringFormatUtils. It is
        // computed once at setup, so it does not follow later cache growth while the screen stays
        // open.
        findViewById<TextView>(R.id.UI_CacheSize).text =
            StringFormatUtils.getNetFileSizeDescription(
                CacheDiskUtils.getInstance().cacheSize +
                        GlideCacheUtil.getInstance().getCacheSize(this)
            )

        findViewById<RelativeLayout>(R.id.UI_About).setOnClickListener {
            // subscribeOn runs the request on an IO thread. observeOn delivers the reply on the
            // main thread, where the intent is built and the activity is started.
            RetrofitManager.getInstance().apiService().GetConfigSystem("pelbenor_about")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<HtmlTextBean>() {
                    override fun onCompleted() {}

                    override fun onSuccess(model: HtmlTextBean) {
                        // If success is false, nothing happens and the user sees no toast.
                        if (model.success) {
                            val intent = Intent().apply {
                                setClass(this@MySetActivity, TextWebActivity::class.java)
                                putExtra("title", model.result.configTitle)
                                // configValue arrives Base64-encoded. Its decoded bytes become a
                                // String in the platform default charset, which TextWebActivity
                                // receives as the "url" extra.
                                putExtra("url", String(EncodeUtils.base64Decode(model.result.configValue)))
                            }
                            ActivityUtils.startActivity(intent)
                        }
                    }
                })
        }

        findViewById<RelativeLayout>(R.id.UI_Help).setOnClickListener {
            // Same flow as About; only the config key "pelbenor_help" differs.
            RetrofitManager.getInstance().apiService().GetConfigSystem("pelbenor_help")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<HtmlTextBean>() {
                    override fun onCompleted() {}

                    override fun onSuccess(model: HtmlTextBean) {
                        if (model.success) {
                            val intent = Intent().apply {
                                setClass(this@MySetActivity, TextWebActivity::class.java)
                                putExtra("title", model.result.configTitle)
                                putExtra("url", String(EncodeUtils.base64Decode(model.result.configValue)))
                            }
                            ActivityUtils.startActivity(intent)
                        }
                    }
                })
        }

        findViewById<TextView>(R.id.UI_Exit).setOnClickListener {
            // Sign-out removes the session and profile keys from the default SPUtils store so that
            // no stored identity remains.
            SPUtils.getInstance().remove("userId")
            SPUtils.getInstance().remove("token")
            SPUtils.getInstance().remove("ACCESS_TOKEN")
            SPUtils.getInstance().remove("USER_TYPE")
            SPUtils.getInstance().remove("USER_NICKNAME")
            SPUtils.getInstance().remove("USER_NAME")
            SPUtils.getInstance().remove("USER_FACE_IMAGE")
            SPUtils.getInstance().remove("userId")
            SPUtils.getInstance().remove("userId")
            SPUtils.getInstance().remove("userId")
            SPUtils.getInstance().remove("userId")
            // The screen finishes first, and then the event goes out on RxBus so that other
            // subscribers can react to the logout.
            finish()
            RxBus.get().post(LogoutSucceedEvent())
        }

        // Runs at the end of setup, after every listener and the cache label are in place.
        hideProgress()
    }

    override fun onBackPressed() {
        // Let fragments consume the back press first
        if (!FragmentUtils.dispatchBackPress(supportFragmentManager)) {
            // This runs only when no fragment handled the press, so the default behavior closes
            // the screen.
            super.onBackPressed()
        }
    }
}
