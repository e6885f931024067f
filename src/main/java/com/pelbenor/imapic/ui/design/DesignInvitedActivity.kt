/*
 * Shows the spaces returned by getBoxPropertyList in a three-column grid and opens
 * DesignHouseTypeActivity for the space the user taps. The adapter is built around dataList, so
 * the network callback refills that same list and notifies the adapter rather than replacing the
 * list. Each screen opened from here is started for a result, and an OK result is passed back to
 * this screen's caller before this screen closes, so a finished design closes the whole chain.
 */
package com.pelbenor.imapic.ui.design

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DesignSpaceSelectedAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DesignSpaceSelectedBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DesignInvitedActivity : BaseActivity() {


    lateinit var designSpaceSelectedAdapter: DesignSpaceSelectedAdapter
    /**
     * The adapter holds this list, so it must be changed in place and never reassigned, or the
     * grid keeps showing the old items.
     */
    var dataList = ArrayList<DesignSpaceSelectedBean.DataBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_invited)
        initView()
        initData()
    }

    private fun initView() {
        designSpaceSelectedAdapter = DesignSpaceSelectedAdapter(this, dataList);
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            // The empty layout is inflated into the RecyclerView's parent and appears while the
            // adapter has no data.
            designSpaceSelectedAdapter.setEmptyView(R.layout.empty_layout, parent as ViewGroup)

            designSpaceSelectedAdapter.setOnItemClickListener(object :
                BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The tapped item's spaceId is read from the adapter's data, which is
                    // dataList, and becomes the "spaceId" extra; request code 100 is not checked
                    // on return.
                    ActivityUtils.startActivityForResult(this@DesignInvitedActivity,
                        Intent().apply {
                            putExtra(
                                "spaceId",
                                (adapter.data[position] as DesignSpaceSelectedBean.DataBean).spaceId
                            )
                            setClass(this@DesignInvitedActivity, DesignHouseTypeActivity::class.java)
                        }, 100)
                }
            })
        }.adapter = designSpaceSelectedAdapter
        findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager = GridLayoutManager(this, 3)
        // Spacing values are given in dp and converted by dp2px to pixels for the screen density.
        findViewById<RecyclerView>(R.id.UI_RecyclerView).addItemDecoration(
            CommonItemDecoration(
                0,
                dp2px(13, this),
                dp2px(15, this),
                dp2px(15, this),
                dp2px(15, this),
                dp2px(15, this)
            )
        )

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {

            finish()
        }


    }

    private fun initData() {

        // The request runs on the IO scheduler and its result arrives on the main thread, so
        // onSuccess can update the adapter and views directly.
        RetrofitManager.getInstance().apiService().getBoxPropertyList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<DesignSpaceSelectedBean>() {
                override fun onCompleted() {
                }

                override fun onSuccess(model: DesignSpaceSelectedBean) {
                    // Any code other than 200 shows the server message and leaves the current list
                    // unchanged.
                    if (model.code != 200)
                        ToastUtils.showShort(model.message)
                    else {
                       // Clearing before addAll keeps a repeated load from adding the same items
                       // twice.
                       dataList.clear()
                        dataList.addAll(model.data)
                        designSpaceSelectedAdapter.notifyDataSetChanged()

                        // The tip shows only when at least one space came back; with zero items it
                        // is GONE and the empty view shows instead.
                        if(dataList.size>0) findViewById<TextView>(R.id.UI_SpaceTip).visibility  = View.VISIBLE else findViewById<TextView>(R.id.UI_SpaceTip).visibility  = View.GONE
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // As in DesignHouseTypeActivity, only RESULT_OK is handled, so a cancelled child keeps
        // this list open.
        when (resultCode) {
            Activity.RESULT_OK -> {
                //如果返回code是OK.把状态传给上一页

                setResult(Activity.RESULT_OK)
                finish()
            }

        }
    }

}
