/*
 * Shows a pull-to-refresh list of designers loaded from the API, and from it opens a chat screen
 * or a house-type search. onCreate builds the views before loading data, because the load callback
 * refills dataList and refreshes designerAdapter, which initView creates. dataList is the same
 * list object given to the adapter, so the callback updates it in place instead of replacing it.
 * Pulling to refresh runs the same load again.
 */
package com.pelbenor.imapic.ui.im

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DesignerAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DesignerBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.paradigm.botkit.BotKitClient
import com.paradigm.botlib.VisitorInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_conversation_design.*

class ConversationDesignActivity : BaseActivity() {
    // Set in initView; because it is lateinit, any use before that throws.
    lateinit var designerAdapter: DesignerAdapter
    // Shared with designerAdapter and only cleared and refilled, never reassigned, so the adapter
    // keeps seeing the current rows.
    var dataList = arrayListOf<DesignerBean.DataBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_design)
        initView()
        initData()
    }

    private fun initView() {
        UI_Back.setOnClickListener { finish() }
        UI_CustomerService.setOnClickListener {
            // The visitor is filled from stored preferences and registered with the bot client
            // before the chat screen starts, so ConversationActivity opens with this identity.
            val visitor = VisitorInfo()
            visitor.userId = SPUtils.getInstance().getString("userId")
            visitor.userName = SPUtils.getInstance().getString("USER_NAME")
            visitor.nickName = SPUtils.getInstance().getString("USER_NICKNAME")
            BotKitClient.getInstance().setVisitor(visitor)
            startActivity(Intent().apply { setClass(this@ConversationDesignActivity, ConversationActivity::class.java) })
        }
        UI_SwipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener {
                initData()
            }
        }
        designerAdapter = DesignerAdapter(this@ConversationDesignActivity, dataList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            // A click on any child view of a row opens the house-type search for that row's
            // designer. It passes the designer's userId as a string and isInvited = true, with
            // request code 100.
            setOnItemChildClickListener { adapter, view, position ->
                ActivityUtils.startActivityForResult(
                    this@ConversationDesignActivity,
                    Intent().apply {
                        setClass(this@ConversationDesignActivity, DecorationHouseTypeSearchActivity::class.java)
                        putExtra("userId", dataList[position].userId.toString())
                        putExtra("isInvited", true)
                    }, 100
                )
            }
        }
        UI_RecyclerView.apply {
            layoutManager = LinearLayoutManager(this@ConversationDesignActivity)
            adapter = designerAdapter
            addItemDecoration(
                CommonItemDecoration(
                    0, dp2px(13, this@ConversationDesignActivity), dp2px(15, this@ConversationDesignActivity),
                    dp2px(15, this@ConversationDesignActivity), dp2px(15, this@ConversationDesignActivity),
                    dp2px(15, this@ConversationDesignActivity)
                )
            )
        }

    }


    private fun initData() {
        RetrofitManager.getInstance().apiService().getDesignerList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<DesignerBean>() {
                // Stops both the refresh spinner and the progress indicator, so a pull-to-refresh
                // ends here.
                override fun onCompleted() {
                    UI_SwipeRefreshLayout.isRefreshing = false
                    hideProgress()
                }

                override fun onSuccess(t: DesignerBean) {
                    // Clear followed by addAll replaces every row in the shared list. An empty
                    // Data leaves the list empty, so the empty layout set in initView can show.
                    dataList.clear()
                    dataList.addAll(t.Data)
                    designerAdapter.notifyDataSetChanged()
                }

            })
    }
}
