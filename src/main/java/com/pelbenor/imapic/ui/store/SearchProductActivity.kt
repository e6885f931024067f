/*
 * Runs a product search screen: a two-column grid of results plus a side drawer of filters
 * (brands, price range, styles, material, size, colors) and three sort tabs. On create or on a new
 * intent, initData fetches the filter conditions for the current product name,
 * refreshFiltrateGroup rebuilds the drawer from them, and refreshProductData then loads page 1.
 * The filter adapters share their backing lists with this activity, so selections are read
 * straight off the beans' isSelect flags. Submitting the drawer turns those flags into the
 * comma-joined strings held in the fields, and every query sends them with pageIndex, productOrder
 * and the price range.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AllBrandAdapter
import com.pelbenor.imapic.adapter.FiltrateCardAdapter
import com.pelbenor.imapic.adapter.FiltrateColorAdapter
import com.pelbenor.imapic.adapter.ProductSearchAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BaseBean
import com.pelbenor.imapic.bean.ProductFiltrateBean
import com.pelbenor.imapic.bean.ProductSearchBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.utils.HiddenAnimUtils
import com.pelbenor.imapic.utils.PinyinComparatorByAllbrands
import com.pelbenor.imapic.utils.PinyinUtils
import com.pelbenor.imapic.view.CommonItemDecoration
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search_product.*

import java.util.Collections

import kotlin.math.roundToInt

/**
 * 搜索商品
 */

class SearchProductActivity : BaseActivity() {

    /**
     * Page sent with each query: reset to 1 by every refresh and raised by one per load-more.
     */
    var pageIndex = 1 //页码
    /**
     * Sort key sent to the server: "new", "hot", "priceup" or "pricedown", set by
     * setFiltrateIndex.
     */
    var productOrder = "new"
    var productName = ""
    /**
     * Backing list of productSearchAdapter: a refresh clears it before filling it, and a load-more
     * appends to it.
     */
    var productData = arrayListOf<ProductSearchBean.ResultBean>()
    lateinit var productSearchAdapter: ProductSearchAdapter

    //品牌
    lateinit var productFiltrateBean: ProductFiltrateBean.ResultBean //搜索条件
    lateinit var filtrateBrandsAdapter: FiltrateCardAdapter
    lateinit var allBrandAdapter: AllBrandAdapter
    /**
     * Holds at most eight brands in server order plus the "全部品牌" entry with id -1; these are the
     * same bean objects as in brandsAllFiltrateList, so toggling a brand in either list shows in
     * both.
     */
    var brandsFiltrateList = arrayListOf<ProductFiltrateBean.ResultBean.BrandsBean>()
    var brandsAllFiltrateList = arrayListOf<ProductFiltrateBean.ResultBean.BrandsBean>()

    //风格
    lateinit var filtrateStylesAdapter: FiltrateCardAdapter
    var stylesFiltrateList = arrayListOf<ProductFiltrateBean.ResultBean.StylesBean>()

    //材质
    lateinit var filtrateCaizhiAdapter: FiltrateCardAdapter
    var caizhiFiltrateList =
        arrayListOf<ProductFiltrateBean.ResultBean.PcsBean.PCatesBean>() //材质数据列表
    lateinit var filtrateSizeAdapter: FiltrateCardAdapter
    var sizeFiltrateList =
        arrayListOf<ProductFiltrateBean.ResultBean.PcsBean.PCatesBean>() //尺寸数据列表


    //基础搜索参数
    var minPrice = 0f
    /**
     * 0f means no price filter: refreshProductData then sends null for the range.
     */
    var maxPrice = 0f
    /**
     * Decides the price tab's next direction: false makes the next tap sort "priceup", and each
     * tap flips it.
     */
    var FiltratePriceUp = false
    /**
     * Built on submit from the selected style, material, size and color keys, each quoted and
     * comma-joined, such as "'a','b'".
     */
    var parasFiltrate = ""
    /**
     * Names of the groups with at least one selected value, in the fixed order fengge,
     * jiaju_caizhi, yanse, jiaju_twochicun.
     */
    var parentoarasFiltrate = ""
    /**
     * Selected brand ids, comma-joined with no quotes, such as "3,7".
     */
    var brandIdFiltrate = ""
    var priceFiltrate = ""

    //颜色
    lateinit var filtrateColorAdapter: FiltrateColorAdapter
    var colorsFiltrateList = arrayListOf<ProductFiltrateBean.ResultBean.ColorsBean>()

    /**
     * Wires every listener and adapter; it must run before initData, because the network callbacks
     * use the lateinit adapters set here.
     */
    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }

        UI_ProductSwipeRefresh.setColorSchemeResources(R.color.golden)
        // The spinner stays up until the first product query finishes and its onCompleted clears
        // it.
        UI_ProductSwipeRefresh.isRefreshing = true
        UI_ProductSwipeRefresh.setOnRefreshListener { refreshProductData(false) }

        // Locked closed so the drawer can't be swiped open; the filter button below opens it
        // through code.
        UI_SearchProductDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        UI_productFiltrateOpen.setOnClickListener {
            UI_SearchProductDrawer.openDrawer(
                GravityCompat.END
            )
        }
        // Matches the initial productOrder of "new".
        UI_FiltrateNew.isSelected = true
        UI_FiltrateNew.setOnClickListener { setFiltrateIndex(0) }
        UI_FiltrateHot.setOnClickListener { setFiltrateIndex(1) }
        UI_FiltratePrice.setOnClickListener { setFiltrateIndex(2) }


        UI_SearchProduct.layoutManager = GridLayoutManager(this, 2)
        productSearchAdapter = ProductSearchAdapter(this, productData)
        // The position indexes productData, which is the adapter's own list, so it matches the row
        // that was tapped.
        productSearchAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.setClass(this, ProductDetailsActivity::class.java)
            intent.putExtra("productId", productData[position].id)
            ActivityUtils.startActivity(intent)
        }
        productSearchAdapter.openLoadAnimation(1)
        productSearchAdapter.setEmptyView(R.layout.empty_layout, UI_SearchProduct.parent as ViewGroup)
        // Load-more asks for the next page; the result handler in refreshProductData ends or
        // completes the loading state.
        productSearchAdapter.setOnLoadMoreListener({ refreshProductData(true) }, UI_SearchProduct)
        UI_SearchProduct.addItemDecoration(CommonItemDecoration(4.dp2px(this), 4.dp2px(this)))
        UI_SearchProduct.adapter = productSearchAdapter

        // Each adapter is given the same list object that refreshFiltrateGroup later clears and
        // refills in place, so a notifyDataSetChanged is all that is needed to show new data.
        filtrateBrandsAdapter = FiltrateCardAdapter(0, this, brandsFiltrateList as ArrayList<BaseBean>)
        allBrandAdapter = AllBrandAdapter(this, brandsAllFiltrateList)
        filtrateStylesAdapter = FiltrateCardAdapter(1, this, stylesFiltrateList as ArrayList<BaseBean>)
        filtrateCaizhiAdapter = FiltrateCardAdapter(2, this, caizhiFiltrateList as ArrayList<BaseBean>)
        filtrateSizeAdapter = FiltrateCardAdapter(3, this, sizeFiltrateList as ArrayList<BaseBean>)

        UI_FiltrateBrandsRecycler.layoutManager = GridLayoutManager(this, 3)
        UI_FiltrateBrandsRecycler.isNestedScrollingEnabled = false
        UI_AllBrandsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_AllBrandsRecyclerView.isNestedScrollingEnabled = false
        UI_FiltrateStylesRecycler.layoutManager = GridLayoutManager(this, 3)
        UI_FiltrateStylesRecycler.isNestedScrollingEnabled = false
        UI_FiltratePcsRecycler.layoutManager = GridLayoutManager(this, 3)
        UI_FiltratePcsRecycler.isNestedScrollingEnabled = false
        UI_FiltrateSizeRecycler.layoutManager = GridLayoutManager(this, 3)
        UI_FiltrateSizeRecycler.isNestedScrollingEnabled = false
        UI_FiltrateBrandsRecycler.adapter = filtrateBrandsAdapter
        UI_AllBrandsRecyclerView.adapter = allBrandAdapter
        UI_FiltrateStylesRecycler.adapter = filtrateStylesAdapter
        UI_FiltratePcsRecycler.adapter = filtrateCaizhiAdapter
        UI_FiltrateSizeRecycler.adapter = filtrateSizeAdapter
        // The id -1 entry swaps the option panel for the full alphabetical brand list; any other
        // tap toggles that brand.
        filtrateBrandsAdapter.setOnItemClickListener { adapter, _, position ->
            if (brandsFiltrateList[position].id == -1) {
                UI_SearchProductOption.visibility = View.GONE
                UI_AllBrandsLayout.visibility = View.VISIBLE
                allBrandAdapter.notifyDataSetChanged()
            } else {
                brandsFiltrateList[position].isSelect = !brandsFiltrateList[position].isSelect
                adapter.notifyDataSetChanged()
            }
        }
        // Only the check control toggles a brand here; the grid is refreshed too, because its
        // first eight beans are the same objects.
        allBrandAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.UI_AllBrandsIsCheck) {
                brandsAllFiltrateList[position].isSelect = !brandsAllFiltrateList[position].isSelect
                adapter.notifyDataSetChanged()
                filtrateBrandsAdapter.notifyDataSetChanged()
            }
        }

        filtrateStylesAdapter.setOnItemClickListener { adapter, view, position ->
            stylesFiltrateList[position].isSelect = !stylesFiltrateList[position].isSelect
            adapter.notifyDataSetChanged()
        }

        filtrateCaizhiAdapter.setOnItemClickListener { adapter, view, position ->
            caizhiFiltrateList[position].isSelect = !caizhiFiltrateList[position].isSelect
            adapter.notifyDataSetChanged()
        }

        filtrateSizeAdapter.setOnItemClickListener { adapter, view, position ->
            sizeFiltrateList[position].isSelect = !sizeFiltrateList[position].isSelect
            adapter.notifyDataSetChanged()
        }

        UI_AllBack.setOnClickListener {
            UI_SearchProductOption.visibility = View.VISIBLE
            UI_AllBrandsLayout.visibility = View.GONE
        }
        // Jumps to the first brand whose pinyin letter equals the chosen index; a letter with no
        // brand leaves the list where it is.
        UI_AllSideIndexBar.setOnSelectIndexItemListener {
            val tPos = brandsAllFiltrateList.indexOfFirst { bean -> it == bean.index }
            if (tPos != -1) {
                UI_AllBrandsRecyclerView.scrollToPosition(
                    brandsAllFiltrateList.indexOfFirst { bean ->
                        it == bean.index
                    })
            }
        }

        filtrateColorAdapter = FiltrateColorAdapter(this, colorsFiltrateList)
        UI_FiltrateColorsRecycler.layoutManager = GridLayoutManager(this, 7)
        UI_FiltrateColorsRecycler.adapter = filtrateColorAdapter

        filtrateColorAdapter.setOnItemClickListener { adapter, view, position ->
            colorsFiltrateList[position].isSelect = !colorsFiltrateList[position].isSelect
            adapter.notifyDataSetChanged()
        }

        // Clears every selection and the three filter strings, puts the price bar back to its full
        // 0..maxprice range, then reloads page 1 right away.
        UI_filtrateReset.setOnClickListener {
            for (bean in brandsFiltrateList) bean.isSelect = false
            for (bean in stylesFiltrateList) bean.isSelect = false
            for (bean in caizhiFiltrateList) bean.isSelect = false
            for (bean in sizeFiltrateList) bean.isSelect = false
            for (bean in colorsFiltrateList) bean.isSelect = false
            for (bean in brandsAllFiltrateList) bean.isSelect = false
            filtrateBrandsAdapter.notifyDataSetChanged()
            allBrandAdapter.notifyDataSetChanged()
            filtrateStylesAdapter.notifyDataSetChanged()
            filtrateCaizhiAdapter.notifyDataSetChanged()
            filtrateSizeAdapter.notifyDataSetChanged()
            filtrateColorAdapter.notifyDataSetChanged()
            parasFiltrate = ""
            parentoarasFiltrate = ""
            brandIdFiltrate = ""
            UI_FiltrateMaxPriceSeekBar.setRangeRules(0f, productFiltrateBean.maxprice, 0f, 1)
            UI_FiltrateMaxPriceSeekBar.setValue(0f, productFiltrateBean.maxprice)
            UI_FiltrateMinPriceText.text = 0.toString()
            UI_FiltrateMaxPriceText.text = productFiltrateBean.maxprice.roundToInt().toString()
            refreshProductData(false)
        }

        // Builds the filter strings from the isSelect flags and reloads page 1; brand ids come
        // from the full list, so the -1 entry, which is only in the grid list, never adds an id.
        UI_filtrateSubmit.setOnClickListener {
            parasFiltrate = ""
            parentoarasFiltrate = ""
            brandIdFiltrate = ""

            for (bean in brandsAllFiltrateList) if (bean.isSelect) brandIdFiltrate += "${bean.id},"

            // Each flag records whether its group had a selection, so parentoarasFiltrate names
            // only the groups that parasFiltrate draws values from.
            var haveFengge = false
            var haveJiajuCaizhi = false
            var haveYanse = false
            var haveJiajuTwochicun = false
            for (bean in stylesFiltrateList) if (bean.isSelect) {
                parasFiltrate += "'${bean.key}',"
                haveFengge = true
            }
            for (bean in caizhiFiltrateList) if (bean.isSelect) {
                parasFiltrate += "'${bean.key}',"
                haveJiajuCaizhi = true
            }
            for (bean in sizeFiltrateList) if (bean.isSelect) {
                parasFiltrate += "'${bean.key}',"
                haveJiajuTwochicun = true
            }
            for (bean in colorsFiltrateList) if (bean.isSelect) {
                parasFiltrate += "'${bean.key}',"
                haveYanse = true
            }
            if (haveFengge) parentoarasFiltrate += ("'fengge',")
            if (haveJiajuCaizhi) parentoarasFiltrate += ("'jiaju_caizhi',")
            if (haveYanse) parentoarasFiltrate += ("'yanse',")
            if (haveJiajuTwochicun) parentoarasFiltrate += ("'jiaju_twochicun',")


            // Removes the trailing comma left by the loops: "'fengge','yanse'," becomes
            // "'fengge','yanse'"; an empty string is left as it is.
            if (!StringUtils.isTrimEmpty(parentoarasFiltrate))
                parentoarasFiltrate = parentoarasFiltrate.subSequence(
                    0, parentoarasFiltrate.length - 1
                ).toString()

            if (!StringUtils.isTrimEmpty(parasFiltrate))
                parasFiltrate = parasFiltrate.subSequence(
                    0, parasFiltrate.length - 1
                ).toString()

            if (!StringUtils.isTrimEmpty(brandIdFiltrate))
                brandIdFiltrate = brandIdFiltrate.subSequence(
                    0, brandIdFiltrate.length - 1
                ).toString()

            refreshProductData(false)
            UI_SearchProductDrawer.closeDrawers()
        }

        UI_SearchBar.setOnClickListener { }


    }

    /**
     * Selects one sort tab and reloads page 1, even when the same tab is tapped again.
     */
    private fun setFiltrateIndex(index: Int) {
        UI_FiltrateNew.isSelected = false
        UI_FiltrateHot.isSelected = false
        UI_FiltratePrice.isSelected = false
        when (index) {
            0 -> {
                UI_FiltrateNew.isSelected = true
                productOrder = "new"
            }
            1 -> {
                UI_FiltrateHot.isSelected = true
                productOrder = "hot"
            }
            2 -> {
                UI_FiltratePrice.isSelected = true
                // Trace: with FiltratePriceUp false the first tap sends "priceup" with the up icon
                // and flips the flag to true, so the next tap sends "pricedown" with the drop
                // icon.
                val drawable: Drawable =
                    if (FiltratePriceUp) {
                        productOrder = "pricedown"
                        resources.getDrawable(R.drawable.price_drop_icon)
                    } else {
                        productOrder = "priceup"
                        resources.getDrawable(R.drawable.price_up_icon)
                    }
                // setCompoundDrawables draws the drawable at its current bounds, so they are set
                // to its natural size first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                UI_FiltratePriceText.setCompoundDrawables(null, null, drawable, null)
                FiltratePriceUp = !FiltratePriceUp
            }
        }
        refreshProductData(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_product)
        initView()
        // An empty name makes initData read "ProductName" from the launching intent.
        initData("")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new search starts without the last one's filters, as the rebuilt filter groups show.
        parasFiltrate = ""
        parentoarasFiltrate = ""
        brandIdFiltrate = ""
        minPrice = 0f
        maxPrice = 0f
        // Here intent is the new intent; a blank or missing name keeps the previous productName.
        if (!StringUtils.isTrimEmpty(intent.getStringExtra("ProductName"))) productName =
            intent.getStringExtra("ProductName")!!
        UI_SearchText.text = productName
        UI_Title.text = productName
        // A non-blank name skips initData's read of the activity's own intent, which onNewIntent
        // doesn't replace; refreshProductData also reads "AR" from that same activity intent.
        initData(productName)
    }

    /**
     * Loads the filter conditions for productName; only on success does it assign
     * productFiltrateBean, rebuild the drawer from it, and load page 1, and that order matters
     * because refreshFiltrateGroup reads productFiltrateBean.
     */
    private fun initData(tProductName: String) {
        if (StringUtils.isTrimEmpty(tProductName)) {
            if (!StringUtils.isTrimEmpty(intent.getStringExtra("ProductName"))) productName =
                intent.getStringExtra("ProductName")!!
            UI_SearchText.text = productName
            UI_Title.text = productName
        }
        showProgress()
        RetrofitManager.getInstance().apiService().getNewProductConditions(productName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductFiltrateBean>() {
                override fun onSuccess(model: ProductFiltrateBean) {
                    if (model.success) {
                        productFiltrateBean = model.result
                        refreshFiltrateGroup()
                        refreshProductData(false)
                    } else {
                        ToastUtils.showShort("网络异常")
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
        showProgress()
    }

    /**
     * Refills the filter lists in place from productFiltrateBean, then for each group either hides
     * its title and list when the group is empty, or shows them and ties the title to a collapse
     * toggle.
     */
    private fun refreshFiltrateGroup() {
        brandsFiltrateList.clear()
        brandsAllFiltrateList.clear()
        stylesFiltrateList.clear()
        colorsFiltrateList.clear()
        caizhiFiltrateList.clear()
        sizeFiltrateList.clear()
        val tFiltrateBean = productFiltrateBean
        if (tFiltrateBean.brands != null) {
            tFiltrateBean.brands.forEachIndexed { i, it ->
                it.index = PinyinUtils.getPinyinFirstLetter(it.brandName).toUpperCase()
                brandsAllFiltrateList.add(it)
                if (i < 8) brandsFiltrateList.add(it)
            }
            // The "全部品牌" entry is added only when all eight slots were filled, that is, when there
            // are eight or more brands.
            if (brandsFiltrateList.size == 8) brandsFiltrateList.add(
                ProductFiltrateBean.ResultBean.BrandsBean(
                    -1,
                    "全部品牌"
                )
            )
        }
        // Only the full list is sorted; the grid keeps the first eight brands in server order.
        Collections.sort(brandsAllFiltrateList, PinyinComparatorByAllbrands())
        if (tFiltrateBean.styles != null) stylesFiltrateList.addAll(tFiltrateBean.styles)
        if (tFiltrateBean.colors != null) colorsFiltrateList.addAll(tFiltrateBean.colors)
        if (tFiltrateBean.pcs != null) tFiltrateBean.pcs.forEach {
            // pcs categories are matched by name, 材质 to the material list and 尺寸 to the size list;
            // any other category is dropped.
            if (it.categoryName == "材质") caizhiFiltrateList.addAll(it.pCates)
            else if (it.categoryName == "尺寸") sizeFiltrateList.addAll(it.pCates)
        }
        var brandsHeight = 0
        if (brandsFiltrateList.size == 0) {
            UI_FiltrateBrandsTitle.visibility = View.GONE
            UI_FiltrateBrandsRecycler.visibility = View.GONE
        } else {
            UI_FiltrateBrandsTitle.visibility = View.VISIBLE
            UI_FiltrateBrandsRecycler.visibility = View.VISIBLE
            filtrateBrandsAdapter.notifyDataSetChanged()
            allBrandAdapter.notifyDataSetChanged()
            // Arguments of 0 measure the list unbounded, so measuredHeight is its full content
            // height, which the toggle uses to expand it.
            UI_FiltrateBrandsRecycler.measure(0, 0)
            brandsHeight = UI_FiltrateBrandsRecycler.measuredHeight
            UI_FiltrateBrandsTitle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltrateBrandsRecycler,
                    UI_FiltrateBrandsArr,
                    brandsHeight
                ).toggle()
            }
        }

        var priceHeight = 0
        // A maxprice of 0 hides the price group and leaves maxPrice as it was; after onNewIntent
        // that value is 0, so no range is sent.
        if (tFiltrateBean.maxprice == 0f) {
            UI_FiltrateMaxPriceTitle.visibility = View.GONE
            UI_FiltrateMaxPriceLayout.visibility = View.GONE
        } else {
            UI_FiltrateMaxPriceTitle.visibility = View.VISIBLE
            UI_FiltrateMaxPriceLayout.visibility = View.VISIBLE
            UI_FiltrateMaxPriceLayout.measure(0, 0)
            priceHeight = UI_FiltrateMaxPriceLayout.measuredHeight
            UI_FiltrateMaxPriceTitle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltrateMaxPriceLayout,
                    UI_FiltrateMaxPriceArr,
                    priceHeight
                ).toggle()
            }
            // Seeding maxPrice means that, from here on, each query sends a range such as
            // "0.0,999.5" even before the user moves the bar.
            maxPrice = productFiltrateBean.maxprice
            UI_FiltrateMaxPriceSeekBar.setRangeRules(0f, productFiltrateBean.maxprice, 0f, 1)
            UI_FiltrateMaxPriceSeekBar.setValue(0f, productFiltrateBean.maxprice)
            UI_FiltrateMaxPriceSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    min: Float,
                    max: Float,
                    isFromUser: Boolean
                ) {
                    UI_FiltrateMinPriceText.text = min.roundToInt().toString()
                    UI_FiltrateMaxPriceText.text = "${max.roundToInt()}+"
                    minPrice = min
                    // A max of 2 or below doesn't update maxPrice, so the last larger value stays
                    // in the query.
                    if (max > 2) maxPrice = max
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
            })
            UI_FiltrateMaxPriceText.text = "${productFiltrateBean.maxprice.roundToInt()}+"
        }

        var stylesHeight = 0
        if (stylesFiltrateList.size == 0) {
            UI_FiltrateStylesTittle.visibility = View.GONE
            UI_FiltrateStylesRecycler.visibility = View.GONE
        } else {
            UI_FiltrateStylesTittle.visibility = View.VISIBLE
            UI_FiltrateStylesRecycler.visibility = View.VISIBLE
            filtrateStylesAdapter.notifyDataSetChanged()
            UI_FiltrateStylesRecycler.measure(0, 0)
            stylesHeight = UI_FiltrateStylesRecycler.measuredHeight
            UI_FiltrateStylesTittle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltrateStylesRecycler,
                    UI_FiltrateStylesArr,
                    stylesHeight
                ).toggle()
            }
        }

        var pcsHeight = 0
        if (caizhiFiltrateList.size == 0) {
            UI_FiltratePcsTittle.visibility = View.GONE
            UI_FiltratePcsRecycler.visibility = View.GONE
        } else {
            UI_FiltratePcsTittle.visibility = View.VISIBLE
            UI_FiltratePcsRecycler.visibility = View.VISIBLE
            filtrateCaizhiAdapter.notifyDataSetChanged()
            UI_FiltratePcsRecycler.measure(0, 0)
            pcsHeight = UI_FiltratePcsRecycler.measuredHeight
            UI_FiltratePcsTittle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltratePcsRecycler,
                    UI_FiltratePcsArr,
                    pcsHeight
                ).toggle()
            }
        }

        var sizeHeight = 0
        if (sizeFiltrateList.size == 0) {
            UI_FiltrateSizeTittle.visibility = View.GONE
            UI_FiltrateSizeRecycler.visibility = View.GONE
        } else {
            UI_FiltrateSizeTittle.visibility = View.VISIBLE
            UI_FiltrateSizeRecycler.visibility = View.VISIBLE
            filtrateSizeAdapter.notifyDataSetChanged()
            UI_FiltrateSizeRecycler.measure(0, 0)
            sizeHeight = UI_FiltrateSizeRecycler.measuredHeight
            UI_FiltrateSizeTittle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltrateSizeRecycler,
                    UI_FiltrateSizeArr,
                    sizeHeight
                ).toggle()
            }
        }

        var colorHeight = 0
        if (colorsFiltrateList.size == 0) {
            UI_FiltrateColorsTittle.visibility = View.GONE
            UI_FiltrateColorsRecycler.visibility = View.GONE
        } else {
            UI_FiltrateColorsTittle.visibility = View.VISIBLE
            UI_FiltrateColorsRecycler.visibility = View.VISIBLE
            filtrateColorAdapter.notifyDataSetChanged()
            UI_FiltrateColorsRecycler.measure(0, 0)
            colorHeight = UI_FiltrateColorsRecycler.measuredHeight
            UI_FiltrateColorsTittle.setOnClickListener {
                HiddenAnimUtils.newInstance(
                    this,
                    UI_FiltrateColorsRecycler,
                    UI_FiltrateColorsArr,
                    colorHeight
                ).toggle()
            }
        }
    }

    /**
     * Trace: after pages 1 and 2 are loaded, a load-more asks for page 3, while any refresh sends
     * page 1. Blank filter strings and a maxPrice of 0 are sent as null, and minPrice and maxPrice
     * are joined as "min,max" from their Float text.
     */
    private fun refreshProductData(isMore: Boolean) {
        RetrofitManager.getInstance().apiService().queryNewProducts(
            productName,
            if (isMore) {
                ++pageIndex
            } else {
                pageIndex = 1
                pageIndex
            },
            productOrder,
            intent.getIntExtra("AR", 0),
            if (maxPrice == 0f) {
                null
            } else {
                "${minPrice},${maxPrice}"
            },
            if (StringUtils.isTrimEmpty(parasFiltrate)) {
                null
            } else {
                parasFiltrate
            },
            if (StringUtils.isTrimEmpty(parentoarasFiltrate)) {
                null
            } else {
                parentoarasFiltrate
            },
            if (StringUtils.isTrimEmpty(brandIdFiltrate)) {
                null
            } else {
                brandIdFiltrate
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductSearchBean>() {
                override fun onCompleted() {
                    UI_ProductSwipeRefresh.isRefreshing = false
                    hideProgress()
                }

                override fun onSuccess(model: ProductSearchBean) {
                    if (model.success) {
                        // A refresh replaces the results and a load-more appends to them.
                        if (!isMore) productData.clear()
                        productData.addAll(model.result)
                        productSearchAdapter.notifyDataSetChanged()
                        // An empty load-more page ends paging. Any other result, a refresh too,
                        // completes the load so the next page can be requested.
                        if (isMore && model.result.size == 0) productSearchAdapter.loadMoreEnd()
                        else productSearchAdapter.loadMoreComplete()
                    } else {
                        ToastUtils.showShort("网络异常")
                    }
                }
            })
    }


}
