/*
 * Shows a two-column, paged list of photo results for a search term, which the user can narrow
 * with four dropdown panels: sort order, location, layout choices, and price/category options.
 * initData fetches the panel tags for the current city, fills each panel's lists and starts the
 * first list load. While a filter panel is open it edits working fields. Its confirm button copies
 * them into the matching *Post fields and reloads, and its dismiss listener copies the *Post
 * values back, so edits made without confirming are dropped. Reloads use one of two sources: a
 * locally shuffled pool when the default sort applies with no filter and no search term, or
 * otherwise a server query built from the *Post fields, orderby and communityname.
 */
package com.pelbenor.imapic.ui.pick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.TowerDiyAdapter
import com.pelbenor.imapic.adapter.TowerLocationAdapter
import com.pelbenor.imapic.adapter.TowerOptionAdapter
import com.pelbenor.imapic.adapter.TowerProductAdapter
import com.pelbenor.imapic.adapter.TowerSortAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.bean.TowerTagBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.map.MapCommunityActivity
import com.google.gson.Gson
import com.zyyoona7.popup.EasyPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_pick.*
import okhttp3.ResponseBody
import java.util.Random

/**
 * 搜索列表
 */
class SearchPickActivity : BaseActivity() {

    //当前分页页码
    private var pageIndex=1
    /**
     * Number of items drawn per random page and sent to the server as the page size; the random
     * branch ends load-more once a draw yields fewer than this.
     */
    private var pageSize=20

    //排序
    val towerTagList= ArrayList<TowerTagBean.ItemsBean>()
    /**
     * Drives the sort popup's single list; its click handler sets orderby and reloads at once,
     * without a confirm step.
     */
    private lateinit var towerSortAdapter: TowerSortAdapter
    /**
     * Sort popup: it is created with focus and outside-touch disabled, unlike the other three
     * panels.
     */
    lateinit var popupSort: EasyPopup

    //楼盘地址
    internal val towerLocationList= ArrayList<TowerTagBean.ChildsBean>()
    /**
     * Children of the location group currently shown in the right-hand list; it is rebuilt by both
     * refreshLocationData overloads.
     */
    internal val towerChildLocationList= ArrayList<TowerTagBean.ItemsBean>()
    private lateinit var towerLocationAdapter:TowerLocationAdapter
    private lateinit var towerChildLocationAdapter:TowerSortAdapter
    lateinit var popupLocation: EasyPopup

    //自定义
    private val towerDiyList= ArrayList<TowerTagBean.ChildsBean>()
    private val towerChildDiyList= ArrayList<TowerTagBean.ItemsBean>()
    private lateinit var towerDiyAdapter:TowerLocationAdapter
    private lateinit var towerChildDiyAdapter:TowerDiyAdapter
    lateinit var popupDiy: EasyPopup

    //筛选
    private val towerOptionList= ArrayList<TowerTagBean.ChildsBean>()
    private lateinit var towerOptionAdapter:TowerOptionAdapter
    lateinit var popupOption: EasyPopup

    //列表
    private val towerProductList= ArrayList<TowerProductBean.resultModelsBean>()
    private lateinit var towerProductAdapter:TowerProductAdapter
    /**
     * Whether the first page of the current server query was a hot result; load-more pages are
     * appended only while the server keeps reporting the same value.
     */
    private var lastHot=false


    /**
     * Pool of every random product received so far; each random refresh prepends newly fetched
     * items to it.
     */
    private val towerRandomProductList= ArrayList<TowerProductBean.resultModelsBean>()
    /**
     * Items of the pool not yet drawn for the current random listing; random pages are drawn from
     * it without replacement.
     */
    private val towerTempRandomProductList= ArrayList<TowerProductBean.resultModelsBean>()

    /**
     * Read once when the activity is constructed and sent with both the tag request and every
     * server list request.
     */
    private var cityname= (ImapicApplication.application as ImapicApplication).locationCity

    //内部属性,提交搜索属性,最后点击的自定义项
    internal var lastSelectedLayoutPositionFlag=0
    /**
     * Server sort key; it stays empty for the first sort item and otherwise holds the chosen
     * item's ItemValue.
     */
    internal var orderby=""
    /**
     * Sent with every server list request; it is refreshed from the application only when the map
     * entry of the location panel is tapped.
     */
    private var longitude= (ImapicApplication.application as ImapicApplication).longitude
    private var latitude=(ImapicApplication.application as ImapicApplication).latitude
    internal var distance=""
    internal var district=""
    internal var layoutall=""
    internal var layoutid=ArrayList<String>()
    private var startprice=""
    private var endprice=""
    private var styleid=""
    private var cateids=ArrayList<String>()
    internal var communityname=""

    //内部属性,城市数据筛选参数备份,非点击提交事件不提交请求
    private var distancePost=""
    /**
     * Confirmed location values; list requests read these rather than distance and district, so
     * values only picked in the open panel never reach the server.
     */
    private var districtPost=""
    private var layoutallPost=""
    private var layoutidPost=ArrayList<String>()
    private var startpricePost=""
    private var endpricePost=""
    private var styleidPost=""
    private var cateidsPost=ArrayList<String>()


    /**
     * initView must run first because initData's callbacks write into the adapters and popups it
     * creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_pick)

        initView()
        initEvent()
        initData()

    }


    private fun initView(){

        // Expects the launching Intent to carry searchContent, because communityname is a non-null
        // String; the text seeds both the search field and the query.
        communityname=intent.getStringExtra("searchContent")
        UI_SearchText.setText(communityname)

        // Starts with only the sort tab checked, which with an empty search term makes the
        // shuffled pool the source of the first listing.
        UI_TvSort.isChecked=true
        UI_TvLocation.isChecked=false
        UI_TvOption.isChecked=false
        UI_TvDiy.isChecked=false

        // Sort panel content, whose first child is the RecyclerView used below.
        val contentViewSort=layoutInflater.inflate(R.layout.popup_guidance, null) as ConstraintLayout
        popupSort = EasyPopup.create()
                .setContentView(contentViewSort)
                .setWidth(ScreenUtils.getScreenWidth())
                .setFocusAndOutsideEnable(false)
                .apply() as EasyPopup

        towerSortAdapter= TowerSortAdapter(towerTagList)
        // Only the clicked item stays selected; there is no confirm step, so the list reloads and
        // the popup closes on every click.
        towerSortAdapter.setOnItemClickListener { adapter, view, position ->
            towerTagList.indices.forEach {
                towerTagList[it].IsSelect=(position==it)
            }
            // The sort tab stays marked for every order, the default one included.
            UI_TvSort.isChecked=true
            // The first item maps to an empty orderby, so the server applies its own default
            // order. Any other item sends that item's ItemValue.
            orderby=if(position==0) "" else towerTagList[position].ItemValue

            // The first item with no search term uses the shuffled pool; every other case queries
            // the server.
            if(position==0){

                if(communityname.isEmpty()) {
                    refreshRandomListData(false)
                }else{
                    refreshListData(false)
                }
            }else{
                refreshListData(false)
            }

            (UI_Sort.getChildAt(0) as TextView).text=towerTagList[position].Name
            // The header text is set to the chosen item's name before the popup closes.
            towerSortAdapter.notifyDataSetChanged()
            popupSort.dismiss()
        }
        val recyclerViewSort=contentViewSort.getChildAt(0) as RecyclerView
        recyclerViewSort.layoutManager=LinearLayoutManager(this)
        recyclerViewSort.adapter=towerSortAdapter

        //楼盘地址
        val contentViewLocation=layoutInflater.inflate(R.layout.popup_linkage, null) as ConstraintLayout
        popupLocation = EasyPopup.create()
                .setContentView(contentViewLocation)
                .setWidth(ScreenUtils.getScreenWidth())
                .setFocusAndOutsideEnable(true)
                .apply() as EasyPopup

        // Left list of location groups; position 2 opens the map screen instead of listing its
        // children.
        towerLocationAdapter=TowerLocationAdapter(towerLocationList)
        towerLocationAdapter.setOnItemClickListener { adapter, view, position ->

            when(position){
                2->{
                    popupLocation.dismiss()
                    // Coordinates are re-read from the application just before being handed to the
                    // map screen, so that screen gets the latest values.
                    longitude= (ImapicApplication.application as ImapicApplication).longitude
                    latitude=(ImapicApplication.application as ImapicApplication).latitude
                    val intent=Intent()
                    intent.putExtra("latitude",latitude)
                    intent.putExtra("longitude",longitude)
                    intent.setClass(this@SearchPickActivity,MapCommunityActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }

                else-> refreshLocationData(position)
            }


        }

        towerChildLocationAdapter=TowerSortAdapter(towerChildLocationList)
        // Updates only selection flags: the clicked child, plus any child in any group whose Index
        // equals the clicked position. A group is marked once such a child is found, and this
        // handler never clears that mark.
        towerChildLocationAdapter.setOnItemClickListener { adapter, view, position ->
            towerChildLocationList.indices.forEach {
                towerChildLocationList[it].IsSelect=(position==it)
            }

            // Scans every group, not just the one shown, so group marks reflect matches across all
            // groups.
            towerLocationList.indices.forEach {
                towerLocationList[it].Items.indices.forEach {i->
                    towerLocationList[it].Items[i].IsSelect=(position==towerLocationList[it].Items[i].Index)
                    if(towerLocationList[it].Items[i].IsSelect) {
                        towerLocationList[it].isSelect = true
                    }
                }
            }

            towerChildLocationAdapter.notifyDataSetChanged()
            towerLocationAdapter.notifyDataSetChanged()


        }

        val recyclerOneLocation=contentViewLocation.findViewById<RecyclerView>(R.id.UI_Linkage_one)
        recyclerOneLocation.layoutManager=LinearLayoutManager(this)
        recyclerOneLocation.adapter=towerLocationAdapter
        val recyclerTwoLocation=contentViewLocation.findViewById<RecyclerView>(R.id.UI_Linkage_two)
        recyclerTwoLocation.layoutManager=LinearLayoutManager(this)
        recyclerTwoLocation.adapter=towerChildLocationAdapter

        val tvReset=contentViewLocation.findViewById<TextView>(R.id.UI_Reset)

        tvReset.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                distance=""
                district=""

                // Deselects group 1 first, then selects group 0; the second call rebuilds the
                // child list last, so group 0's children are what remain on screen. This needs at
                // least two location groups.
                refreshLocationData(1,false)
                refreshLocationData(0,true)
            }

        })

        val tvFinish=contentViewLocation.findViewById<TextView>(R.id.UI_Sure)

        tvFinish.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // Confirming is the only place the location choice reaches the *Post fields read
                // by refreshListData.
                distancePost=distance
                districtPost=district

                // The location tab shows as checked only while a confirmed distance or district
                // exists.
                UI_TvLocation.isChecked=(distancePost.isNotEmpty() || districtPost.isNotEmpty())

                //仅默认智能排序且无任何筛选和搜索词时取随机列表,否则按条件请求列表
                if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {
                    refreshRandomListData(false)
                }else{
                    refreshListData(false)
                }

                popupLocation.dismiss()
            }

        })
        // Runs on every close, including right after confirm. It resets the working values to the
        // confirmed ones and re-marks the lists.
        popupLocation.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                distance=distancePost
                district=districtPost
                // The no-argument overload marks items against the *Post values and fills the
                // child list with the items of every group.
                refreshLocationData()
            }

        })

        //自定义
        val contentViewDiy=layoutInflater.inflate(R.layout.popup_linkage, null) as ConstraintLayout
        popupDiy = EasyPopup.create()
                .setContentView(contentViewDiy)
                .setWidth(ScreenUtils.getScreenWidth())
                .setFocusAndOutsideEnable(true)
                .apply() as EasyPopup


        // Left list of layout groups; a click shows that group's items through refreshDiyData.
        towerDiyAdapter=TowerLocationAdapter(towerDiyList)
        towerDiyAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                refreshDiyData(position)

            }

        })
        towerChildDiyAdapter=TowerDiyAdapter(towerChildDiyList)
        // Toggles a single choice. Tapping a selected item clears every item, and tapping any
        // other item leaves only that one selected. For example, with item 1 selected, tapping 1
        // leaves none and tapping 2 leaves only 2.
        towerChildDiyAdapter.setOnItemClickListener { adapter, view, position ->

            val wasSelected=towerChildDiyList[position].IsSelect
            towerChildDiyList.indices.forEach {
                towerChildDiyList[it].IsSelect=(position==it && !wasSelected)
            }

            // The group adapter is refreshed as well so it redraws along with the items.
            towerDiyAdapter.notifyDataSetChanged()
            towerChildDiyAdapter.notifyDataSetChanged()
        }

        val towerDiyOneRecycler=contentViewDiy.findViewById<RecyclerView>(R.id.UI_Linkage_one)
        towerDiyOneRecycler.layoutManager=LinearLayoutManager(this)
        towerDiyOneRecycler.adapter=towerDiyAdapter
        val towerDiyTwoRecycler=contentViewDiy.findViewById<RecyclerView>(R.id.UI_Linkage_two)
        towerDiyTwoRecycler.layoutManager=GridLayoutManager(this,3)
        towerDiyTwoRecycler.adapter=towerChildDiyAdapter

        val tvDiyReset=contentViewDiy.findViewById<TextView>(R.id.UI_Reset)
        // Clears the working layout values and redraws the last shown group. The confirmed values
        // stay untouched until confirm, so dismissing brings them back.
        tvDiyReset.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                layoutall=""
                layoutid.clear()
                refreshDiyData(lastSelectedLayoutPositionFlag)
            }

        })
        val tvDiyFinish=contentViewDiy.findViewById<TextView>(R.id.UI_Sure)
        tvDiyFinish.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A non-empty layoutall wins: layoutid is emptied and the tab is checked.
                // Otherwise the tab is checked only when some layoutid is set.
                if(!layoutall.isEmpty()){
                    layoutid.clear()
                    UI_TvDiy.isChecked=true
                }else{
                    UI_TvDiy.isChecked=layoutid.size>0
                }
                // layoutidPost is refilled rather than reassigned, so it never shares a list with
                // layoutid.
                layoutallPost=layoutall
                layoutidPost.clear()
                layoutidPost.addAll(layoutid)

                //仅默认智能排序且无任何筛选和搜索词时取随机列表,否则按条件请求列表
                if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {
                    refreshRandomListData(false)
                }else{
                    refreshListData(false)
                }

                popupDiy.dismiss()
            }

        })
        // Restores the working layout values from the confirmed copies, then redraws the last
        // shown group from them.
        popupDiy.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                layoutall=layoutallPost
                layoutid.clear()
                layoutid.addAll(layoutidPost)

                refreshDiyData(lastSelectedLayoutPositionFlag)
            }

        })

        //筛选
        val contentViewOption=layoutInflater.inflate(R.layout.popup_option, null) as RelativeLayout
        popupOption = EasyPopup.create()
                .setContentView(contentViewOption)
                .setWidth(ScreenUtils.getScreenWidth())
                .setFocusAndOutsideEnable(true)
                .apply() as EasyPopup


        towerOptionAdapter=TowerOptionAdapter(this,towerOptionList)
        val recyclerViewOption=contentViewOption.findViewById<RecyclerView>(R.id.UI_RvOption)
        // Nested scrolling is turned off for the option list inside the panel's layout.
        recyclerViewOption.isNestedScrollingEnabled=false
        recyclerViewOption.layoutManager=LinearLayoutManager(this)
        recyclerViewOption.adapter=towerOptionAdapter


        val etPriceLow=contentViewOption.findViewById<EditText>(R.id.UI_PriceLow)
        etPriceLow.inputType= 80
        // Limits the price fields to digits, dot and space; the value is still checked for a valid
        // number on confirm.
        etPriceLow.keyListener= DigitsKeyListener.getInstance("0123456789. ")
        etPriceLow.setText(startprice)

        val etPriceHigh=contentViewOption.findViewById<EditText>(R.id.UI_PriceHigh)
        etPriceHigh.inputType= 80
        etPriceHigh.keyListener= DigitsKeyListener.getInstance("0123456789. ")
        etPriceHigh.setText(endprice)


        val tvOptionReset=contentViewOption.findViewById<TextView>(R.id.UI_Reset)
        // Clears the working prices, categories and style, and unmarks every option. The *Post
        // copies keep the last confirmed values for the dismiss listener.
        tvOptionReset.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startprice=""
                endprice=""
                etPriceLow.setText("")
                etPriceHigh.setText("")
                cateids.clear()
                styleid=""

                towerOptionList.indices.forEach {
                    towerOptionList[it].Items.indices.forEach {i->
                        towerOptionList[it].Items[i].IsSelect=false
                    }
                }
                towerOptionAdapter.notifyDataSetChanged()
            }

        })
        val tvOptionFinish=contentViewOption.findViewById<TextView>(R.id.UI_Sure)
        tvOptionFinish.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Text that does not parse as a Double becomes empty, so it is not sent. For
                // example, " 12.5 " becomes "12.5", while "1.2.3" becomes "".
                startprice=etPriceLow.text.toString().trim().let { if(it.toDoubleOrNull()==null) "" else it }
                endprice=etPriceHigh.text.toString().trim().let { if(it.toDoubleOrNull()==null) "" else it }
                // A minimum above the maximum keeps the panel open and leaves every *Post value
                // unchanged. Equal prices pass this check.
                if(!startprice.isEmpty() && !endprice.isEmpty() && startprice.toDouble()>endprice.toDouble()){
                    ToastUtils.showShort("最低价格不能高于或等于最高价格")
                    return
                }

                //判断多选或单选,筛选结果
                towerOptionList.indices.forEach {
                    // For a multi-choice group, each selected ItemValue is added once and each
                    // unselected one is removed from cateids, so choices made in other
                    // multi-choice groups are kept.
                    if(towerOptionList[it].IsMultiple){
                        towerOptionList[it].Items.indices.forEach {i->
                            val itemTemp=towerOptionList[it].Items[i]
                            if(itemTemp.IsSelect){
                                if(!cateids.contains(itemTemp.ItemValue)) {
                                    cateids.add(itemTemp.ItemValue)
                                }
                            }else{
                                if(cateids.contains(itemTemp.ItemValue)) {
                                    cateids.remove(itemTemp.ItemValue)
                                }
                            }
                        }
                    }else{
                        // For a single-choice group, styleid is cleared and then takes the
                        // ItemValue of the last selected item in that group.
                        styleid=""
                        towerOptionList[it].Items.indices.forEach {i->
                            if(towerOptionList[it].Items[i].IsSelect){
                                styleid=towerOptionList[it].Items[i].ItemValue

                            }
                        }

                    }

                }


                // The option tab is checked when any category or style is set, or when either
                // price is at least 1e-6 in absolute value. A price of "0" or "0.0" therefore does
                // not mark it.
                UI_TvOption.isChecked=false

                if(cateids.size>0 || !styleid.isEmpty()){
                    UI_TvOption.isChecked=true
                }
                if(!startprice.isEmpty() && Math.abs(startprice.toDouble())>=1e-6){
                    UI_TvOption.isChecked=true
                }
                if(!endprice.isEmpty() && Math.abs(endprice.toDouble())>=1e-6){
                    UI_TvOption.isChecked=true
                }

                // The confirmed copies are what refreshListData sends and what the dismiss
                // listener restores.
                cateidsPost.clear()
                cateidsPost.addAll(cateids)
                styleidPost=styleid
                startpricePost=startprice
                endpricePost=endprice

                //仅默认智能排序且无任何筛选和搜索词时取随机列表,否则按条件请求列表
                if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {
                    refreshRandomListData(false)
                }else{
                    refreshListData(false)
                }

                popupOption.dismiss()
            }

        })
        // Restores prices, categories and style from the confirmed copies, then re-marks every
        // option whose ItemValue equals styleid or appears in cateids.
        popupOption.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {


                startprice=startpricePost
                endprice=endpricePost
                etPriceLow.setText(startprice)
                etPriceHigh.setText(endprice)

                cateids.clear()
                cateids.addAll(cateidsPost)
                styleid=styleidPost

                // Each flag is first cleared and then set by either match, so items selected but
                // not confirmed are unmarked again.
                towerOptionList.indices.forEach {
                    towerOptionList[it].Items.indices.forEach {i->
                        towerOptionList[it].Items[i].IsSelect=false
                        if(TextUtils.equals(towerOptionList[it].Items[i].ItemValue,styleid)){
                            towerOptionList[it].Items[i].IsSelect=true
                        }
                        if(cateids.contains(towerOptionList[it].Items[i].ItemValue)){
                            towerOptionList[it].Items[i].IsSelect=true
                        }

                    }
                }
                towerOptionAdapter.notifyDataSetChanged()
            }

        })


        //列表
        towerProductAdapter= TowerProductAdapter(this, towerProductList,true)
        // The empty view is shown inside the RecyclerView's parent whenever the result list is
        // empty.
        towerProductAdapter.setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
        towerProductAdapter.setEnableLoadMore(true)
        // Load-more must use the same source as the listing on screen. Otherwise the next page
        // would come from the shuffled pool for a server listing, or the reverse.
        towerProductAdapter.setOnLoadMoreListener({

            if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {

                refreshRandomListData(true)
            }else{
                refreshListData(true)
            }

        },UI_RecyclerView)
        // Opens the detail screen, passing the tapped result's photoid.
        towerProductAdapter.setOnItemClickListener { adapter, view, position ->
            val item=adapter.data[position]as TowerProductBean.resultModelsBean
            val intent=Intent()
            intent.putExtra("photoId",item.photoid)
            intent.setClass(this,ScatteredActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        towerProductAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)

        // Two staggered vertical columns, so tiles of different heights pack without gaps.
        UI_RecyclerView.layoutManager=StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_RecyclerView.adapter=towerProductAdapter
        UI_SwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // A pull-to-refresh reloads page one from whichever source the current tab state selects.
        UI_SwipeRefreshLayout.setOnRefreshListener { if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {

            refreshRandomListData(false)
        }else{
            refreshListData(false)
        } }



        val onTabChangeClick=object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Each tab toggles its own panel and first closes the other three, so at most one
                // panel is open. All four panels anchor under the sort tab.
                when(v?.id){
                    R.id.UI_Sort->{
                        if(popupSort.isShowing){
                            popupSort.dismiss()
                        }else{
                            popupLocation.dismiss()
                            popupDiy.dismiss()
                            popupOption.dismiss()
                            popupSort.showAtAnchorView(UI_Sort, 2, 0, 0, 0)
                        }

                    }

                    R.id.UI_Location->{
                        if(popupLocation.isShowing){
                            popupLocation.dismiss()
                        }else{
                            popupSort.dismiss()
                            popupDiy.dismiss()
                            popupOption.dismiss()
                            popupLocation.showAtAnchorView(UI_Sort, 2, 0, 0, 0)
                        }
                    }
                    R.id.UI_DIY->{
                        if(popupDiy.isShowing){
                            popupDiy.dismiss()
                        }else{
                            popupSort.dismiss()
                            popupLocation.dismiss()
                            popupOption.dismiss()
                            popupDiy.showAtAnchorView(UI_Sort, 2, 0, 0, 0)
                        }
                    }
                    R.id.UI_Option->{
                        if(popupOption.isShowing){
                            popupOption.dismiss()
                        }else{
                            popupSort.dismiss()
                            popupLocation.dismiss()
                            popupDiy.dismiss()
                            popupOption.showAtAnchorView(UI_Sort, 2, 0, 0, 0)
                        }
                    }

                    else->{

                    }
                }
            }

        }

        UI_Sort.setOnClickListener(onTabChangeClick)
        UI_Location.setOnClickListener(onTabChangeClick)
        UI_DIY.setOnClickListener(onTabChangeClick)
        UI_Option.setOnClickListener(onTabChangeClick)

        // Returns RESULT_OK to the caller whenever the screen is left through this button.
        UI_Back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
        UI_SearchTextCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                UI_SearchText.text.clear()
            }

        })
        UI_SearchText.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action applies the typed text. Editing the field
                // alone does not change communityname.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    communityname=UI_SearchText.text.toString()

                    //仅默认智能排序且无任何筛选和搜索词时取随机列表,否则按条件请求列表
                    if(UI_TvSort.isChecked && TextUtils.equals(((UI_Sort.getChildAt(0)) as TextView).text,"智能排序") && !UI_TvLocation.isChecked && !UI_TvOption.isChecked && !UI_TvDiy.isChecked && communityname.isEmpty()) {
                        refreshRandomListData(false)
                    }else{
                        refreshListData(false)
                    }


                }
                // Returning false leaves the editor action unconsumed, so the keyboard still
                // performs its default handling.
                return false
            }

        })



    }

    /**
     * Marks or unmarks group index, then fills the child list with that group's items. A child is
     * marked when its ItemValue equals the working distance or district. The call does nothing
     * while no groups are loaded.
     */
    private fun refreshLocationData(index:Int,isSelected:Boolean=true){
        if(towerLocationList.size>0) {
            towerChildLocationList.clear()
            // Only the given group's flag is written; the other groups keep their marks.
            towerLocationList[index].isSelect=isSelected
            towerLocationAdapter.notifyDataSetChanged()

            towerLocationList[index].Items.forEach {
                it.IsSelect=(TextUtils.equals(it.ItemValue,distance)) || TextUtils.equals(it.ItemValue,district)
                towerChildLocationList.add(it)
            }
            towerChildLocationAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the child list with the items of all groups, marking each item that matches the
     * confirmed distance or district. Each group is marked only if one of its items matched.
     */
    private fun refreshLocationData(){
        if(towerLocationList.size>0) {
            towerChildLocationList.clear()
            towerLocationList.forEach {
                var parentFlag=false
                it.Items.forEach {i->
                    i.IsSelect=(TextUtils.equals(i.ItemValue,distancePost)) || TextUtils.equals(i.ItemValue,districtPost)

                    if(i.IsSelect){
                        parentFlag=i.IsSelect

                    }
                    towerChildLocationList.add(i)

                }
                it.isSelect=parentFlag

            }
            towerLocationAdapter.notifyDataSetChanged()
            towerChildLocationAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Marks only group index and lists its items, marking each item whose ItemValue is the working
     * layoutall. If layoutall is empty, items whose ItemValue is in layoutid are marked instead.
     * The child list is cleared even when no groups are loaded.
     */
    private fun refreshDiyData(index:Int){
        towerChildDiyList.clear()
        if(towerDiyList.size>0) {
            towerDiyList.forEach {
                it.isSelect=false
            }
            // index must be within the loaded groups; callers pass 0, a clicked position or
            // lastSelectedLayoutPositionFlag.
            towerDiyList[index].isSelect=true
            towerDiyAdapter.notifyDataSetChanged()

            //获取被选中属性参数
            val tempList=ArrayList<String>()
            if(!layoutall.isEmpty()){
                tempList.add(layoutall)
            }else{
                if(layoutid.size>0){
                    tempList.addAll(layoutid)
                }
            }

            //刷新给定数据
            towerDiyList[index].Items.forEach {
                it.IsSelect=false
                if(tempList.contains(it.ItemValue)){
                    it.IsSelect=true
                }
                towerChildDiyList.add(it)
            }

            towerChildDiyAdapter.notifyDataSetChanged()

        }
    }

    private fun initEvent(){

    }

    /**
     * Loads the four panels' tags for cityname. Nothing happens when the response has no Data.
     */
    private fun  initData(){
        //标签
        RetrofitManager.getInstance().apiService()
                .getPhotoSearchV3(cityname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :HttpObserver<TowerTagBean>(){
                    override fun onSuccess(model: TowerTagBean) {
                        if(model.Data!=null) {

                            (UI_Sort.getChildAt(0) as TextView).text= model.Data.item1.Name
                            // The sort list is replaced with the server's items. Each item already
                            // flagged as selected sets orderby and starts a load.
                            towerTagList.clear()
                            towerTagList.addAll(model.Data.item1.Items)
                            towerTagList.indices.forEach {
                                if(towerTagList[it].IsSelect){
                                    UI_TvSort.isChecked=true
                                    orderby= towerTagList[it].ItemValue

                                    // Only the first item with no search term uses the shuffled
                                    // pool; the rest query the server.
                                    if(it==0){//智能排序(随机算法)

                                        if(communityname.isEmpty()) {
                                            refreshRandomListData(false)
                                        }else{
                                            refreshListData(false)
                                        }



                                    }else{
                                        refreshListData(false)
                                    }

                                }
                            }

                            (UI_Location.getChildAt(0) as TextView).text= model.Data.item2.Name
                            towerLocationList.clear()
                            // Each child is tagged with the index of its group before the group is
                            // added.
                            model.Data.item2.childs.indices.forEach {i->
                                model.Data.item2.childs[i].Items.forEach {
                                    it.parentIndex=i
                                }
                                towerLocationList.add(model.Data.item2.childs[i])
                            }
                            towerLocationAdapter.notifyDataSetChanged()
                            // Shows group 0's children. Its items are marked against the working
                            // distance and district, which are empty on first load.
                            refreshLocationData(0)

                            (UI_DIY.getChildAt(0) as TextView).text= model.Data.item3.Name
                            towerDiyList.clear()
                            model.Data.item3.childs.indices.forEach {i->
                                model.Data.item3.childs[i].Items.forEach {
                                    it.parentIndex=i
                                }
                                towerDiyList.add(model.Data.item3.childs[i])
                            }
                            towerDiyAdapter.notifyDataSetChanged()
                            // Opens the layout panel on group 0, with nothing marked because both
                            // layout values are still empty.
                            refreshDiyData(0)


                            (UI_Option.getChildAt(0) as TextView).text= model.Data.item4.Name
                            // Option groups are shown as received; their selection flags come from
                            // the server until the first confirm or dismiss.
                            towerOptionList.clear()
                            towerOptionList.addAll(model.Data.item4.childs)
                            towerOptionAdapter.notifyDataSetChanged()

                        }
                    }


                    override fun onCompleted() {

                    }

                })
    }


    /**
     * Server listing. isMore false resets to page 1 and replaces the list, and isMore true appends
     * the next page. Only confirmed filter values are sent.
     */
    internal fun refreshListData(isMore:Boolean){

        if(!isMore){
            pageIndex=1
        }
        UI_SwipeRefreshLayout.isRefreshing=true
        // Lists are joined without brackets, for example ["3","7"].toString() is "[3, 7]", which
        // is sent as "3, 7"; an empty list is sent as "".
        RetrofitManager.getInstance().apiService()
                .getAppIndexDIY(pageIndex,pageSize,cityname,districtPost,communityname,styleidPost,cateidsPost.toString().replace("[","").replace("]",""),layoutallPost,layoutidPost.toString().replace("[","").replace("]",""),distancePost,longitude.toString(),latitude.toString(),orderby,startpricePost,endpricePost,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :HttpObserver<ResponseBody>(){
                    override fun onSuccess(model: ResponseBody) {

                        val jsonStr=model.string().trim()
                        // The body is read as text and parsed with Gson into TowerProductBean. A
                        // success other than 1 adds nothing, and only a load-more call is then
                        // marked failed.
                        val bean=Gson().fromJson(jsonStr,TowerProductBean::class.java)
                        if(bean.success==1) {


                            if (isMore) {
                                // A load-more page is added only when its hot flag matches the
                                // first page's. A mismatch ends paging without adding anything.
                                if (lastHot == bean.Data.ishot) {
                                    if (bean.Data.ishot) {
                                        UI_TVTip.visibility = View.GONE

                                        // A page with fewer than 20 items is treated as the last
                                        // one. For example, 20 items allow another load-more,
                                        // while 13 end it.
                                        if (bean.Data.resultModels.size < 20) {
                                            towerProductAdapter.loadMoreEnd()
                                        } else {
                                            towerProductAdapter.loadMoreComplete()
                                        }
                                        towerProductAdapter.addData(bean.Data.resultModels)
                                    } else {
                                        // When the result is not hot, hotphotos is listed instead
                                        // of resultModels and the tip is shown.
                                        UI_TVTip.visibility = View.VISIBLE

                                        if (bean.Data.hotphotos.size < 20) {
                                            towerProductAdapter.loadMoreEnd()
                                        } else {
                                            towerProductAdapter.loadMoreComplete()
                                        }
                                        towerProductAdapter.addData(bean.Data.hotphotos)
                                    }
                                } else {

                                    towerProductAdapter.loadMoreEnd()
                                }
                            } else {
                                // A fresh query records the hot flag that later pages are compared
                                // against.
                                lastHot = bean.Data.ishot
                                towerProductAdapter.dataList.clear()

                                if (bean.Data.ishot) {
                                    UI_TVTip.visibility = View.GONE
                                    towerProductAdapter.dataList.addAll(bean.Data.resultModels)
                                } else {
                                    UI_TVTip.visibility = View.VISIBLE
                                    towerProductAdapter.dataList.addAll(bean.Data.hotphotos)
                                }
                                towerProductAdapter.setNewData(towerProductAdapter.dataList)
                            }

                            // Advances only after a successful response, so a failed load-more
                            // retries the same page.
                            pageIndex++
                            towerProductAdapter.notifyDataSetChanged()
                            // Only a fresh listing scrolls back to the top; appended pages keep
                            // the user's position.
                            if (!isMore) {
                                UI_RecyclerView.smoothScrollToPosition(0)
                            }
                        }else{
                            if(isMore){
                                towerProductAdapter.loadMoreFail()
                            }
                        }



                    }



                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Any error marks load-more as failed, including errors on a fresh query.
                        towerProductAdapter.loadMoreFail()
                    }


                    // The refresh spinner is stopped here rather than in onSuccess.
                    override fun onCompleted() {
                        UI_SwipeRefreshLayout.isRefreshing=false
                    }

                })

    }

    private fun getAppIndexRandomRequest(){
        RetrofitManager.getInstance().apiService()
                .getAppIndexRandom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :HttpObserver<TowerProductBean>(){
                    override fun onSuccess(model: TowerProductBean) {


                        if(model.success==1) {
                            if (model.Data != null) {
                                if (model.Data.resultModels != null) {
                                    towerRandomProductList.addAll(model.Data.resultModels)
                                }
                            }
                        }

                    }

                    override fun onCompleted() {
                    }

                })
    }

    /**
     * Shuffled listing. isMore false fetches new items, copies the whole pool into the undrawn
     * list and draws the first page. isMore true draws the next page locally with no request.
     */
    internal fun refreshRandomListData(isMore: Boolean){

        if(!isMore){
            // The undrawn list is refilled from the pool before the request, so the new page can
            // draw from every item seen so far.
            towerTempRandomProductList.clear()
            towerRandomProductList.forEach {
                towerTempRandomProductList.add(it)
            }

            UI_SwipeRefreshLayout.isRefreshing=true
            // The request sends the current pool size as a string.
            RetrofitManager.getInstance().apiService()
                    .getAppIndexRefresh(towerRandomProductList.size.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :HttpObserver<TowerProductBean>(){
                        override fun onSuccess(model: TowerProductBean) {

                            if(model.success==1) {
                                UI_TVTip.visibility = View.GONE

                                if (model.Data != null) {
                                    if (model.Data.resultModels != null && model.Data.resultModels.size>0) {
                                        // New items are put at the front of both the pool and the
                                        // undrawn list.
                                        towerRandomProductList.addAll(0,model.Data.resultModels)
                                        towerTempRandomProductList.addAll(0,model.Data.resultModels)
                                    }
                                }

                                // The shown list is replaced only after a successful response; on
                                // failure the previous results stay on screen.
                                towerProductList.clear()

                                val rand=Random()
                                var indexPosition=0
                                // Draws up to pageSize random items without repeats by removing
                                // each pick. For example, 45 undrawn items give 20 on refresh,
                                // leaving 25.
                                while(towerTempRandomProductList.size>0 && indexPosition<pageSize){

                                    val index = rand.nextInt(towerTempRandomProductList.size)

                                    towerProductList.add(towerTempRandomProductList[index])
                                    towerTempRandomProductList.removeAt(index)
                                    indexPosition++
                                }

                                // Ends the refresh with load-more in its normal state.
                                towerProductAdapter.loadMoreComplete()

                                towerProductAdapter.notifyDataSetChanged()
                            }

                        }

                        override fun onCompleted() {
                            UI_SwipeRefreshLayout.isRefreshing=false
                        }

                    })

        }else{

            val rand=Random()
            var indexPosition=0
            // Continues drawing from whatever the last refresh left undrawn. Following the
            // example, 25 left gives 20 and then 5.
            while(towerTempRandomProductList.size>0 && indexPosition<pageSize){

                val index = rand.nextInt(towerTempRandomProductList.size)

                towerProductList.add(towerTempRandomProductList[index])
                towerTempRandomProductList.removeAt(index)
                indexPosition++
            }

            towerProductAdapter.notifyDataSetChanged()

            // A draw short of pageSize means the undrawn list is empty, so paging ends. The draw
            // of 5 ends it, while a full 20 allows another load-more.
            if (indexPosition < pageSize) {
                towerProductAdapter.loadMoreEnd()
            } else {
                towerProductAdapter.loadMoreComplete()
            }

        }




    }

}
