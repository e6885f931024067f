/*
 * Drives a filterable, paged product feed with four dropdown filter panels (sort, location, DIY
 * layout and options) that open as popups under a tab bar. initData loads tag groups from the
 * server and fills each panel's lists. In the location, DIY and option panels the user edits
 * working filter fields; pressing Sure copies them into matching Post fields, which are what list
 * requests send. Dismissing a popup copies the Post values back into the working fields, so
 * unconfirmed edits are dropped. Each reload chooses between server paging in refreshListData and
 * local shuffling in refreshRandomListData, based on the sort title and which tabs are checked.
 */
package com.pelbenor.imapic.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerDiyAdapter
import com.pelbenor.imapic.adapter.TowerLocationAdapter
import com.pelbenor.imapic.adapter.TowerOptionAdapter
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.adapter.TowerSortAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.bean.TowerTagBean
import com.pelbenor.imapic.config.SelectLocationEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.design.DesignInvitedActivity
import com.pelbenor.imapic.ui.design.LocationActivity
import com.pelbenor.imapic.ui.im.ConversationDesignActivity
import com.pelbenor.imapic.ui.map.MapCommunityActivity
import com.pelbenor.imapic.ui.store.SearchHourseTypeActivity
import com.google.gson.Gson
import com.zyyoona7.popup.EasyPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Random

import okhttp3.ResponseBody

/**
 * Holds the feed and its four filter popups; all filter state lives in the fields below, and the
 * refresh helpers rebuild it into the adapters.
 */
class PickingFragment : BaseFragment() {
    /**
     * The popups are created once in initView and reused; touching them before initView runs
     * throws, because they are lateinit.
     */
    lateinit var popupSort : EasyPopup
    lateinit var popupLocation : EasyPopup
    lateinit var popupDiy : EasyPopup
    lateinit var popupOption : EasyPopup
    private lateinit var towerSortAdapter: TowerSortAdapter
    private lateinit var towerLocationAdapter:TowerLocationAdapter
    /**
     * The location panel has two levels: towerLocationAdapter lists the groups, and this adapter
     * lists the items that refreshLocationData puts into towerChildLocationList.
     */
    private lateinit var towerChildLocationAdapter:TowerSortAdapter
    /**
     * The DIY panel uses the same two-level layout; its item level uses TowerDiyAdapter and is
     * shown in a three-column grid.
     */
    private lateinit var towerDiyAdapter: TowerLocationAdapter
    private lateinit var towerChildDiyAdapter: TowerDiyAdapter
    private lateinit var towerOptionAdapter: TowerOptionAdapter

    private lateinit var towerProductAdapter: TowerProductAdapter

    /**
     * 1-based page number for refreshListData; it is reset to 1 on a refresh and advanced after
     * each successful response.
     */
    private var pageIndex: Int = 1
    /**
     * Page length sent to the server, and also the number of products drawn per page in random
     * mode.
     */
    private var pageSize: Int = 20

    /**
     * These are internal rather than private, so other code in the same module can reach them; the
     * sort, location and DIY click listeners are handed this fragment.
     */
    internal val towerTagList = ArrayList<TowerTagBean.ItemsBean>()
    internal val towerLocationList = ArrayList<TowerTagBean.ChildsBean>()
    internal val towerChildLocationList = ArrayList<TowerTagBean.ItemsBean>()
    private val towerDiyList = ArrayList<TowerTagBean.ChildsBean>()
    private val towerChildDiyList = ArrayList<TowerTagBean.ItemsBean>()
    private val towerOptionList = ArrayList<TowerTagBean.ChildsBean>()
    private val towerProductList = ArrayList<TowerProductBean.resultModelsBean>()

    /**
     * Pool for random mode: getAppIndexRandomRequest fills it, and each random refresh adds new
     * products at its front.
     */
    private val towerRandomProductList = ArrayList<TowerProductBean.resultModelsBean>()
    /**
     * Products from the pool not yet shown in the current random session; each draw removes its
     * pick, so no product repeats until the next refresh copies the pool again.
     */
    private val towerTempRandomProductList = ArrayList<TowerProductBean.resultModelsBean>()//加入加载更多

    /**
     * City and coordinates are read from the application once, when the fragment is built; after
     * that they change only through the map shortcuts and the city event in initEvent.
     */
    private var cityname = (ImapicApplication.application as ImapicApplication).locationCity//城市名称
    /**
     * Sort key sent with every list request; initData sets it from the sort item the server marks
     * as selected.
     */
    internal var orderby = ""
    private var longitude = (ImapicApplication.application as ImapicApplication).longitude
    private var latitude =  (ImapicApplication.application as ImapicApplication).latitude
    /**
     * Working location picks, edited while the location panel is open; a location item counts as
     * picked when its ItemValue equals either one.
     */
    internal var distance = ""
    internal var district = ""
    /**
     * layoutall holds a whole-layout pick and layoutid holds individual picks; Sure keeps only one
     * of the two non-empty.
     */
    internal var layoutall = ""
    internal var layoutid = ArrayList<String>()

    /**
     * Working option-panel values: price bounds as numeric strings, one single-select value and
     * the multi-select values.
     */
    private var startprice = ""
    private var endprice = ""
    private var styleid = ""
    private var cateids = ArrayList<String>()

    /**
     * Committed copies of the working filters. Sure copies working to Post, dismiss copies Post
     * back to working, and refreshListData sends only these, so nothing typed into an open panel
     * reaches a request until it is confirmed.
     */
    private var distancePost = ""
    private var districtPost = ""
    private var layoutallPost = ""
    private var layoutidPost = ArrayList<String>()

    private var startpricePost = ""
    private var endpricePost = ""
    private var styleidPost = ""
    private var cateidsPost = ArrayList<String>()

    /**
     * Index of the DIY group that Reset and dismiss redraw; it stays 0 unless code outside this
     * class changes it.
     */
    internal var lastSelectedLayoutPositionFlag = 0
    /**
     * ishot value of the current first page; load-more responses are compared against it.
     */
    private var lastHot = false//上次hot的标志,hot更新后分页全部需要刷新


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_picking, container, false)
        return view
    }
    /**
     * initView runs first because it assigns the lateinit adapters and popups, and both initData
     * and the bus handler in initEvent use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    /**
     * Builds the four popups and their adapters, the product list with paging and pull-to-refresh,
     * and every click handler. It starts the random-pool request first, so the pool can fill while
     * the rest is set up.
     */
    private fun initView() {

        getAppIndexRandomRequest()

        // The sort tab starts checked and the other three unchecked, which is the state the
        // random-mode test needs for an unfiltered feed.
        requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked =true
        requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked = false
        requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = false
        requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked = false


        requireView().findViewById<TextView>(R.id.UI_LocationName).text = cityname

        //智能分类
        var constraintLayoutSort = layoutInflater.inflate(R.layout.popup_guidance, null) as ConstraintLayout
        // Each popup spans the full screen width and takes focus, so a tap outside dismisses it
        // and fires its dismiss listener.
        popupSort = EasyPopup.create()
            .setContentView(constraintLayoutSort)//加载Popup布局
            .setWidth(ScreenUtils.getScreenWidth())//设置Popup宽
            .setFocusAndOutsideEnable(true)//设置Popup获取焦点
            .apply()
        // Shares towerTagList, which initData fills with the sort items.
        towerSortAdapter = TowerSortAdapter(towerTagList)
        towerSortAdapter.onItemClickListener = PickingSortClickListener(towerSortAdapter,this)
        (constraintLayoutSort.getChildAt(0) as RecyclerView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = towerSortAdapter
        }


        //所有分区
         var   constraintLocationLayout = layoutInflater.inflate(R.layout.popup_linkage, null) as ConstraintLayout
        popupLocation = EasyPopup.create()
            .setContentView(constraintLocationLayout)//加载Popup布局
            .setWidth(ScreenUtils.getScreenWidth())//设置Popup宽
            .setFocusAndOutsideEnable(true)//设置Popup获取焦点
            .apply()
        towerLocationAdapter = TowerLocationAdapter(towerLocationList)
        towerLocationAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if(position==2){
                    popupLocation.dismiss()
                    longitude = (ImapicApplication.application as ImapicApplication).longitude
                    latitude = (ImapicApplication.application as ImapicApplication).latitude
                    val intent = Intent()//地图找房
                    intent.putExtra("latitude", latitude)
                    intent.putExtra("longitude", longitude)
                    intent.setClass(requireContext(), MapCommunityActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }else{
                    refreshLocationData(position)
                }

            }
        towerChildLocationAdapter = TowerSortAdapter(towerChildLocationList)
        towerChildLocationAdapter.onItemClickListener =
            PickingLocationClickListener(towerChildLocationAdapter,this)
        constraintLocationLayout.findViewById<RecyclerView>(R.id.UI_Linkage_one).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = towerLocationAdapter
        }
        constraintLocationLayout.findViewById<RecyclerView>(R.id.UI_Linkage_two).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = towerChildLocationAdapter
        }

        //重置
        constraintLocationLayout.findViewById<TextView>(R.id.UI_Reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only the working picks are cleared; nothing is committed until Sure, so
                // dismissing afterwards brings the old committed picks back.
                distance = ""
                district = ""
                // Unmarks group 1, then marks group 0 and lists its items with nothing
                // highlighted. Once groups are loaded there must be at least two of them, or
                // get(1) throws.
                refreshLocationData(1,false)
                refreshLocationData(0)
            }

        })
        //完成
        constraintLocationLayout.findViewById<TextView>(R.id.UI_Sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Commit the working picks, then check the tab when either picked value is
                // non-empty.
                distancePost = distance
                districtPost = district
                requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked =
                !(distancePost.isEmpty()&&districtPost.isEmpty())
                // Random mode applies only while the sort tab is checked, its title still equals
                // the literal default title, and none of the other three tabs is checked; any
                // active filter switches to server paging. The same test is repeated in every
                // other reload trigger below.
                if(requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked){
                    val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                    if(TextUtils.equals(titleView.text,"智能排序") && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked){//随机
                        refreshRandomListData(false)
                    }else{
                        // false means reload from page 1 and replace the list.
                        refreshListData(false)
                    }
                }else{
                    refreshListData(false)
                }
                // Dismissing fires the dismiss listener, which copies the values just committed
                // back into the working fields, so the two sets now match.
                popupLocation.dismiss()
            }

        })



        popupLocation.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                // Runs after Sure and after any outside tap. Restoring from the Post fields drops
                // unconfirmed picks, and the no-argument refreshLocationData redraws the
                // highlights from the committed values.
                distance = distancePost
                district = districtPost
                refreshLocationData()
            }

        })



        //diy
        var   constraintDiyLayout = layoutInflater.inflate(R.layout.popup_linkage, null) as ConstraintLayout
        popupDiy =  EasyPopup.create()
            .setContentView(constraintDiyLayout)//加载Popup布局
            .setWidth(ScreenUtils.getScreenWidth())//设置Popup宽
            .setFocusAndOutsideEnable(true)//设置Popup获取焦点
            .apply()
        towerDiyAdapter = TowerLocationAdapter(towerDiyList)
        // Tapping a group shows its items, with the current working picks highlighted.
        towerDiyAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                refreshDiyData(position)
            }
        towerChildDiyAdapter = TowerDiyAdapter(towerChildDiyList)
        towerChildDiyAdapter.onItemClickListener =
            PickingDiyClickListener(towerChildDiyAdapter,this)
        constraintDiyLayout.findViewById<RecyclerView>(R.id.UI_Linkage_one).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = towerDiyAdapter
        }
        constraintDiyLayout.findViewById<RecyclerView>(R.id.UI_Linkage_two).let {
            it.layoutManager = GridLayoutManager(requireActivity(),3)
            it.adapter = towerChildDiyAdapter
        }

        //重置
        constraintDiyLayout.findViewById<TextView>(R.id.UI_Reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Clears the working picks only, then redraws group
                // lastSelectedLayoutPositionFlag, not necessarily the group on screen.
                layoutall = ""
                layoutid.clear()
                refreshDiyData(lastSelectedLayoutPositionFlag)
            }

        })
        //完成
        constraintDiyLayout.findViewById<TextView>(R.id.UI_Sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //layoutall layoutid 2种状态互斥，pick为互斥
                if (layoutall.isNotEmpty()){//选中整体
                    layoutid.clear()
                    requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked = true
                }else{//选中的分项
                    requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked = layoutid.size>0
                }
                layoutallPost = layoutall
                // The values are copied into the separate Post list instead of sharing the
                // reference, so later edits to layoutid cannot reach the committed list.
                layoutidPost.clear()
                layoutidPost.addAll(layoutid)

                if(requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked){
                    val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                    if(TextUtils.equals(titleView.text,"智能排序") && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked){//随机
                        refreshRandomListData(false)
                    }else{
                        refreshListData(false)
                    }
                }else{
                    refreshListData(false)
                }
                popupDiy.dismiss()
            }

        })

        popupDiy.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                // Restores the committed DIY picks into the working fields and redraws, which
                // undoes any unconfirmed Reset or taps.
                layoutall = layoutallPost
                layoutid.clear()
                layoutid.addAll(layoutidPost)
                refreshDiyData(lastSelectedLayoutPositionFlag)
            }

        })



        //OPTION
        var constraintOptionLayout:RelativeLayout = layoutInflater.inflate(R.layout.popup_option, null) as RelativeLayout
        popupOption = EasyPopup.create()
            .setContentView(constraintOptionLayout)//加载Popup布局
            .setWidth(ScreenUtils.getScreenWidth())//设置Popup宽
            .setFocusAndOutsideEnable(true)//设置Popup获取焦点
            .apply()
        towerOptionAdapter = TowerOptionAdapter(requireContext(), towerOptionList)
        val option_rv = constraintOptionLayout.findViewById<RecyclerView>(R.id.UI_RvOption)
        option_rv.isNestedScrollingEnabled = false
        option_rv.layoutManager = LinearLayoutManager(requireContext())
        option_rv.adapter = towerOptionAdapter
        constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceLow).also {
            // Keys are limited to digits, dot and space; text that still fails to parse as a
            // number is treated as empty when Sure is pressed.
            it.inputType = 80
            it.keyListener = DigitsKeyListener.getInstance("0123456789. ")
        }.setText(startprice)
        constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceHigh).also {
            it.inputType = 80
            it.keyListener = DigitsKeyListener.getInstance("0123456789. ")
        }.setText(endprice)
        //重置
        constraintOptionLayout.findViewById<TextView>(R.id.UI_Reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Clears the working prices, the style and categories, and every item's IsSelect
                // on screen. The committed values stay, so a dismiss without Sure marks the
                // previous selection again.
                startprice = ""
                endprice = ""
                constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceLow).setText("")
                constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceHigh).setText("")

                cateids.clear()
                styleid = ""
                towerOptionList.forEach {
                    it.Items.forEach {
                        it.IsSelect = false
                    }
                }
                towerOptionAdapter.notifyDataSetChanged()

            }

        })
        //完成
        constraintOptionLayout.findViewById<TextView>(R.id.UI_Sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // A blank or unparsable entry, such as "1.2.3", becomes an empty string, which
                // means no bound is sent.
                startprice = constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceLow).text.toString().trim().let { if (it.toDoubleOrNull() == null) "" else it }
                endprice = constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceHigh).text.toString().trim().let { if (it.toDoubleOrNull() == null) "" else it }
                // If the low price is above the high price, the panel stays open and nothing is
                // committed. For example, 300 and 200 stop here, while 200 and 200 pass.
                if(startprice.isNotEmpty() && endprice.isNotEmpty() && startprice.toDouble()>endprice.toDouble()){
                    ToastUtils.showShort("最低价格不能高于或等于最高价格")
                    return
                }
                // Multi-select groups keep cateids in step with their items: each selected value
                // is added once and each deselected value is removed. Values already in cateids
                // from earlier commits stay while they remain selected.
                towerOptionList.forEach {
                    if(it.IsMultiple){
                        it.Items.forEach {
                            if(it.IsSelect){
                                if(!cateids.contains(it.ItemValue)){
                                    cateids.add(it.ItemValue)
                                }
                            }else{
                                if(cateids.contains(it.ItemValue)){
                                    cateids.remove(it.ItemValue)//移除多选项
                                }
                            }
                        }
                    }else{
                        // Each single-select group clears styleid and then takes its last selected
                        // item, so with more than one such group only the last in list order
                        // counts. For example, if group A picks x and a later group B picks
                        // nothing, styleid ends empty.
                        styleid = ""
                        it.Items.forEach {
                            if(it.IsSelect){
                                styleid = it.ItemValue
                            }
                        }
                    }
                }

                // The tab starts unchecked and becomes checked when any category or style value is
                // set.
                requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = false
                if(cateids.size > 0){
                    requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = true
                }else {
                    if (styleid.isNotEmpty()) {
                        requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = true
                    }
                }
                // A price bound checks the tab only when its absolute value is at least 0.000001,
                // so "0" leaves the tab unchecked but is still committed and sent.
                if (startprice.isNotEmpty() && Math.abs(startprice.toDouble()) >= 0.000001) {
                    requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = true
                }
                if (endprice.isNotEmpty() && Math.abs(endprice.toDouble()) >= 0.000001) {
                    requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked = true
                }

                // Commit all option values; the price strings are committed exactly as parsed
                // above.
                cateidsPost.clear()
                cateidsPost.addAll(cateids)
                styleidPost = styleid
                startpricePost=startprice
                endpricePost=endprice

                if(requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked){
                    val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                    if(TextUtils.equals(titleView.text,"智能排序") && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked){//随机
                        refreshRandomListData(false)
                    }else{
                        refreshListData(false)
                    }
                }else{
                    refreshListData(false)
                }
                popupOption.dismiss()
            }

        })
        popupOption.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                // Restores the committed values into the fields and edit boxes. It then marks each
                // item selected when its value equals styleid or is in cateids, which also reverts
                // any Reset that was not confirmed.
                startprice = startpricePost
                endprice = endpricePost
                constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceLow).setText(startprice)
                constraintOptionLayout.findViewById<EditText>(R.id.UI_PriceHigh).setText(endprice)

                cateids.clear()
                cateids.addAll(cateidsPost)
                styleid = styleidPost
                towerOptionList.forEach {
                    it.Items.forEach {
                        it.IsSelect = false
                        if(TextUtils.equals(it.ItemValue,styleid)){
                            it.IsSelect = true
                        }
                        if(cateids.contains(it.ItemValue)){
                            it.IsSelect = true
                        }
                    }
                }
                towerOptionAdapter.notifyDataSetChanged()

            }

        })










        // Built with towerProductList, which random mode rewrites directly before notifying this
        // adapter.
        towerProductAdapter = activity!!.let { TowerProductAdapter(it, towerProductList,true) }
        // The empty view is placed in the RecyclerView's parent and is shown while the adapter has
        // no data.
        towerProductAdapter.setEmptyView(R.layout.empty_layout,requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)
        towerProductAdapter.setEnableLoadMore(true)
        towerProductAdapter.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            // Loads the next batch in whichever mode the tab state selects; the random branch
            // draws from the local pool without a request.
            override fun onLoadMoreRequested() {
                if(requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked){
                    val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                    if(TextUtils.equals(titleView.text,"智能排序") && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvOption).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked){//随机
                        refreshRandomListData(true)
                    }else{
                        refreshListData(true)
                    }
                }else{
                    refreshListData(true)
                }

            }

        },requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView))
        towerProductAdapter.onItemClickListener = PickingProductClickListener
        towerProductAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).let {
            val mLayoutManage = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            it.layoutManager = mLayoutManage
            it.adapter = towerProductAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).let {
            it.setColorSchemeResources(R.color.colorAccent)
            it.setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
                // Pull-to-refresh reloads the first page in the current mode; both helpers also
                // show the spinner themselves.
                override fun onRefresh() {
                    if (requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked) {
                        val titleView =
                            requireView().findViewById<RelativeLayout>(R.id.UI_Sort).getChildAt(0) as TextView
                        if (TextUtils.equals(
                                titleView.text,
                                "智能排序"
                            ) && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(
                                R.id.UI_TvOption
                            ).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked
                        ) {//随机
                            refreshRandomListData()
                        } else {
                            refreshListData()
                        }
                    } else {
                        refreshListData()
                    }
                }

            })
        }




        // Tapping a tab closes its popup if that popup is open; otherwise it closes the other
        // three and shows its own, so these handlers keep at most one panel visible. All four
        // panels anchor to the sort tab's view.
        val onClickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.UI_Sort -> {
                    if (popupSort.isShowing)
                        popupSort.dismiss()
                    else {
                        popupLocation.dismiss()
                        popupDiy.dismiss()
                        popupOption.dismiss()
                        popupSort.showAtAnchorView(requireView().findViewById<RelativeLayout>(R.id.UI_Sort),2,0,0,0)
                    }
                }
                R.id.UI_Location -> {
                    if (popupLocation.isShowing)
                        popupLocation.dismiss()
                    else {
                        popupSort.dismiss()
                        popupDiy.dismiss()
                        popupOption.dismiss()
                        popupLocation.showAtAnchorView(requireView().findViewById<RelativeLayout>(R.id.UI_Sort),2,0,0,0)
                    }
                }
                R.id.UI_DIY -> {
                    if (popupDiy.isShowing)
                        popupDiy.dismiss()
                    else {
                        popupSort.dismiss()
                        popupLocation.dismiss()
                        popupOption.dismiss()
                        popupDiy.showAtAnchorView(requireView().findViewById<RelativeLayout>(R.id.UI_Sort),2,0,0,0)
                    }
                }
                R.id.UI_Option -> {
                    if (popupOption.isShowing)
                        popupOption.dismiss()
                    else {
                        popupSort.dismiss()
                        popupLocation.dismiss()
                        popupDiy.dismiss()
                        popupOption.showAtAnchorView(requireView().findViewById<RelativeLayout>(R.id.UI_Sort),2,0,0,0)
                    }
                }
                else -> {}
            }
        }


        requireView().findViewById<RelativeLayout>(R.id.UI_Sort).setOnClickListener(onClickListener)
        requireView().findViewById<RelativeLayout>(R.id.UI_Location).setOnClickListener(onClickListener)
        requireView().findViewById<RelativeLayout>(R.id.UI_DIY).setOnClickListener(onClickListener)
        requireView().findViewById<RelativeLayout>(R.id.UI_Option).setOnClickListener(onClickListener)

        //搜索跳转
        requireView().findViewById<LinearLayout>(R.id.UI_SearchBar).setOnClickListener(object :View.OnClickListener{
            // Opens search with the application's current city and an empty community name.
            override fun onClick(p0: View?) {
                val intent = Intent()
                intent.putExtra("cityname", (ImapicApplication.application as ImapicApplication).locationCity)
                intent.putExtra("communityname", "")
                intent.setClass(requireContext(), SearchHourseTypeActivity::class.java)
                ActivityUtils.startActivity(requireActivity(),intent)
            }
        })

        //地图找房
        requireView().findViewById<LinearLayout>(R.id.UI_LMap).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent()
                // The coordinates are read again at tap time, so a city switched through initEvent
                // is used here.
                longitude = (ImapicApplication.application as ImapicApplication).longitude
                latitude = (ImapicApplication.application as ImapicApplication).latitude
                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
                intent.setClass(requireContext(), MapCommunityActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })
        //客服
        requireView().findViewById<LinearLayout>(R.id.UI_LCustomerService).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent()
                intent.setClass(requireContext(), ConversationDesignActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })

        //城市
        requireView().findViewById<TextView>(R.id.UI_LocationName).setOnClickListener(object :View.OnClickListener{
            // Opens the city picker with a "from" extra naming this fragment.
            override fun onClick(p0: View?) {
                val intent = Intent()
                intent.setClass(requireContext(), LocationActivity::class.java)
                intent.putExtra("from","PickingFragment")
                ActivityUtils.startActivity(intent)
            }

        })
        //设计灵感
        requireView().findViewById<ImageView>(R.id.UI_InspirationEdit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent()
                intent.setClass(requireContext(), DesignInvitedActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        })



    }

    /**
     * Subscribes to SelectLocationEvent on the bus and keeps the subscription in
     * compositeDisposable together with the network calls. The label always shows the chosen name,
     * but only the two names matched below update the coordinates, the city and the feed; any
     * other name changes only the text.
     */
    private fun initEvent() {
        compositeDisposable.add(
            RxBus.get().register(SelectLocationEvent::class.java,
                object : Consumer<SelectLocationEvent> {
                    override fun accept(t: SelectLocationEvent?) {
                        t?.let {
                            val locationName = it.locationName
                            requireView().findViewById<TextView>(R.id.UI_LocationName).text = locationName
                            // Writes fixed coordinates and the city name to both the application
                            // and this fragment, then reloads page one in the mode the tabs
                            // select.
                            if(TextUtils.equals("上海",locationName)){
                                (ImapicApplication.application as ImapicApplication).longitude = 121.506151
                                (ImapicApplication.application as ImapicApplication).latitude = 31.245462
                                (ImapicApplication.application as ImapicApplication).locationCity = "上海"
                                longitude = 121.506151
                                latitude = 31.245462
                                cityname = "上海"
                                if (requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked) {
                                    val titleView =
                                        requireView().findViewById<RelativeLayout>(R.id.UI_Sort)
                                            .getChildAt(0) as TextView
                                    if (TextUtils.equals(
                                            titleView.text,
                                            "智能排序"
                                        ) && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(
                                            R.id.UI_TvOption
                                        ).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked
                                    ) {//随机
                                        refreshRandomListData()
                                    } else {
                                        refreshListData()
                                    }
                                } else {
                                    refreshListData()
                                }
                            }else if(TextUtils.equals("武汉",locationName)){
                                (ImapicApplication.application as ImapicApplication).longitude = 114.341375
                                (ImapicApplication.application as ImapicApplication).latitude = 30.554141
                                (ImapicApplication.application as ImapicApplication).locationCity = "武汉"
                                // Same steps as the branch above, using this city's coordinates.
                                longitude = 114.341375
                                latitude = 30.554141
                                cityname = "武汉"
                                if (requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked) {
                                    val titleView =
                                        requireView().findViewById<RelativeLayout>(R.id.UI_Sort)
                                            .getChildAt(0) as TextView
                                    if (TextUtils.equals(
                                            titleView.text,
                                            "智能排序"
                                        ) && !requireView().findViewById<CheckedTextView>(R.id.UI_TvLocation).isChecked && !requireView().findViewById<CheckedTextView>(
                                            R.id.UI_TvOption
                                        ).isChecked && !requireView().findViewById<CheckedTextView>(R.id.UI_TvDiy).isChecked
                                    ) {//随机
                                        refreshRandomListData()
                                    } else {
                                        refreshListData()
                                    }
                                } else {
                                    refreshListData()
                                }
                            }
                        }
                    }

                })
        )
    }


    /**
     * Shows one location group. It sets that group's isSelect to selected, leaves the other
     * groups' flags alone, and rebuilds the child list from the group's items, marking an item
     * when its ItemValue equals the working distance or district. It does nothing until groups are
     * loaded; position must be a valid index.
     */
    private fun refreshLocationData(position: Int,selected:Boolean=true) {

        if(towerLocationList.size>0){
            towerChildLocationList.clear()

            towerLocationList.get(position).isSelect = selected
            towerLocationAdapter.notifyDataSetChanged()

            val tempBeans = towerLocationList.get(position).Items
            tempBeans.forEach {
                it.IsSelect = TextUtils.equals(it.ItemValue,distance) || TextUtils.equals(it.ItemValue,district)
                towerChildLocationList.add(it)
            }

            towerChildLocationAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Redraws from the committed values across all groups. Every item is marked against
     * distancePost and districtPost, a group is marked when any of its items is, and the child
     * list receives the items of every group in order; for example, groups of 2 and 3 items give a
     * five-item child list.
     */
    private fun refreshLocationData() {
        if(towerLocationList.size>0){
            towerChildLocationList.clear()
            towerLocationList.forEachIndexed { index, it ->
                var parentFlag = false
                it.Items.forEachIndexed { index, itt ->
                    itt.IsSelect = TextUtils.equals(itt.ItemValue,distancePost) || TextUtils.equals(itt.ItemValue,districtPost)
                    if( itt.IsSelect )  {
                        parentFlag = itt.IsSelect
                    }
                    towerChildLocationList.add(itt)
                }
                it.isSelect = parentFlag

            }
            towerLocationAdapter.notifyDataSetChanged()
            towerChildLocationAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Shows one DIY group: only the group at position is marked, and its items are marked when
     * they match the working picks. The child list is cleared even when no groups are loaded.
     */
    private fun refreshDiyData(position: Int) {
        towerChildDiyList.clear()
        if(towerDiyList.size>0){
            towerDiyList.forEach {
                it.isSelect = false
            }

            towerDiyList.get(position).isSelect = true
            towerDiyAdapter.notifyDataSetChanged()

            val layoutIdList = ArrayList<String>()
            // layoutall takes priority over layoutid: when it is set, only the item whose value
            // equals it is marked.
            if(layoutall.isNotEmpty()){
                layoutIdList.add(layoutall)
            }else{
                if(layoutid.size>0){
                    layoutIdList.addAll(layoutid)
                }
            }
                val layoutids = towerDiyList.get(position).Items
                layoutids.forEachIndexed { index, itemsBean ->
                    itemsBean.IsSelect = false
                    if(layoutIdList.contains(itemsBean.ItemValue)){
                        itemsBean.IsSelect = true
                    }
                    towerChildDiyList.add(itemsBean)
                }
                towerChildDiyAdapter.notifyDataSetChanged()


        }
    }

    /**
     * Loads the four tag groups for the current city. Each panel's title and list are filled only
     * after the views are found, and a response with null Data changes nothing.
     */
    private fun initData() {
        RetrofitManager.getInstance().apiService().getPhotoSearchV3(cityname)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { compositeDisposable.add(it) }
            .subscribe(object : HttpObserver<TowerTagBean>() {
                override fun onSuccess(model: TowerTagBean) {
                    model.Data?.let {
                        //IsMultiple 区别单选还是多选
                        if(requireView().findViewById<RelativeLayout>(R.id.UI_Sort)!=null){
                            val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Sort)
                                .getChildAt(0) as TextView
                            titleView.text = model.Data.item1.Name
                            towerTagList.clear()

                            towerTagList.addAll(model.Data.item1.Items)
                            // Every sort item that arrives with IsSelect sets orderby and starts a
                            // load: index 0 starts random mode, and any other index starts server
                            // paging. If several items are flagged, each one starts its own load
                            // in list order.
                            towerTagList.forEachIndexed{index: Int, itemsBean: TowerTagBean.ItemsBean ->
                                if(itemsBean.IsSelect){
                                    //默认选中
                                    requireView().findViewById<CheckedTextView>(R.id.UI_TvSort).isChecked = true
                                    orderby = itemsBean.ItemValue
                                    if(index==0){
                                        refreshRandomListData()
                                    }else{
                                        refreshListData()
                                    }
                                }
                            }

                        }
                        if(requireView().findViewById<RelativeLayout>(R.id.UI_Location)!=null){
                            val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Location)
                                .getChildAt(0) as TextView
                            titleView.text = model.Data.item2.Name
                            towerLocationList.clear()

                            val childBeans = model.Data.item2.childs
                            // Each item records its group's index in parentIndex before the group
                            // is added.
                            childBeans.forEachIndexed { index, childsBean ->
                                val itemBeans = childsBean.Items
                                itemBeans.forEachIndexed { indexx, itemsBean ->
                                    itemsBean.parentIndex = index
                                }
                                towerLocationList.add(childsBean)

                            }

                            towerLocationAdapter.notifyDataSetChanged()

                            // Shows group 0 highlighted against the working picks, which are empty
                            // at startup.
                            refreshLocationData(0)
                        }
                        if(requireView().findViewById<RelativeLayout>(R.id.UI_DIY)!=null){
                            val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_DIY)
                                .getChildAt(0) as TextView
                            titleView.text = model.Data.item3.Name
                            towerDiyList.clear()

                            val diyBeans = model.Data.item3.childs
                            diyBeans.forEachIndexed { index, childsBean ->
                                val itemBeans = childsBean.Items
                                itemBeans.forEachIndexed { indexx, itemsBean ->
                                    itemsBean.parentIndex = index
                                }
                                towerDiyList.add(childsBean)

                            }
                            towerDiyAdapter.notifyDataSetChanged()

                            // Shows DIY group 0 with the working layout picks, which are empty at
                            // startup.
                            refreshDiyData(0)
                        }
                        if(requireView().findViewById<RelativeLayout>(R.id.UI_Option)!=null){
                            val titleView = requireView().findViewById<RelativeLayout>(R.id.UI_Option)
                                .getChildAt(0) as TextView
                            titleView.text = model.Data.item4.Name
                            towerOptionList.clear()

                            val optionBeans = model.Data.item4.childs
                            towerOptionList.addAll(optionBeans)

                            towerOptionAdapter.notifyDataSetChanged()
                        }


                    }

                }

                override fun onCompleted() {

                }

            })
    }

     /**
      * Requests one page from the server using the committed filters. If isLoadMore is false,
      * pageIndex resets to 1 and the list is replaced; if true, the next page is appended. The
      * spinner is set here and cleared in onCompleted.
      */
     internal fun refreshListData(isLoadMore:Boolean = false) {
         if(!isLoadMore){
             pageIndex = 1
         }

        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = true
        // List filters are sent as ArrayList.toString with the brackets stripped, so ["3","7"]
        // becomes "3, 7" and an empty list becomes an empty string. Two positions are always sent
        // as empty strings.
        RetrofitManager.getInstance().apiService().getAppIndexDIY(
            pageIndex,
            pageSize,
            cityname,
            districtPost,
            "",
            styleidPost,
            cateidsPost.toString().replace("[","").replace("]",""),
            layoutallPost,
            layoutidPost.toString().replace("[","").replace("]",""),
            distancePost,
            longitude.toString(),
            latitude.toString(),
            orderby,
            startpricePost,
            endpricePost,
            ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { compositeDisposable.add(it) }
            .subscribe(object : HttpObserver<ResponseBody>() {

                override fun onSuccess(model: ResponseBody) {
                    // The raw body is read as a string and parsed with Gson here, not through a
                    // typed observer.
                    val data = model.string()
                        val trimBodyStr = data.trim()
                        var bean: TowerProductBean = Gson().fromJson(trimBodyStr, TowerProductBean::class.java)
                        // Any success value other than 1 leaves the list unchanged.
                        if(bean.success==1){
                            if(isLoadMore){
                                // ishot decides which array holds the page: resultModels when
                                // true, or hotphotos when false, and the tip view is shown only
                                // for hotphotos. If ishot differs from the first page's value,
                                // loading stops instead of mixing the two arrays.
                                if(lastHot == bean.Data.ishot){
                                    if(bean.Data.ishot){
                                        requireView().findViewById<LinearLayout>(R.id.UI_TVTip).visibility = View.GONE
                                        // A page shorter than 20 ends paging; for example, 13
                                        // results are appended and further loads are disabled,
                                        // while 20 keep paging on.
                                        if(bean.Data.resultModels.size<20){
                                            towerProductAdapter.loadMoreEnd()
                                        }else{
                                            towerProductAdapter.loadMoreComplete()
                                        }
                                        towerProductAdapter.addData(bean.Data.resultModels)
                                    }else{
                                        requireView().findViewById<LinearLayout>(R.id.UI_TVTip).visibility = View.VISIBLE
                                        if(bean.Data.hotphotos.size<20){
                                            towerProductAdapter.loadMoreEnd()
                                        }else{
                                            towerProductAdapter.loadMoreComplete()
                                        }
                                        towerProductAdapter.addData(bean.Data.hotphotos)
                                    }

                                }else{
                                    towerProductAdapter.loadMoreEnd()
                                }

                            }else{
                                // The first page records ishot so that later pages can be compared
                                // against it.
                                lastHot = bean.Data.ishot
                                towerProductAdapter.dataList.clear()
                                if(bean.Data.ishot){
                                    requireView().findViewById<LinearLayout>(R.id.UI_TVTip).visibility = View.GONE
                                    towerProductAdapter.dataList.addAll(bean.Data.resultModels)
                                }else{
                                    requireView().findViewById<LinearLayout>(R.id.UI_TVTip).visibility = View.VISIBLE
                                    towerProductAdapter.dataList.addAll(bean.Data.hotphotos)
                                }

                                towerProductAdapter.setNewData(towerProductAdapter.dataList)
                            }
                            // Advanced after both first and later pages, so once page 1 loads the
                            // next request asks for page 2.
                            pageIndex++
                            towerProductAdapter.notifyDataSetChanged()

                            // Only a full refresh scrolls back to the top.
                            if (!isLoadMore) {
                                requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).smoothScrollToPosition(0)
                            }
                         }else{
                             // A non-success result only tells the load-more footer that it
                             // failed; a failed refresh keeps the old list.
                             if(isLoadMore){
                                 towerProductAdapter.loadMoreFail()
                             }
                         }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Every error marks load-more as failed, whether or not this call was a
                    // load-more.
                    towerProductAdapter.loadMoreFail()
                }
                override fun onCompleted() {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                }

            })


    }

    /**
     * Fetches the starting random pool once; successful results are appended to
     * towerRandomProductList.
     */
    private fun getAppIndexRandomRequest() {
        RetrofitManager.getInstance().apiService().getAppIndexRandom()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<TowerProductBean>() {
                override fun onSuccess(model: TowerProductBean) {
                    if(model.success==1 && model.Data !=null && model!!.Data?.resultModels !=null){
                        towerRandomProductList.addAll(model.Data.resultModels)
                    }

                }

                override fun onCompleted() {

                }
            })

    }
    /**
     * Random mode works on a local pool. A refresh copies the whole pool into the temp list, asks
     * the server for newer products, adds them at the front of both lists, and then draws up to
     * pageSize random products without replacement into the displayed list. Load more draws the
     * next batch from what is left, with no request.
     */
    internal fun refreshRandomListData(isLoadMore:Boolean = false) {
        if(!isLoadMore){
            towerTempRandomProductList.clear()
            towerRandomProductList.forEach {
                towerTempRandomProductList.add(it)
            }

            requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = true
            // The current pool size is sent as a string.
            RetrofitManager.getInstance().apiService().getAppIndexRefresh(towerRandomProductList.size.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : HttpObserver<TowerProductBean>() {

                    // If success is anything other than 1, the displayed list and the pool stay as
                    // they were.
                    override fun onSuccess(model: TowerProductBean) {
                        if(model.success==1){
                            requireView().findViewById<LinearLayout>(R.id.UI_TVTip).visibility = View.GONE
                            if(model.Data !=null && model.Data?.resultModels !=null && model.Data.resultModels.size>0){
                                // Added at the front of the pool as well, so they stay available
                                // for later refreshes.
                                towerRandomProductList.addAll(0,model!!.Data.resultModels)
                                towerTempRandomProductList.addAll(0,model!!.Data.resultModels)
                            }
                            towerProductList.clear()

                            var indexPosition = 0;
                            val random = Random()
                            // For example, 45 products in the temp list give 20 now, 20 on the
                            // first load more and 5 on the second, which then ends paging.
                            while (towerTempRandomProductList.size>0 && indexPosition<pageSize){
                                val ran = random.nextInt(towerTempRandomProductList.size)
                                towerProductList.add(towerTempRandomProductList.get(ran))
                                towerTempRandomProductList.removeAt(ran)
                                indexPosition++
                            }
                            towerProductAdapter.loadMoreComplete()
                            towerProductAdapter.notifyDataSetChanged()

                        }
                    }

                    override fun onCompleted() {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefreshLayout).isRefreshing = false
                    }
                })
        }else{//加载更多
            var indexPosition = 0;
            val random = Random()
            while (towerTempRandomProductList.size>0 && indexPosition<pageSize){
                val ran = random.nextInt(towerTempRandomProductList.size)
                towerProductList.add(towerTempRandomProductList.get(ran))
                towerTempRandomProductList.removeAt(ran)
                indexPosition++
            }
            towerProductAdapter.notifyDataSetChanged()
            // A draw shorter than pageSize means the temp list ran out. A draw of exactly pageSize
            // keeps paging on even if nothing is left, so the next load more draws zero and ends.
            if(indexPosition<pageSize){
                towerProductAdapter.loadMoreEnd()
            }else{
                towerProductAdapter.loadMoreComplete()
            }
        }



    }




}
