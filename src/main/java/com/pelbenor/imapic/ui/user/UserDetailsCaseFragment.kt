/*
 * Shows a designer's work on a user details screen: a horizontal list of cases and a board
 * preview, both filled from one desingerWorks request keyed by the userId argument. onViewCreated
 * reads the argument, then initView wires the adapter, click handlers and RecyclerView, and only
 * then does refreshData fetch, because refreshUI needs the adapter that initView creates. dataList
 * is shared by the adapter and every click handler, which look items up by adapter position in
 * that list. Collection toggles change the item in place and redraw only that row, without
 * refetching.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserDesign3DAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.UserDesignBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.design.UserDesign2dWorkActivity
import com.pelbenor.imapic.ui.design.UserDesign3dWorkActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_user_details_case.*

import okhttp3.ResponseBody

class UserDetailsCaseFragment : Fragment() {
    /**
     * Stays -1 when no arguments bundle is set; getInt returns 0 when the bundle lacks the
     * "userId" key. It is passed to the fetch and to both "see all" screens.
     */
    private var userId: Int=-1
    lateinit var userDesign3DAdapter: UserDesign3DAdapter
    /**
     * The adapter receives this list by reference. refreshUI clears and refills it, and the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    val dataList = ArrayList<UserDesignBean.Table1Bean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_details_case, container, false)
    }

    /**
     * The synthetic view properties used by initView resolve only after the view exists, so setup
     * runs here rather than in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            userId = it.getInt("userId")
        }

        initView()
        refreshData()
    }

    private  fun initView(){

        // Tapping a row opens the work details for that row's case id.
        userDesign3DAdapter = UserDesign3DAdapter(dataList).apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent()
                intent.setClass(requireContext(), WorkDetailsActivity::class.java)
                intent.putExtra("caseId", dataList[position].id)
                ActivityUtils.startActivity(intent)
            }
        }
        // Child views in a row are the comment, share and collection buttons, matched by the
        // clicked view's id. Any other id falls through the when with no action.
        userDesign3DAdapter.setOnItemChildClickListener { adapter, view, position ->
            val userWorkBean = dataList[position]
            when (view!!.id) {
                R.id.UI_ImageComment -> {
                    val intent = Intent()
                    intent.setClass(requireContext(), CaseCommentActivity::class.java)
                    intent.putExtra("caseId", userWorkBean.id)
                    ActivityUtils.startActivity(intent)
                }
                R.id.UI_ImageShare -> {
                    ShareDiaLog.createBuilder(requireActivity())
                        .setPageType_2(2)
                        .setPageTypeID_2(userWorkBean.id)
                        .setUrl(userWorkBean.ShareLink)
                        .setTitle("我的设计")
                        .setContext("得见 - 家居场景化智能导购")
                        .showAllowingStateLoss()
                }
                R.id.UI_Collection -> {
                    // IsCollection 0 means not collected, so a collect request is sent. Any other
                    // value sends the cancel request. Both requests pass the case id and the
                    // constant 2.
                    if (userWorkBean.IsCollection == 0) {
                        RetrofitManager
                            .getInstance()
                            .apiService()
                            .collectcase(userWorkBean.id, 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {

                                override fun onCompleted() {
                                }

                                // Local state changes only here, after the server answers. For
                                // example, a count of 5 becomes 6, IsCollection becomes 1, and
                                // only this row is rebound.
                                override fun onSuccess(model: ResponseBody) {
                                    userWorkBean.IsCollection=1
                                    userWorkBean.collectioncount++
                                    adapter.notifyItemChanged(position)
                                }

                            })
                    } else {
                        RetrofitManager
                            .getInstance()
                            .apiService()
                            .calcelcollectcase(userWorkBean.id, 2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {

                                override fun onCompleted() {
                                }

                                override fun onSuccess(model: ResponseBody) {
                                    // Mirrors the collect path: the flag returns to 0 and the
                                    // count drops by one, for example from 6 to 5.
                                    userWorkBean.IsCollection=0
                                    userWorkBean.collectioncount--
                                    adapter.notifyItemChanged(position)
                                }

                            })
                    }
                }

            }
        }

        // The empty layout goes into the RecyclerView's parent, and the adapter shows it while
        // dataList is empty.
        userDesign3DAdapter.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)

        // Cases scroll sideways, with 10dp spacing from the item decoration below.
        UI_RecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        UI_RecyclerView.adapter = userDesign3DAdapter
        UI_RecyclerView.addItemDecoration(
            CommonItemDecoration(
                dp2px(10, requireContext()),
                dp2px(10, requireContext())
            )
        )


        // Both "see all" links pass the same userId. Boards open the 2D work list and works open
        // the 3D one.
        UI_BroadsAll.setOnClickListener {
            val intent = Intent()
            intent.putExtra("userId",userId)
            intent.setClass(requireContext(), UserDesign2dWorkActivity::class.java)
            ActivityUtils.startActivity(intent)
        }

        UI_WorksAll.setOnClickListener {
            val intent = Intent()
            intent.putExtra("userId",userId)
            intent.setClass(requireContext(), UserDesign3dWorkActivity::class.java)
            ActivityUtils.startActivity(intent)
        }


    }

  /**
   * The progress indicator is shown through a hard cast, so the host must be a BaseActivity.
   * onCompleted hides it through a safe cast because the fragment may be detached before the
   * response arrives. onSuccess skips the UI update once the view is gone, since the synthetic
   * views would not resolve.
   */
  private  fun refreshData(){
        (activity as BaseActivity).showProgress()
        RetrofitManager.getInstance().apiService().desingerWorks(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object  : HttpObserver<UserDesignBean>(){

                override fun onCompleted() {
                    (activity as? BaseActivity)?.hideProgress()
                }

                override fun onSuccess(model: UserDesignBean) {
                    if (view != null) refreshUI(model)
                }

            })
    }

  private  fun refreshUI(model: UserDesignBean){
        // Table1 feeds the case list. A null Table1 leaves the list empty, which brings up the
        // empty view.
        dataList.clear()
        model.Data?.Table1?.let { dataList.addAll(it) }
        userDesign3DAdapter.notifyDataSetChanged()

        // INVISIBLE rather than GONE keeps the title row's space when there are no cases.
        if (model.Data?.Table1!=null&&model.Data.Table1.size>0){
            UI_WorksTitle.visibility = View.VISIBLE
            UI_WorksAll.visibility = View.VISIBLE
        }else{
            UI_WorksTitle.visibility = View.INVISIBLE
            UI_WorksAll.visibility = View.INVISIBLE
        }

        // Table holds the board images. With none, the default layout replaces the board preview,
        // and the preview click handler below is not set.
        if (model.Data==null||model.Data.Table==null||model.Data.Table.isEmpty()){
            UI_BoardLayout.visibility = View.GONE
            UI_DefaultLayout.visibility = View.VISIBLE
            return
        }

        // If there are, say, three boards, only children 0 to 2 get new images. The other children
        // keep whatever they showed before.
        UI_BoardLayout.visibility = View.VISIBLE
        UI_DefaultLayout.visibility = View.GONE

        // The board preview shows at most eight thumbnails, one per child ImageView
        model.Data.Table.take(8).forEachIndexed { index, tableBean ->
            (UI_BroadsConstraint.getChildAt(index) as ImageView).load(tableBean.imgUrl)
        }

        // Tapping anywhere on the preview opens the same 2D board list as UI_BroadsAll.
        UI_BroadsConstraint.setOnClickListener {
            val intent = Intent()
            intent.putExtra("userId",userId)
            intent.setClass(requireContext(), UserDesign2dWorkActivity::class.java)
            ActivityUtils.startActivity(intent)
        }

    }

}
