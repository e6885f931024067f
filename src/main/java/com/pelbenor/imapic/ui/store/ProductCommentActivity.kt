/*
 * Lists the comments of one product and, when opened with isProduct set to false, lets the user
 * post a new one. initView builds the adapter around dataList and wires the send action, and
 * initData then loads the comments for productId. A successful post calls initData again, so the
 * whole list is reloaded rather than the new comment appended.
 */
package com.pelbenor.imapic.ui.store

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ProductCommentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductCommentBean
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * 类的简述：评论列表
 */
class ProductCommentActivity : BaseActivity() {

    lateinit var productCommentAdapter: ProductCommentAdapter

    /**
     * Read from the productId extra inside initData; stays 0 if the extra is missing, and posting
     * uses whatever value the last load read.
     */
    var productId = 0

    /**
     * Shared with productCommentAdapter by reference, so clearing and refilling it plus a notify
     * updates the list.
     */
    var dataList: ArrayList<ProductDetailsBean.ResultBean.LastCommentBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_comment)
        initView()
        initData()
    }

    fun initData() {
        showProgress()
        // Using productId as the default means repeated calls keep the current id rather than
        // resetting it to 0.
        productId = intent.getIntExtra("productId", productId)
        RetrofitManager.getInstance().apiService().getCommentsProduct(productId, 1)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductCommentBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductCommentBean) {
                        // Only a successful response replaces the list; otherwise the previous
                        // comments stay.
                        if (model.success) {
                            dataList.clear()
                            dataList.addAll(model.result)
                            productCommentAdapter.notifyDataSetChanged()
                        }
                    }

                })
    }

    private fun initView() {
        // The extra defaults to true, so the input row is hidden unless the caller passes false.
        if (intent.getBooleanExtra("isProduct", true)) {
            findViewById<RelativeLayout>(R.id.UI_EditCommentUI).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.UI_EditCommentUI).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        productCommentAdapter = ProductCommentAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.UI_ProductCommentRecyclerView).apply {
            // The empty layout is inflated against the RecyclerView's parent and shown by the
            // adapter while dataList has no items.
            productCommentAdapter.setEmptyView(R.layout.empty_layout, this.parent as ViewGroup)
            layoutManager = LinearLayoutManager(this@ProductCommentActivity,
                    OrientationHelper.VERTICAL, false)
            adapter = productCommentAdapter
        }
        findViewById<EditText>(R.id.UI_CommentContent).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only the IME send action is handled; other actions and key events fall through.
                if (EditorInfo.IME_ACTION_SEND == p1) {
                    findViewById<EditText>(R.id.UI_CommentContent).apply {
                        // Whitespace-only input counts as empty and only shows a toast, without
                        // sending a request.
                        if (StringUtils.isTrimEmpty(text.toString())) {
                            ToastUtils.showShort("评价内容不能为空")
                        } else {
                            showProgress()
                            RetrofitManager.getInstance().apiService().addCommentProduct(productId,
                                    findViewById<EditText>(R.id.UI_CommentContent)!!.text.toString())
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        override fun onCompleted() {
                                            hideProgress()
                                        }

                                        override fun onSuccess(model: ResponseBody) {
                                            // Reloads the list from the server and then empties
                                            // the input box.
                                            initData()
                                            findViewById<EditText>(R.id.UI_CommentContent).text.clear()
                                        }
                                    })
                        }
                    }
                }
                // Returning false leaves the event unconsumed in every case, including after a
                // send.
                return false
            }

        })
    }
}
