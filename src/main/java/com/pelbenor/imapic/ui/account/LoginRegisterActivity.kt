/*
 * Runs a phone-number login screen that also registers numbers the server doesn't know, plus QQ
 * and WEIXIN login. Phone flow: the code button validates the number and calls sendMessageRequest.
 * Submit calls checkUserNameRequest, which goes to checkVerifyCodeRequest directly for existing
 * names or through registerRequest first for new ones, and a verified code leads to loginRequest.
 * Third-party flow: getPlatformInfo, then the shared listener, openLogin, then
 * getUserByOpenIdRequest, which either opens BindPhoneActivity with request code 100 or calls
 * loginThirdRequest. Every successful path stores user fields in SPUtils, calls afreshBuilder,
 * posts LoginSucceedEvent and finishes.
 */
package com.pelbenor.imapic.ui.account

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CheckVerifyCode
import com.pelbenor.imapic.bean.CommonHttpBean
import com.pelbenor.imapic.bean.HtmlTextBean
import com.pelbenor.imapic.bean.OpenLoginBean
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.web.TextWebActivity
import com.google.gson.Gson
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_login_register.*

import okhttp3.ResponseBody

import retrofit2.HttpException

class LoginRegisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register)
        initView()
    }

    private fun initView() {
        // Starts with the progress indicator hidden; each request below shows it and hides it
        // again when the request ends.
        hideProgress()
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // agreement title would not respond.
        UI_protocol.movementMethod = LinkMovementMethod.getInstance()

        // SpanUtils applies each setForegroundColor and setClickSpan to the segment appended just
        // before it: the grey colour covers only the lead-in text, and black plus the click
        // handler cover only the agreement title.
        UI_protocol.text = SpanUtils().apply {
            append("登录/注册即代表同意")
            setForegroundColor(Color.parseColor("#999999"))
            append("《得见用户协议》")
            setForegroundColor(Color.parseColor("#000000"))
            setClickSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false     // 去掉下划线
                }

                override fun onClick(widget: View) {
                    // The agreement page is not fixed here; getConfigRequest fetches its title and
                    // address from the server on each tap.
                    getConfigRequest()
                }
            })
        }.create()
        UI_code.setCountDownColor(R.color.color_009C77, R.color.text_hint_1)
        UI_Close.setOnClickListener {
            finish()
        }
        // Repeats the first two checks of checkLoginForm but not the code check, since the code
        // has not been sent yet at this point.
        UI_code.setOnClickListener {
            if (StringUtils.isTrimEmpty(UI_Phone.text.toString())) {
                ToastUtils.showLong("输入手机号")
                return@setOnClickListener
            }
            if (!RegexUtils.isMobileExact(UI_Phone.text.toString())) {
                ToastUtils.showLong("输入有效的手机号")
                return@setOnClickListener
            }

            sendMessageRequest()
        }

        // Pre-fills the number last saved under USER_ACC by a successful loginRequest or
        // loginThirdRequest.
        if (!StringUtils.isTrimEmpty(SPUtils.getInstance().getString("USER_ACC"))) {
            UI_Phone.setText(SPUtils.getInstance().getString("USER_ACC"))
        }

        UI_loginSubmit.setOnClickListener {
            if (!checkLoginForm()) {
                return@setOnClickListener
            }

            // The server decides whether this number logs in or is registered first; see
            // checkUserNameRequest.
            checkUserNameRequest()
        }

        // One listener serves both the QQ and WEIXIN buttons; the platform arrives as a callback
        // argument. UI work is wrapped in runOnUiThread so toasts and the indicator change on the
        // main thread whichever thread calls back.
        var uMAuthListener1 = object : com.umeng.socialize.UMAuthListener {
            override fun onStart(p0: SHARE_MEDIA?) {
                // Hides the indicator that the button click showed as soon as authorization
                // begins.
                hideProgress()
                LogUtils.i("授权开始的回调")
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>) {
                runOnUiThread {
                    hideProgress()
                }
                // Reads the uid, iconurl and name keys from the returned map; a missing key yields
                // null and is passed on as is, while a null platform makes the !! throw.
                openLogin(data["uid"], platform!!, data["iconurl"], data["name"])
                LogUtils.i("登录成功")
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                runOnUiThread {
                    ToastUtils.showLong("登录取消")
                    LogUtils.i("登录取消")
                    hideProgress()
                }
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                runOnUiThread {
                    hideProgress()
                    ToastUtils.showLong("登录失败")
                    LogUtils.i("登录失败")
                }
            }
        }

        // Shows the indicator before handing control to the authorization UI.
        UI_loginQQ.setOnClickListener {
            showProgress()
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, uMAuthListener1)
        }

        UI_loginWinx.setOnClickListener {
            showProgress()
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, uMAuthListener1)
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with its own toast. For example,
     * "123" is not blank but fails isMobileExact, and a valid number with a blank code field fails
     * the last check.
     */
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
     * Maps the platform to the server's parameter name: WEIXIN gives "weixinId", QQ gives "qqId",
     * and any other platform keeps the "qqId" default. For example, WEIXIN with uid "abc" builds
     * {"weixinId": "abc"}. openid.toString() turns a null id into the text "null".
     */
    internal fun openLogin(openid: String?, type: SHARE_MEDIA, face: String?, nickname: String?) {
        hideProgress()
        var paramsKey = "qqId"
        when (type) {
            SHARE_MEDIA.WEIXIN -> paramsKey = "weixinId"
            SHARE_MEDIA.QQ -> paramsKey = "qqId"
            else -> {
            }
        }

        val param = HashMap<String, String>()
        param[paramsKey] = openid.toString()
        getUserByOpenIdRequest(paramsKey, openid.toString(), face, nickname, param)
    }

    /**
     * Request code 100 matches both BindPhoneActivity launches in getUserByOpenIdRequest. Only
     * RESULT_OK ends the screen the same way a direct login does; any other result leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            RetrofitManager.getInstance().afreshBuilder()
            RxBus.get().post(LoginSucceedEvent())
            finish()
        }
    }

    /**
     * A successful reply with a null result means no account is tied to this open id, so the user
     * is sent to bind a phone. A non-null result stores the profile, then binds if the account has
     * no cellPhone, or otherwise logs in through loginThirdRequest. A reply without success only
     * shows its msg.
     */
    private fun getUserByOpenIdRequest(paramsKey: String, openid: String?, face: String?, nikeName: String?, param: HashMap<String, String>) {
        showProgress()
        RetrofitManager.getInstance().apiService().getUserByOpenId(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<OpenLoginBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: OpenLoginBean) {
                        if (model.success) {
                            if (model.result == null) {
                                ActivityUtils.startActivityForResult(this@LoginRegisterActivity,
                                        Intent().apply {
                                            setClass(this@LoginRegisterActivity, BindPhoneActivity::class.java)
                                            putExtra("paramsKey", paramsKey)
                                            putExtra("paramsKeyId", openid)
                                            // A null avatar becomes an empty string, while a null
                                            // nickname is passed as null; the current phone field
                                            // text goes along as the phone.
                                            putExtra("face", face ?: "")
                                            putExtra("nikeName", nikeName)
                                            putExtra("phone", UI_Phone.text.toString())
                                        }
                                        , 100)

                            } else {
                                // The profile is written before choosing between binding and
                                // logging in, so it is stored on both paths.
                                SPUtils.getInstance().put("userId", model.result.id.toString())
                                SPUtils.getInstance().put("USER_TYPE", model.result.userType)
                                SPUtils.getInstance().put("USER_NICKNAME", model.result.nickName)
                                SPUtils.getInstance().put("USER_NAME", model.result.userName)
                                SPUtils.getInstance().put("USER_FACE_IMAGE", model.result.faceImage)

                                if (model.result.cellPhone.isNullOrEmpty()) {
                                    ActivityUtils.startActivityForResult(this@LoginRegisterActivity,
                                            Intent().apply {
                                                setClass(this@LoginRegisterActivity, BindPhoneActivity::class.java)
                                                putExtra("paramsKey", paramsKey)
                                                putExtra("paramsKeyId", openid.toString())
                                                putExtra("face", face ?: "")
                                                putExtra("nikeName", nikeName)
                                                putExtra("phone", UI_Phone.text.toString())
                                            }
                                            , 100)
                                } else {
                                    loginThirdRequest(openid)
                                }
                            }

                        } else {
                            ToastUtils.showShort(model.msg)
                        }
                    }
                })
    }

    /**
     * Sends the code, or the fixed literal "pelbenor" when the code field is empty, along with the
     * phone number. Within this class it is only reached after checkVerifyCodeRequest has accepted
     * the code.
     */
    private fun loginRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .loginNew(if (UI_ETCode.text.toString().isNullOrEmpty()) "pelbenor" else UI_ETCode.text.toString(), UI_Phone.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: UserBean) {
                        // A blank error_description counts as success. userId, USER_ACC and
                        // ACCESS_TOKEN are always written, and the profile fields only when result
                        // is present.
                        if (StringUtils.isTrimEmpty(model.error_description)) {
                            SPUtils.getInstance().put("userId", model.userId.toString())
                            SPUtils.getInstance().put("USER_ACC", UI_Phone.text.toString())
                            SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                            if (model.result != null) {
                                SPUtils.getInstance().put("USER_TYPE", model.result.userType)
                                SPUtils.getInstance().put("USER_NICKNAME", model.result.nickName)
                                SPUtils.getInstance().put("USER_NAME", model.result.userName)
                                SPUtils.getInstance().put("USER_FACE_IMAGE", model.result.faceImage)
                            }
                            // Runs after the SPUtils writes and before the event is posted and the
                            // screen finishes.
                            RetrofitManager.getInstance().afreshBuilder()
                            RxBus.get().post(LoginSucceedEvent())
                            finish()
                        } else {
                            ToastUtils.showLong(model.error_description)
                        }
                    }

                    // For HTTP errors the error body is parsed as a UserBean to show its
                    // error_description. A body that fails to parse shows "网络异常", and a missing
                    // response or body shows no toast. Non-HTTP errors always show "网络异常". The
                    // indicator is hidden here as well as in onCompleted.
                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            LogUtils.e(e.code().toString() + "   " + e.message())
                            if (e.response() != null && e.response().errorBody() != null) {
                                // string() consumes the error body, so it can be read only once; a
                                // parse exception becomes null instead of escaping.
                                val mError = try { Gson().fromJson(e.response().errorBody().string(), UserBean::class.java) } catch (ex: Exception) { null }
                                ToastUtils.showLong(mError?.error_description ?: "网络异常")
                            }

                        } else {
                            ToastUtils.showLong("网络异常")
                        }
                        hideProgress()
                    }
                })
    }

    /**
     * Same flow and error handling as loginRequest, except the second argument is the open id
     * instead of the phone number. USER_ACC is still taken from the phone field, so it can be
     * empty after a third-party login.
     */
    private fun loginThirdRequest(openid: String?) {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .loginNew(if (UI_ETCode.text.toString().isNullOrEmpty()) "pelbenor" else UI_ETCode.text.toString(), openid.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: UserBean) {
                        if (StringUtils.isTrimEmpty(model.error_description)) {
                            SPUtils.getInstance().put("userId", model.userId.toString())
                            SPUtils.getInstance().put("USER_ACC", UI_Phone.text.toString())
                            SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                            if (model.result != null) {
                                SPUtils.getInstance().put("USER_TYPE", model.result.userType)
                                SPUtils.getInstance().put("USER_NICKNAME", model.result.nickName)
                                SPUtils.getInstance().put("USER_NAME", model.result.userName)
                                SPUtils.getInstance().put("USER_FACE_IMAGE", model.result.faceImage)
                            }
                            RetrofitManager.getInstance().afreshBuilder()
                            RxBus.get().post(LoginSucceedEvent())
                            finish()
                        } else {
                            ToastUtils.showLong(model.error_description)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (e is HttpException) {
                            LogUtils.e(e.code().toString() + "   " + e.message())
                            if (e.response() != null && e.response().errorBody() != null) {
                                val mError = try { Gson().fromJson(e.response().errorBody().string(), UserBean::class.java) } catch (ex: Exception) { null }
                                ToastUtils.showLong(mError?.error_description ?: "网络异常")
                            }

                        } else {
                            ToastUtils.showLong("网络异常")
                        }
                        hideProgress()
                    }
                })
    }

    /**
     * Sends the phone number and the code twice each, in the order the service method takes them.
     * On success it stores the new account id and then verifies the code. On failure it shows the
     * server msg, or "网络异常" when that msg is blank.
     */
    private fun registerRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .register(UI_Phone.text.toString(), UI_ETCode.text.toString(), UI_Phone.text.toString(), UI_ETCode.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CommonHttpBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        if (model.isSuccess()) {
                            SPUtils.getInstance().put("userId", model.result.getId().toString())
                            checkVerifyCodeRequest(UI_Phone.text.toString(), UI_ETCode.text.toString())
                        } else {
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg)) "网络异常" else model.msg)
                        }
                    }
                })
    }

    /**
     * The raw body is trimmed and parsed into CheckVerifyCode. Only a success flag leads to
     * loginRequest, so both new and existing users pass this check before logging in. A malformed
     * body would make the Gson call throw inside onSuccess.
     */
    private fun checkVerifyCodeRequest(username: String, code: String) {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .checkVerifyCode(username, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {
                        val result = Gson().fromJson<CheckVerifyCode>(model.string().trim(), CheckVerifyCode::class.java)
                        if (result.success) {
                            loginRequest()
                        } else {
                            ToastUtils.showShort("输入的验证码有误")
                        }
                    }
                })
    }

    /**
     * Decides the phone path. For example, an existing number goes to verify then login, while a
     * new number goes to register, then verify, then login. Each step starts only from the
     * previous step's success callback, so the order holds.
     */
    private fun checkUserNameRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .checkUserName(UI_Phone.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<CommonHttpBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: CommonHttpBean) {
                        if (model.result.isIsExist) {
                            checkVerifyCodeRequest(UI_Phone.text.toString(), UI_ETCode.text.toString())
                        } else {
                            registerRequest()
                        }
                    }
                })
    }

    /**
     * The countdown starts only in onSuccess, so a failed send leaves the button usable for
     * another try; the reply content is ignored.
     */
    private fun sendMessageRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .sendMessage(UI_Phone.text.toString())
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

    /**
     * configValue is Base64-decoded and read as UTF-8 to get the address passed to TextWebActivity
     * along with configTitle. A reply without success opens nothing and only hides the indicator.
     */
    private fun getConfigRequest() {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<HtmlTextBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: HtmlTextBean) {
                        if (model.success) {
                            ActivityUtils.startActivity(Intent().setClass(this@LoginRegisterActivity, TextWebActivity::class.java)
                                    .putExtra("title", model.result.configTitle).putExtra("url", EncodeUtils.base64Decode(model.result.configValue).toString(Charsets.UTF_8))
                            )
                        }
                    }
                })
    }

}
