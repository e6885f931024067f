/*
 * Attaches a phone number to an account that signed in through a third-party login. The intent
 * extras carry the id parameter's name and value, the avatar, the nickname and an initial phone.
 * The code button validates the number and calls sendMessageRequest, which starts the countdown.
 * Submit runs checkLoginForm and then addUserRequest, which registers the user with source "2" and
 * stores userId and token. It then calls checkVerifyCodeRequest, which on a correct code calls
 * loginRequest. That call saves the profile to SharedPreferences, rebuilds Retrofit and finishes
 * with RESULT_OK.
 */
package com.pelbenor.imapic.ui.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CheckVerifyCode
import com.pelbenor.imapic.bean.OpenLoginBean
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_bind_phone.*

import okhttp3.ResponseBody

import retrofit2.HttpException

class BindPhoneActivity : BaseActivity() {

    /**
     * The caller chooses this name, and it becomes the map key whose value is paramsKeyId in the
     * addUserThird request.
     */
    private var paramsKey :String = ""
    private var paramsKeyId :String= ""
    private var face :String = ""
    private var nikeName :String= ""
    /**
     * The phone watcher keeps this in step with UI_Phone, trimmed. This value is the "phone" sent
     * to addUserThird.
     */
    private var phone :String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initView()
    }

    private fun initView() {
        hideProgress()
        paramsKey = intent.getStringExtra("paramsKey")
        paramsKeyId = intent.getStringExtra("paramsKeyId")
        face = intent.getStringExtra("face")
        nikeName = intent.getStringExtra("nikeName")
        phone= intent.getStringExtra("phone")
        UI_code.setCountDownColor(R.color.color_009C77, R.color.text_hint_1)
        UI_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // This runs the same phone checks as checkLoginForm, so a code is only requested
                // for a non-blank number that passes RegexUtils.isMobileExact.
                if (StringUtils.isTrimEmpty(UI_Phone.text.toString())) {
                    ToastUtils.showLong("输入手机号")
                    return
                }
                if (!RegexUtils.isMobileExact(UI_Phone.text.toString())) {
                    ToastUtils.showLong("输入有效的手机号")
                    return
                }
                sendMessageRequest()
            }

        })
        UI_Phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                this@BindPhoneActivity.phone = charSequence.toString().trim()
                // The button is enabled only for exactly 11 characters plus a non-blank code. The
                // length is taken before trimming, so " 1380013800" counts as 11 while phone
                // becomes the 10-character trimmed string.
                if (charSequence.length == 11 &&
                    !StringUtils.isTrimEmpty(UI_ETCode.text.toString())
                ) {
                    UI_loginSubmit.setEnabled(true)
                    // -1 is the ARGB int for opaque white, the enabled text color.
                    UI_loginSubmit.setTextColor(-1)
                } else {
                    UI_loginSubmit.setEnabled(false)
                    UI_loginSubmit.setTextColor(resources.getColor(R.color.color_C4C4C4))
                }
            }

        })
        UI_ETCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // This repeats the phone watcher's rule, so an edit in either field re-evaluates
                // the button.
                if (UI_Phone.text.toString().length == 11 &&
                    !StringUtils.isTrimEmpty(UI_ETCode.text.toString())
                ) {
                    UI_loginSubmit.setEnabled(true)
                    UI_loginSubmit.setTextColor(-1)
                } else {
                    UI_loginSubmit.setEnabled(false)
                    UI_loginSubmit.setTextColor(resources.getColor(R.color.color_C4C4C4))
                }
            }

        })
        // The text is set after the watchers are attached, so the prefilled number goes through
        // the phone watcher. That updates phone and leaves submit disabled while the code is
        // empty.
        UI_Phone.setText(phone)
        UI_loginSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Any 11 characters can enable the button, so the form is checked again here,
                // including the mobile-number regex.
                if (!checkLoginForm()) {
                    return
                }
                var param: HashMap<String, String> = HashMap<String, String>()
                param.put(paramsKey, paramsKeyId)
                param.put("face", face)
                param.put("nikeName", nikeName)
                param.put("phone", phone)
                Log.d("OkHttp===", param.toString())
                // paramsKeyId is passed as openid and written into the response's userName.
                addUserRequest(param, paramsKeyId)

            }

        })
        UI_Back.setOnClickListener {
            finish()
        }
    }

    private fun checkLoginForm(): Boolean {
        if (StringUtils.isTrimEmpty(UI_Phone.text.toString())) {
            ToastUtils.showLong("输入手机号")

            return false
        }
        if (!RegexUtils.isMobileExact(UI_Phone.text.toString())) {
            ToastUtils.showLong("输入有效的手机号")

            return false
        }
        if (StringUtils.isTrimEmpty(UI_ETCode.text.toString())) {
            ToastUtils.showLong("输入验证码")

            return false
        }
        return true

    }

    /**
     * The caller's map is changed in place by adding "source" = "2". The SMS code is not checked
     * until this registration reports success. If success is false, nothing further happens beyond
     * onCompleted hiding the progress.
     */
    private fun addUserRequest(param: HashMap<String, String>, openid: String) {
        showProgress()
        param.put("source", "2")
        val retrofitManager = RetrofitManager.instance
        retrofitManager.apiService().addUserThird(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<OpenLoginBean>() {
                override fun onSuccess(model: OpenLoginBean) {
                    if (model.success) {
                        SPUtils.getInstance().put("userId", model.result.id.toString())
                        SPUtils.getInstance().put("ACCESS_TOKEN", model.result.token)
                        model.result.userName = openid
                        showProgress()
                        // Chains the next step: the code check, and after it the login, only run
                        // after the third-party user is added.
                        checkVerifyCodeRequest()
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }

            })

    }

    /**
     * Logs in with the SMS code as the first argument and the phone as the second, the reverse of
     * checkVerifyCode. A blank error_description counts as success.
     */
    private fun loginRequest() {
        showProgress()
        val apiService = RetrofitManager.instance.apiService()
        val userBeanCall: Observable<UserBean>

        userBeanCall = apiService.loginNew(UI_ETCode.text.toString(), UI_Phone.text.toString())
        userBeanCall.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<UserBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: UserBean) {
                    if (StringUtils.isTrimEmpty(model.error_description)) {
                        // userId and USER_ACC are saved on every success. The token and profile
                        // fields are saved only when result is non-null.
                        SPUtils.getInstance().put("userId", model.userId.toString())
                        SPUtils.getInstance().put("USER_ACC", UI_Phone.text.toString())
                        if (model.result != null) {
                            SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                            SPUtils.getInstance().put("USER_TYPE", model.result.userType)
                            SPUtils.getInstance().put(
                                "USER_NICKNAME",
                                model.result.nickName
                            )
                            SPUtils.getInstance().put("USER_NAME", model.result.userName)
                            SPUtils.getInstance()
                                .put("USER_FACE_IMAGE", model.result.faceImage)
                        }
                        //重新创建retrofit对象
                        val retrofitManager: RetrofitManager = RetrofitManager.instance
                        // This comes after ACCESS_TOKEN and the other values are stored in
                        // SharedPreferences.
                        retrofitManager.afreshBuilder()
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showLong(model.error_description)
                    }
                }


                // For HTTP errors, the error body is parsed as a UserBean to show its
                // error_description. "网络异常" is shown when parsing throws or the field is null, and
                // no toast appears when there is no response or error body. hideProgress is called
                // here as well as in onCompleted.
                override fun onError(e: Throwable) {
                    if (e is HttpException) {
                        val exception = e as HttpException
                        LogUtils.e(exception.code().toString() + "   " + exception.message())
                        if (exception.response() != null && exception.response().errorBody() != null) {
                            val gson = Gson()
                            val errorBody = exception.response().errorBody()
                            val response: UserBean? = try {
                                gson.fromJson(errorBody?.string(), UserBean::class.java)
                            } catch (ex: Exception) {
                                null
                            }
                            ToastUtils.showLong(response?.error_description ?: "网络异常")
                        }
                    } else {
                        ToastUtils.showLong("网络异常")
                    }
                    hideProgress()
                }
            })
    }

    /**
     * Sends the phone first and the code second. The raw body is trimmed and parsed with Gson, and
     * the success flag decides whether loginRequest runs or a wrong-code toast appears.
     */
    private fun checkVerifyCodeRequest() {
        showProgress()
        val api = RetrofitManager.instance.apiService()
        api.checkVerifyCode(UI_Phone.text.toString(), UI_ETCode.text.toString())

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    val s = model.string().trim()
                    val verifyCode = Gson().fromJson(s, CheckVerifyCode::class.java)
                    if (verifyCode.success) {
                        loginRequest()
                    } else {
                        ToastUtils.showShort("输入的验证码有误")
                    }
                }

            })
    }

    /**
     * The countdown on UI_code starts only after the server accepts the send request, so a failed
     * request leaves the button ready to tap again.
     */
    private fun sendMessageRequest() {

        showProgress()
        val instance = RetrofitManager.instance
        val retrofitService = instance.apiService()
        retrofitService.sendMessage(UI_Phone.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: Any) {
                    UI_code.start()
                    LogUtils.i("Retrofit:请求成功")
                    ToastUtils.showShort("验证码发送成功")
                }
            })
    }
}
