/*
 * Shows a color preference screen with two grids fed by one shared list: chosen tags (items whose
 * IsChosen is 1) and every color card. initData loads that list from getPreference(1) and redraws
 * both grids; it runs again on the refresh button and on each LoginSucceedEvent. Tapping a card or
 * a tag's close icon goes through chosePreference, which calls choose or unchoose according to the
 * item's current flag and, on success, flips the flag and rebuilds the tag grid.
 */
package com.pelbenor.imapic.ui.main.preference

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ColorCardAdapter
import com.pelbenor.imapic.adapter.ColorTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.DesignPreferenceBean
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.view.GridDividerItemDecoration
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_preference_color.view.*

class PreferenceColorFragment : BaseFragment() {

    // initData clears and refills this list in place; the card adapter is built on it and is only
    // notified, never given a new list.
    private val  colorPreference = arrayListOf<DesignPreferenceBean.DataBean>()
    private val  selectColorPreference = arrayListOf<DesignPreferenceBean.DataBean>()

    lateinit var colorTagAdapter: ColorTagAdapter
    lateinit var colorCardAdapter: ColorCardAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preference_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: it assigns the lateinit adapters that initData's callbacks use.
        initView()
        initData()
        initEvent()
    }

    private fun initEvent() {
        // Each login success reloads the list; the registration is kept in compositeDisposable
        // with the fragment's other subscriptions.
        compositeDisposable.add(
            RxBus.get().register(LoginSucceedEvent::class.java, Consumer {
                initData()
            })
        )
    }

    private fun initView() {
        // Chosen color tags
        colorTagAdapter = ColorTagAdapter(requireContext(), colorPreference.filter { it.IsChosen==1 } as ArrayList<DesignPreferenceBean.DataBean>,false)
        // position indexes the chosen subset, so the same filter is redone to map it back; e.g.
        // chosen items at full indices 2 and 5 give tag positions 0 and 1, so position 1 resolves
        // to index 5. Such an item has IsChosen 1, so chosePreference takes the unchoose path.
        colorTagAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id==R.id.UI_CloseIcon) {
                chosePreference(colorPreference.filter { it.IsChosen==1 }[position])
            }
        }
        view!!.UI_ColorTagRecyclerView.layoutManager = GridLayoutManager(requireContext(),4)
        view!!.UI_ColorTagRecyclerView.addItemDecoration(GridDividerItemDecoration(SizeUtils.dp2px(9f),0))
        view!!.UI_ColorTagRecyclerView.adapter = colorTagAdapter
        // Toggles the tag adapter's edit mode and sets the button label for the new mode, then
        // redraws every tag.
        view!!.UI_ColorCardEdit.setOnClickListener {
            if (colorTagAdapter.isEdit) {
                view!!.UI_ColorCardEdit.text = "编辑"
            }else {
                view!!.UI_ColorCardEdit.text = "完成"
            }
            colorTagAdapter.isEdit = !colorTagAdapter.isEdit
            colorTagAdapter.notifyDataSetChanged()
        }

        // All color cards
        colorCardAdapter = ColorCardAdapter(requireContext(), colorPreference)
        // position indexes colorPreference directly, since the card adapter was built on that
        // list.
        colorCardAdapter.setOnItemClickListener { adapter, view, position ->
            chosePreference(colorPreference[position])
        }
        view!!.UI_ColorCardRecyclerView.layoutManager = GridLayoutManager(requireContext(),2,LinearLayoutManager.VERTICAL,false)
        // A divider of color 0 and 9dp size serves as plain spacing between cards.
        RecyclerViewDivider.with(requireContext()).color(0).size(SizeUtils.dp2px(9f)).build().addTo(view!!.UI_ColorCardRecyclerView)
        view!!.UI_ColorCardRecyclerView.adapter = colorCardAdapter


        view!!.UI_RefreshBtn.setOnClickListener {
            initData()
        }
    }

    private fun initData() {
        (activity as BaseActivity).showProgress()
        RetrofitManager.getInstance().apiService().getPreference(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<DesignPreferenceBean>(){
                // Only onComplete hides the error layout, so a reply with success other than 1
                // still hides it while keeping the old list.
                override fun onComplete() {
                    hideProgress()
                    view?.UI_NetErrorLayout?.visibility = View.GONE
                }

                override fun onNext(boxCaseBean: DesignPreferenceBean) {
                    // The list is replaced only when success is 1 and Data is non-null; otherwise
                    // the earlier contents stay.
                    if (boxCaseBean.success==1){
                        boxCaseBean.Data?.let {
                            colorPreference.clear()
                            colorPreference.addAll(it)
                            // The tag grid gets a freshly filtered copy, while the card grid just
                            // redraws the shared list.
                            colorTagAdapter.setNewData(colorPreference.filter { it.IsChosen==1 })
                            colorTagAdapter.notifyDataSetChanged()
                            colorCardAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgress()
                    view?.UI_NetErrorLayout?.visibility = View.VISIBLE
                }

            })
    }

    private fun chosePreference(bean: DesignPreferenceBean.DataBean){
        (activity as BaseActivity).showProgress()
        // A flag of 0 sends a choose request; any other value sends unchoose.
        if (bean.IsChosen==0){
            RetrofitManager.getInstance().apiService().chosePreference(bean.Id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<SBBean>(){
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: SBBean) {
                        if (model.success==1){
                            // The flag changes locally only after the server answers success 1, so
                            // both grids match the server's state.
                            bean.IsChosen = 1
                            colorTagAdapter.setNewData(colorPreference.filter { it.IsChosen==1 })
                            colorTagAdapter.notifyDataSetChanged()
                            colorCardAdapter.notifyDataSetChanged()
                        }
                    }
                })
        }else{
            RetrofitManager.getInstance().apiService().unChosePreference(bean.Id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :DisposableObserver<SBBean>(){
                    override fun onComplete() {
                        hideProgress()
                    }

                    // A failed unchoose is only logged; the flag and both grids stay as they were.
                    override fun onError(e: Throwable) {
                        hideProgress()
                        LogUtils.i( "请求失败"+e.message)
                    }

                    override fun onNext(boxCaseBean: SBBean) {
                        if (boxCaseBean.success==1){
                            // Setting the flag to 0 removes the item from the next filtered tag
                            // list and updates its card.
                            bean.IsChosen = 0
                            colorTagAdapter.setNewData(colorPreference.filter { it.IsChosen==1 })
                            colorTagAdapter.notifyDataSetChanged()
                            colorCardAdapter.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    // The safe cast skips the call when the fragment has no BaseActivity, where the cast in
    // showProgress would throw.
    private fun hideProgress() {
        (activity as? BaseActivity)?.hideProgress()
    }
}
