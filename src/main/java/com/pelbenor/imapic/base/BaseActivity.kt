package com.pelbenor.imapic.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.pelbenor.imapic.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens: subscriptions disposed with the screen, a progress dialog, the
 * network-error view with its retry action, a status bar hook, and ARouter filling the screen's
 * @Autowired fields from its extras.
 */
open class BaseActivity : AppCompatActivity() {

    /** Subscriptions (RxBus registrations and the like) that end when the screen is destroyed. */
    @JvmField
    val compositeDisposable = CompositeDisposable()

    /** The same container, for the callers that write getCompositeDisposable(). */
    fun getCompositeDisposable() = compositeDisposable

    private var progressDialog: ProgressDialog? = null
    private var networkRefreshListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setStatusBar()
    }

    /** Runs after each setContentView; screens that draw under the status bar override it. */
    protected open fun setStatusBar() {}

    /** Shows a modal progress indicator; hideProgress removes it. Repeated calls show one. */
    fun showProgress() {
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).apply {
            setMessage("加载中...")
            setCancelable(false)
            progressDialog = this
        }
        if (!dialog.isShowing) dialog.show()
    }

    /** Safe to call without a showProgress before it. */
    fun hideProgress() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Shows or hides the network-error view: the view with id UI_CommonNetworkErr in the screen's
     * layout, or, when the layout has none, a full-screen one laid over the content. Tapping it
     * runs the listener given to setNetworkRefreshListener.
     */
    fun showNetworkErr(isShow: Boolean) {
        val view = findViewById<View>(R.id.UI_CommonNetworkErr)
            ?: if (isShow) layoutInflater.inflate(R.layout.common_network_err, null).also {
                addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else return
        view.visibility = if (isShow) View.VISIBLE else View.GONE
        bindNetworkRefresh()
    }

    fun setNetworkRefreshListener(listener: () -> Unit) {
        networkRefreshListener = listener
        bindNetworkRefresh()
    }

    private fun bindNetworkRefresh() {
        val listener = networkRefreshListener ?: return
        findViewById<View>(R.id.UI_CommonNetworkErr)?.setOnClickListener { listener() }
    }

    override fun onDestroy() {
        hideProgress()
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
