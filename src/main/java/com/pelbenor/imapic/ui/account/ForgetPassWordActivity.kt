/*
 * Runs a two-step password reset on one screen. Step one checks a mobile number, asks the server
 * whether it is registered and, if it is, requests a code for it. Step two sends that number, a
 * six-character code and a new password. Only one of two layout sections is visible at a time,
 * switched by setPart, and indexPage remembers which one so the back button can step from the
 * second section to the first instead of closing. The number checked in step one is copied into
 * UI_Username, and step two reads it back from there rather than from the edit field.
 */
package com.pelbenor.imapic.ui.account

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CommonHttpBean
import com.pelbenor.imapic.bean.CommonV3Bean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget_pass_word.*

class ForgetPassWordActivity : BaseActivity() {
    // Holds which section is showing. In practice it is 1 or 2, and it is set only through
    // setPart.
    private var indexPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass_word)
        initView()
    }

    private fun initView() {
        setPart(1)
        UI_Part1Btn.setOnClickListener {
            val usernameText = UI_UsernameEditText.text.toString()

            // Rejects the input before any request is made, so a malformed number never shows the
            // progress indicator.
            if (!RegexUtils.isMobileExact(usernameText)) {
                ToastUtils.showLong("请填写正确手机号码")
                return@setOnClickListener
            }

            showProgress()
            RetrofitManager.getInstance().apiService().checkUserName(usernameText)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<CommonHttpBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CommonHttpBean) {
                            // The code is requested only after the server confirms the account
                            // exists. An unregistered number stops here with a toast, and the
                            // screen stays on step one.
                            if (model.result.isIsExist) {
                                showProgress()
                                RetrofitManager.getInstance().apiService().getQRcode(usernameText)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : HttpObserver<Any>() {
                                            override fun onCompleted() {
                                                hideProgress()
                                            }

                                            override fun onSuccess(model: Any) {
                                                ToastUtils.showShort("验证码发送成功")
                                                // Keeps the number that was actually sent the code,
                                                // so later edits to UI_UsernameEditText do not
                                                // change what step two submits.
                                                UI_Username.text = usernameText
                                                setPart(2)
                                            }
                                        })
                            } else {
                                ToastUtils.showLong("该账号未注册")
                            }
                        }
                    })
        }

        UI_Part2Btn.setOnClickListener {

            val codeText = UI_Code.text.toString()
            val passwordText = UI_Password.text.toString()

            // Only the length is checked: "12345" (5 characters) is rejected, while any six
            // characters, digits or not, pass.
            if (codeText.length != 6) {
                ToastUtils.showLong("请填写正确验证码")
                return@setOnClickListener
            }

            // A password made only of spaces counts as empty here.
            if (StringUtils.isTrimEmpty(passwordText)) {
                ToastUtils.showLong("请填写新密码")
                return@setOnClickListener
            }

            showProgress()
            RetrofitManager.getInstance().apiService().forgetPassword(UI_Username.text.toString(), codeText, passwordText)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<CommonV3Bean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CommonV3Bean) {
                            // On success the screen closes. On failure the server's msg is shown
                            // and the user stays on step two to retry.
                            if (model.success) {
                                finish()
                            } else {
                                ToastUtils.showLong(model.msg)
                            }
                        }
                    })
        }
        hideProgress()
    }

    // Any index other than 1 or 2 leaves both sections as they are, but it is still stored in
    // indexPage.
    fun setPart(index: Int) {
        if (index == 1) {
            UI_ForgetPart1.visibility = View.VISIBLE
            UI_ForgetPart2.visibility = View.GONE
        } else if (index == 2) {
            UI_ForgetPart1.visibility = View.GONE
            UI_ForgetPart2.visibility = View.VISIBLE
        }
        indexPage = index
    }

    // From step two, back returns to step one without clearing the fields already filled in. From
    // step one it behaves as usual.
    override fun onBackPressed() {
        if (indexPage == 2) setPart(1)
        else super.onBackPressed()
    }

}
