/*
 * Drives a screen that switches between a login form and a registration form and also offers QQ or
 * WeChat sign-in. Each action checks its fields, shows a progress indicator, calls the API service
 * on an IO thread and handles the reply on the main thread, hiding the indicator when the call
 * completes. A password or third-party login stores the user id and access token in shared
 * preferences, calls afreshBuilder on the Retrofit manager, posts a LoginSucceedEvent on RxBus and
 * finishes. Third-party sign-in runs as a chain: platform authorization, then openLogin looks the
 * user up by open id, creates the user if none exists, and ends in getTokenToLogin. A successful
 * registration opens RegisterPreferenceActivity with the typed account and password.
 */
package com.pelbenor.imapic.ui.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils.showLong
import com.blankj.utilcode.util.ToastUtils.showShort
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CommonHttpBean
import com.pelbenor.imapic.bean.HtmlTextBean
import com.pelbenor.imapic.bean.OpenLoginBean
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.TextWatcherDecorate
import com.pelbenor.imapic.utils.isQQAppInstalled
import com.pelbenor.imapic.utils.isWeChatAppInstalled
import com.pelbenor.imapic.ui.web.TextWebActivity
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_reg.*
import retrofit2.HttpException

/**
 * 类描述：登录注册页
 */
class LoginRegActivity : BaseActivity() {

    /**
     * Built once in initView and reused each time the account check reports an existing account.
     * It is lateinit, so reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var existDialog: AlertDialog.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_reg)
        // Must come after setContentView, because the synthetic UI_ view references resolve
        // against the inflated layout.
        initView()
    }

    private fun initView() {
        hideProgress()
        UI_selectLogin.setOnClickListener { selectUIPage(0) }
        UI_selectReg.setOnClickListener { selectUIPage(1) }
        // The login page is the default view. The two tabs only call selectUIPage, so both forms
        // keep their typed text when the user switches between them.
        selectUIPage(0)
        /**
         * 配置协议文字样式
         */
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping the agreement link fetches the config entry. On success, configValue is
                // base64-decoded into the URL, and configTitle is passed as the title to
                // TextWebActivity. If success is false, nothing opens.
                RetrofitManager.getInstance().apiService().getConfig()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<HtmlTextBean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: HtmlTextBean) {
                                if (model.success) {
                                    // The decoded bytes become a String through the platform
                                    // default charset before they go into the "url" extra.
                                    ActivityUtils.startActivity(Intent()
                                            .setClass(this@LoginRegActivity, TextWebActivity::class.java)
                                            .putExtra("title", model.result.configTitle)
                                            .putExtra("url", String(EncodeUtils.base64Decode(model.result.configValue))))
                                }
                            }
                        })
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the default link underline. The blue colour comes from SpanUtils, not
                // from this paint.
                ds.isUnderlineText = false
            }
        }
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        UI_protocol.movementMethod = LinkMovementMethod.getInstance()
        // Gray prefix text followed by the blue, clickable agreement label, which is the only
        // tappable part.
        UI_protocol.text = SpanUtils().append("我已阅读并同意")
                .setForegroundColor(Color.parseColor("#bebebe"))
                .append("用户协议")
                .setForegroundColor(Color.parseColor("#256bda"))
                .setClickSpan(clickableSpan1)
                .create()
        /**
         * 注册
         */

        existDialog = AlertDialog.Builder(this)
                .setTitle("该账号已注册")
                .setPositiveButton("确认") { dialog, _ ->
                    dialog.dismiss()
                }
        // The watcher fires on every edit, but it queries the server only when the text is exactly
        // 11 characters long. Typing a 12th character sends nothing, and deleting back to 11 sends
        // the check again, so repeated edits around that length send repeated requests.
        UI_regAcc.addTextChangedListener(object : TextWatcherDecorate() {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (charSequence.length == 11) {
                    showProgress()
                    RetrofitManager.getInstance().apiService().checkUserName(charSequence.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<CommonHttpBean>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: CommonHttpBean) {
                                    // Only a positive "exists" result shows the dialog. An unused
                                    // account gives no feedback here.
                                    if (model.result.isIsExist)
                                        existDialog.show()
                                }
                            })
                }
            }
        })
        // Sets the colours the countdown button uses while it is counting and when it is idle.
        UI_getCode.setCountDownColor(R.color.text_black_1, R.color.text_hint_1)
        UI_getCode.setOnClickListener {
            when {
                StringUtils.isTrimEmpty(UI_regAcc.text.toString()) -> showLong("输入手机号")
                // Either an exact mobile number or an e-mail address passes, even though the
                // message asks only for a phone number.
                !(RegexUtils.isMobileExact(UI_regAcc.text.toString()) || RegexUtils.isEmail(UI_regAcc.text.toString())) -> showLong("输入有效的手机号")
                else -> {
                    showProgress()
                    RetrofitManager.getInstance().apiService()
                            .getQRcode(UI_regAcc.text.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: Any) {
                                    // The countdown starts only after the request succeeds, so a
                                    // failed send leaves the button usable at once.
                                    UI_getCode.start()
                                    LogUtils.i("Retrofit:请求成功")
                                    showShort("验证码发送成功")
                                }
                            })
                }
            }
        }
        UI_regSubmit.setOnClickListener {
            // checkRegForm shows its own toast for the first failing field, so this listener just
            // returns.
            if (!checkRegForm()) return@setOnClickListener
            showProgress()
            RetrofitManager.getInstance().apiService()
                    .register(UI_regAcc.text.toString(), UI_regCode.text.toString(), UI_regName.text.toString(), UI_regPwd.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<CommonHttpBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CommonHttpBean) {
                            if (model.isSuccess) {
                                // The new user id is saved before the preference screen opens.
                                // This activity is not finished, so backing out of the next screen
                                // returns here.
                                SPUtils.getInstance().put("userId", model.result.id.toString())
                                ActivityUtils.startActivity(Intent()
                                        .setClass(this@LoginRegActivity, RegisterPreferenceActivity::class.java)
                                        .putExtra("username", UI_regAcc.text.toString())
                                        .putExtra("password", UI_regPwd.text.toString()))
                            } else {
                                // Falls back to the generic network message when the server's msg
                                // is blank or whitespace.
                                showLong(if (StringUtils.isTrimEmpty(model.msg)) "网络异常" else model.msg)
                            }
                        }
                    })
        }
        /**
         * 登录
         */
        if (!StringUtils.isTrimEmpty(SPUtils.getInstance().getString("USER_PWD"))) {
            // Prefills saved credentials. A successful login removes USER_PWD and keeps USER_ACC,
            // so afterwards only the account is restored.
            UI_loginPwd.setText(SPUtils.getInstance().getString("USER_PWD"))
        }
        if (!StringUtils.isTrimEmpty(SPUtils.getInstance().getString("USER_ACC"))) {
            UI_loginAcc.setText(SPUtils.getInstance().getString("USER_ACC"))
        }

        UI_loginSubmit.setOnClickListener {
            if (!checkLoginForm()) return@setOnClickListener
            showProgress()
            // Passes the password field first and the account field second, in that order, to
            // login.
            RetrofitManager.getInstance().apiService()
                    .login(UI_loginPwd.text.toString(), UI_loginAcc.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<UserBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: UserBean) {
                            // Success is judged by a blank error_description, not by a status
                            // flag. Any non-blank description is shown as the failure message.
                            if (StringUtils.isTrimEmpty(model.error_description)) {
                                SPUtils.getInstance().put("userId", model.userId.toString())
                                SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                                SPUtils.getInstance().remove("USER_PWD")
                                SPUtils.getInstance().put("USER_ACC", UI_loginAcc.text.toString())
                                // Runs after ACCESS_TOKEN has been written, so whatever
                                // afreshBuilder rebuilds can see the new token before other
                                // screens react to the event.
                                RetrofitManager.getInstance().afreshBuilder()
                                RxBus.get().post(LoginSucceedEvent())
                                finish()
                            } else {
                                showLong(model.error_description)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // For HTTP errors, the error body is parsed as a UserBean so the
                            // server's error_description can be shown. A parse failure or a
                            // missing description falls back to the network message. If the
                            // response or its error body is null, no toast is shown.
                            if (e is HttpException) {
                                LogUtils.e(e.code().toString() + "   " + e.message())
                                if (e.response() != null && e.response().errorBody() != null) {
                                    val gson = Gson()
                                    val userBean: UserBean? = try {
                                        gson.fromJson(e.response().errorBody()?.string(), UserBean::class.java)
                                    } catch (ex: Exception) {
                                        null
                                    }
                                    showLong(userBean?.error_description ?: "网络异常")
                                }
                            } else {
                                showLong("网络异常")
                            }
                            // Hides the indicator itself, because this onError override replaces
                            // the observer's error handling.
                            hideProgress()
                        }
                    })
        }
        UI_forgetPwd.setOnClickListener { ActivityUtils.startActivity(this@LoginRegActivity, ForgetPassWordActivity::class.java) }
        /**三方登录 */
        val umAuthListener = object : UMAuthListener {
            //授权成功的回调
            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>) {
                // Only hideProgress is posted to the UI thread. openLogin is called directly with
                // the platform's "uid", "iconurl" and "name" entries.
                runOnUiThread { hideProgress() }
                // The platform argument is force-unwrapped, so a null here throws.
                openLogin(p2["uid"], p0!!, p2["iconurl"], p2["name"])
                LogUtils.i("登录成功$p2")
            }

            //授权取消的回调
            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                runOnUiThread {
                    showLong("登录取消")
                    LogUtils.i("登录取消")
                    hideProgress()
                }
            }
            //授权开始的回调
            override fun onStart(p0: SHARE_MEDIA?) {
                LogUtils.i("授权开始的回调")
            }

            //授权错误的回调
            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                runOnUiThread {
                    hideProgress()
                    showLong("登录失败")
                    LogUtils.i("登录失败")
                }
            }
        }
        UI_loginQQ.setOnClickListener {
            showProgress()
            // getPlatformInfo starts QQ authorization. The result arrives through umAuthListener,
            // which hides the progress shown here.
            UMShareAPI.get(this).getPlatformInfo(this@LoginRegActivity, SHARE_MEDIA.QQ, umAuthListener)
        }

        UI_loginWinx.setOnClickListener {
            showProgress()
            // Same flow as the QQ button, with the WeChat platform.
            UMShareAPI.get(this@LoginRegActivity).getPlatformInfo(this@LoginRegActivity, SHARE_MEDIA.WEIXIN, umAuthListener)
        }
    }

    /**
     * Checks run in order: account blank, account format, password blank. The first failure shows
     * a toast and falls through to return false. For example, an empty account shows "输入手机号" and
     * returns false, while a valid e-mail with a non-blank password returns true.
     */
    fun checkLoginForm(): Boolean {
        when {
            StringUtils.isTrimEmpty(UI_loginAcc.text.toString()) -> showLong("输入手机号")
            else -> when {
                !(RegexUtils.isMobileExact(UI_loginAcc.text.toString())
                        || RegexUtils.isEmail(UI_loginAcc.text.toString())) -> showLong("输入有效的手机号")
                else -> when {
                    StringUtils.isTrimEmpty(UI_loginPwd.text.toString()) -> showLong("输入密码")
                    else -> return true
                }
            }
        }
        return false
    }

    /**
     * Same pattern as checkLoginForm, over account, account format, code, nickname and password,
     * and then the agreement checkbox. Only a form that passes all six returns true.
     */
    fun checkRegForm(): Boolean {
        when {
            StringUtils.isTrimEmpty(UI_regAcc.text.toString()) -> showLong("输入手机号")
            else -> when {
                !(RegexUtils.isMobileExact(UI_regAcc.text.toString()) || RegexUtils.isEmail(UI_regAcc.text.toString())) -> showLong("输入有效的手机号")
                else -> when {
                    StringUtils.isTrimEmpty(UI_regCode.text.toString()) -> showLong("输入验证码")
                    else -> when {
                        StringUtils.isTrimEmpty(UI_regName.text.toString()) -> showLong("输入昵称")
                        else -> when {
                            StringUtils.isTrimEmpty(UI_regPwd.text.toString()) -> showLong("输入密码")
                            else -> when {
                                !UI_regProtocol.isChecked -> showLong("请先同意用户协议")
                                else -> return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * pageIndex 0:登录页面
     * pageIndex 1:注册页面
     */
    private fun selectUIPage(pageIndex: Int) {
        // Any index other than 0 or 1 leaves all visibilities unchanged.
        when (pageIndex) {
            0 -> {
                UI_selectLoginArr.visibility = View.VISIBLE
                UI_selectRegArr.visibility = View.GONE
                UI_loginLayout.visibility = View.VISIBLE
                UI_regLayout.visibility = View.GONE
            }
            1 -> {
                UI_selectLoginArr.visibility = View.GONE
                UI_selectRegArr.visibility = View.VISIBLE
                UI_loginLayout.visibility = View.GONE
                UI_regLayout.visibility = View.VISIBLE
            }
        }
    }

    fun openLogin(openid: String?, type: SHARE_MEDIA, face: String?, nickname: String?) {
        showProgress()
        // Chooses the request key from the platform. Any platform other than WeChat is sent as
        // qqId.
        val paramsKey = when (type) {
            SHARE_MEDIA.QQ -> "qqId"
            SHARE_MEDIA.WEIXIN -> "weixinId"
            else -> "qqId"
        }
        val param = HashMap<String, String>()
        // String concatenation turns a null openid into the text "null" rather than an empty
        // value.
        param["$paramsKey"] = "" + openid
        RetrofitManager.getInstance().apiService().getUserByOpenId(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<OpenLoginBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: OpenLoginBean) {
                        when {
                            model.success -> {
                                when {
                                    // A successful lookup with a null result means no user is
                                    // bound to this open id. A user is then created with the same
                                    // id key plus face and nikeName, and a null avatar or name is
                                    // sent as an empty string.
                                    model.result == null -> {
                                        showProgress()
                                        //需要创建用户
                                        param.clear()
                                        param["$paramsKey"] = "" + openid
                                        param["face"] = face ?: ""
                                        param["nikeName"] = nickname ?: ""
                                        RetrofitManager.getInstance().apiService().addUserThird(param)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : HttpObserver<OpenLoginBean>() {
                                                    override fun onCompleted() {
                                                        hideProgress()
                                                    }

                                                    override fun onSuccess(model: OpenLoginBean) {
                                                        if (model.success) {
                                                            SPUtils.getInstance().put("userId", model.result.id.toString())
                                                            SPUtils.getInstance().put("ACCESS_TOKEN", model.result.token)
                                                            // Overwrites userName with the open id because
                                                            // getTokenToLogin sends result.userName to
                                                            // loginThird.
                                                            model.result.userName = openid
                                                            showProgress()
                                                            getTokenToLogin(model)
                                                        }
                                                    }
                                                })
                                    }
                                    // When the lookup finds a user, its id and token (stored under
                                    // "token") are saved. The server's own userName is used for
                                    // the login. An unsuccessful lookup matches neither branch and
                                    // does nothing.
                                    model.result != null && model.success -> {
                                        SPUtils.getInstance().put("userId", model.result.id.toString())
                                        SPUtils.getInstance().put("token", model.result.token)
                                        getTokenToLogin(model)
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Sends the device MAC address and result.userName to loginThird. Unlike the password login,
     * any reply that reaches onSuccess is treated as a login: it stores access_token, rebuilds the
     * client, posts LoginSucceedEvent and finishes.
     */
    fun getTokenToLogin(openLoginBean: OpenLoginBean) {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .loginThird(DeviceUtils.getMacAddress(), openLoginBean.result.userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onSuccess(model: UserBean) {
                        SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                        RetrofitManager.getInstance().afreshBuilder()
                        RxBus.get().post(LoginSucceedEvent())
                        finish()
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }

    /**
     * Rechecks on every onStart which sign-in apps are installed, so the QQ and WeChat buttons
     * update after the user returns from installing or removing one.
     */
    override fun onStart() {
        if (isWeChatAppInstalled(this))
            UI_loginWinx.visibility = View.VISIBLE
        else UI_loginWinx.visibility = View.GONE
        if (isQQAppInstalled(this))
            UI_loginQQ.visibility = View.VISIBLE
        else UI_loginQQ.visibility = View.GONE
        super.onStart()
    }
}
