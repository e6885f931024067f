/*
 * Lists server-provided preference entries for category argument 2 in a two-column grid, where
 * tapping an entry selects or deselects it on the server. Setup runs in onViewCreated in a fixed
 * order: build the RecyclerView and adapter, fetch the entries, then listen for LoginSucceedEvent
 * to fetch them again. The adapter and the fragment hold the same data list. A fetch replaces that
 * list's contents, and a successful toggle flips one entry's IsChosen before redrawing.
 * Subscriptions go into compositeDisposable inherited from BaseFragment.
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
import kotlinx.android.synthetic.main.fragment_preference_style.view.*

/**
 * 偏好-风格
 */
class PreferenceStyleFragment : BaseFragment() {

    // Assigned in initView and used by every network callback below; a callback firing before
    // initView would hit an uninitialized lateinit property.
    lateinit var preferenceMaterialAdapter: PreferenceMaterialAdapter
    /* 数据源 */
    private val data = arrayListOf<DataBean>()

    // The root is inflated detached from container; initView later looks up UI_StyleRecyclerView
    // on it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preference_style, container, false)
    }

    // The order matters: the adapter and RecyclerView must exist before initData can deliver a
    // response into them.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    // After a successful login the entries are fetched again, so their IsChosen values can be
    // refreshed.
    private fun initEvent() {

        /** 监听登录*/
        compositeDisposable.add(
                RxBus.get().register(LoginSucceedEvent::class.java, Consumer {
                    initData()
                })
        )
    }

    private fun initView() {
        // Reuses the adapter class from the material screen, bound to this fragment's own data
        // list.
        preferenceMaterialAdapter = PreferenceMaterialAdapter(requireContext(), data)
        view!!.UI_StyleRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        preferenceMaterialAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Looks up the tapped entry by adapter position, e.g. position 0 toggles data[0].
                chosePreference(data[position])
            }
        })
        view!!.UI_StyleRecyclerView.adapter = preferenceMaterialAdapter
        // Transparent divider of 10dp, used purely as a gap between cells.
        val divider = RecyclerViewDivider
                .with(requireContext())
                .color(Color.TRANSPARENT).size(SizeUtils.dp2px(10f))
                .build()


        divider.addTo(view!!.UI_StyleRecyclerView)
    }

    private fun initData() {
        /** 风格*/
        (activity as BaseActivity).showProgress()
        // Fetches entries for argument 2 on Schedulers.io and delivers them on the main thread;
        // the progress indicator shown above is hidden on either completion or error.
        compositeDisposable.add(RetrofitManager.getInstance().apiService()
                .getPreference(2)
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
                        // A response is applied only when success is 1 and Data is not null; any
                        // other result keeps the existing entries.
                        if (1 == boxCaseBean.success) {
                            boxCaseBean.Data?.apply {
                                // The list is refilled in place because the adapter holds this
                                // exact instance.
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
            // An entry with IsChosen 0 is selected; every other value is treated as selected and
            // goes to unChosePreference.
            compositeDisposable.add(RetrofitManager.getInstance().apiService()
                    .chosePreference(bean.Id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<SBBean>() {

                        override fun onError(e: Throwable) {
                            (activity as BaseActivity).hideProgress()
                            // On failure only a log line is written, so the grid keeps showing the
                            // previous state.
                            LogUtils.i("请求失败" + e.message)

                        }

                        override fun onComplete() {
                            (activity as BaseActivity).hideProgress()
                        }

                        override fun onNext(boxCaseBean: SBBean) {
                            if (1 == boxCaseBean.success) {
                                // The flag is set to 1 only when the server answers success 1,
                                // keeping the UI in step with the server.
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
                                // Deselection is applied locally only on success 1, then the
                                // adapter redraws all cells.
                                bean.IsChosen = 0
                                preferenceMaterialAdapter.notifyDataSetChanged()
                            }
                        }
                    }))
        }

    }
}
