/*
 * Shows a two-column grid of preference entries fetched from the server with category argument 3,
 * and lets the user toggle each entry on or off. onViewCreated builds the grid and adapter, loads
 * the list, then subscribes to LoginSucceedEvent so the list reloads after a login. The fragment's
 * data list is shared by reference with the adapter. Loads replace its contents in place, and taps
 * change the IsChosen flag of an entry in it, each followed by notifyDataSetChanged. Every network
 * and bus subscription is added to compositeDisposable from BaseFragment.
 */
package com.pelbenor.imapic.ui.main.preference

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.PreferenceMaterialAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.DesignPreferenceBean
import com.pelbenor.imapic.bean.DesignPreferenceBean.DataBean
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_preference_material.view.*

/**
 * 偏好-材料
 */
class PreferenceMaterialFragment : BaseFragment() {

    // Created in initView. The load callback and the toggle callbacks call it, so it must be set
    // before any response arrives.
    lateinit var preferenceMaterialAdapter: PreferenceMaterialAdapter
    /* 数据源 */
    private val data = arrayListOf<DataBean>()

    // Inflates the layout without attaching it to container; the RecyclerView is reached later
    // through the synthetic view accessor.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preference_material, container, false)
    }

    // initView must run before initData, because the load callback calls notifyDataSetChanged on
    // the lateinit adapter.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    // Each LoginSucceedEvent triggers a full reload through initData, which shows the progress
    // indicator again and replaces the list contents.
    private fun initEvent() {

        /** 监听登录*/
        compositeDisposable.add(
                RxBus.get().register(LoginSucceedEvent::class.java, Consumer {
                    initData()
                })
        )
    }

    private fun initView() {
        // The adapter receives this same ArrayList, so clearing and refilling it in initData
        // changes what the grid displays.
        preferenceMaterialAdapter = PreferenceMaterialAdapter(requireContext(), data)

        view!!.UI_MaterialRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        preferenceMaterialAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // position indexes the shared list; for example, tapping the third cell passes
                // data[2] to chosePreference.
                chosePreference(data[position])
            }
        })
        view!!.UI_MaterialRecyclerView.adapter = preferenceMaterialAdapter
        // A transparent 10dp divider acts only as spacing between grid cells.
        val divider = RecyclerViewDivider
                .with(requireContext())
                .color(Color.TRANSPARENT).size(SizeUtils.dp2px(10f))
                .build()

        divider.addTo(view!!.UI_MaterialRecyclerView)
    }

    private fun initData() {

        /** 材料*/
        (activity as BaseActivity).showProgress()
        // Requests the list with argument 3 on an IO thread and handles the result on the main
        // thread; onError and onComplete both hide the progress indicator shown just above.
        compositeDisposable.add(RetrofitManager.getInstance().apiService()
                .getPreference(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DesignPreferenceBean>() {

                    override fun onError(e: Throwable) {
                        (activity as BaseActivity).hideProgress()
                    }

                    override fun onComplete() {
                        (activity as BaseActivity).hideProgress()
                    }

                    override fun onNext(boxCaseBean: DesignPreferenceBean) {
                        // Only a response whose success equals 1 and whose Data is non-null
                        // replaces the list; otherwise the current entries stay as they were.
                        if (1 == boxCaseBean.success) {
                            boxCaseBean.Data?.apply {
                                // Clearing and adding into the existing list keeps the adapter's
                                // reference valid instead of swapping in a new list.
                                data.clear()
                                data.addAll(this)
                                preferenceMaterialAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }))

    }

    /** 选择偏好*/
    private fun chosePreference(bean: DataBean) {
        /** 选择当前*/
        if (bean.IsChosen == 0) {
            // IsChosen 0 sends chosePreference for the entry's Id; any other value takes the else
            // branch and sends unChosePreference.
            compositeDisposable.add(RetrofitManager.getInstance().apiService()
                    .chosePreference(bean.Id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<SBBean>() {

                        override fun onError(e: Throwable) {
                            (activity as BaseActivity).hideProgress()
                            // A failure is only logged with the exception message; the entry's
                            // IsChosen flag is left as it was.
                            LogUtils.i("请求失败" + e.message)
                        }

                        override fun onComplete() {
                            (activity as BaseActivity).hideProgress()
                        }

                        override fun onNext(boxCaseBean: SBBean) {
                            if (1 == boxCaseBean.success) {
                                // The local flag changes only after the server reports success 1,
                                // so a rejected request leaves the cell unchanged.
                                bean.IsChosen = 1
                                preferenceMaterialAdapter.notifyDataSetChanged()
                            }
                        }
                    }))
        } else {
            /** 取消选择*/
            compositeDisposable.add(RetrofitManager.getInstance().apiService()
                    .unChosePreference(bean.Id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<SBBean>() {

                        override fun onError(e: Throwable) {
                            (activity as BaseActivity).hideProgress()
                            LogUtils.i("请求失败" + e.message)
                        }

                        override fun onComplete() {
                            (activity as BaseActivity).hideProgress()
                        }

                        override fun onNext(boxCaseBean: SBBean) {
                            if (1 == boxCaseBean.success) {
                                // Mirrors the select branch: the flag returns to 0 only on success
                                // 1, and the whole grid is redrawn.
                                bean.IsChosen = 0
                                preferenceMaterialAdapter.notifyDataSetChanged()
                            }
                        }
                    }))
        }

    }
}
