/*
 * Shows the user's wish list in two tabs: brand products in an expandable, editable list with
 * quantities, selection and a budget total, and saved cases in a plain list. initView wires every
 * listener and both adapters, then initData loads both lists over the network. dataBrandList is
 * shared by wishProductAdapter and every handler, so clicks, quantity edits and refreshes all
 * change it in place before the adapter is notified. Each change to selection or quantity ends by
 * recomputing the budget line with refreshBottomLayout and the master checkbox with refreshSelect
 * or refreshSelectByTittle.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.WishCaseAdapter
import com.pelbenor.imapic.adapter.WishProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.WishCase
import com.pelbenor.imapic.bean.WishProductBean
import com.pelbenor.imapic.bean.WishProductBean.ResultBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.store.ProductClassifyActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_wish.*

class MyWishActivity : BaseActivity() {


    // Edit state of the brand list: 0 is normal and 1 is editing. UI_EditMode toggles it and
    // copies it into wishProductAdapter.mode.
    var modeBrand: Int = 0
    // Tab chosen by setUITab. Swipe refresh reloads with refreshBrand when this is 0 and with
    // refreshCase for any other value.
    var pageIndex: Int = 0
    lateinit var wishProductAdapter: WishProductAdapter
    lateinit var wishCaseAdapter: WishCaseAdapter
    // Backing list handed to wishProductAdapter. It holds ResultBean group rows and
    // ProductListsBean product rows side by side, so handlers index it by adapter position and
    // then type-check or cast the row.
    var dataBrandList = ArrayList<MultiItemEntity>()
    // Backing list of wishCaseAdapter. It is cleared and refilled on each successful case load.
    var dataCaseList = ArrayList<WishCase.ResultBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wish)

        // initView must run first, because the load callbacks started by initData use the lateinit
        // adapters that initView assigns.
        initView()
        initData()
    }


    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)
        UI_SwipeRefresh.setOnRefreshListener {
            when (pageIndex) {
                0 -> refreshBrand()
                else -> refreshCase()
            }

        }

        UI_EditMode.setOnClickListener {
            when (modeBrand) {
                0 -> {
                    modeBrand = 1
                    UI_EditMode.text = "完成"
                    UI_WishBrandAdd.visibility = VISIBLE
                }
                else -> {
                    modeBrand = 0
                    UI_EditMode.text = "编辑"
                    UI_WishBrandAdd.visibility = View.GONE
                }
            }
            // The adapter reads mode while binding rows, so the full notifyDataSetChanged rebinds
            // every visible row in the new mode.
            wishProductAdapter.mode = modeBrand
            wishProductAdapter.notifyDataSetChanged()
        }

        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_BrandLayout.setOnClickListener {
            setUITab(0)
        }
        UI_CaseLayout.setOnClickListener {
            setUITab(1)
        }

        setUITab(0)

        wishProductAdapter = WishProductAdapter(this, dataBrandList)
        // Only product rows open the details screen. A tap on a group row matches no branch and
        // does nothing.
        wishProductAdapter.setOnItemClickListener { _, _, position ->
            val data = dataBrandList[position]
            when (data) {
                is WishProductBean.ResultBean.ProductListsBean -> {
                    val intent = Intent()
                    intent.setClass(this, ProductDetailsActivity::class.java)
                    intent.putExtra("productId", data.id)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        wishProductAdapter.setEmptyView(R.layout.empty_layout, UI_WishBrandRecyclerView.parent as ViewGroup)

        UI_WishBrandRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_WishBrandRecyclerView.adapter = wishProductAdapter
        // The list is still empty here. Each successful load calls expandAll again, and that is
        // what shows the products.
        wishProductAdapter.expandAll()
        wishProductAdapter.afterTextChangedCallback = (object : WishProductAdapter.AfterTextChangedCallback {
            // Keeps the typed quantity between 1 and 99 and writes the clamped value back to both
            // the field and the bean. For example, "" or "0" becomes 1, "150" becomes 99, and "42"
            // is stored as 42.
            override fun onAfterTextChanged(index: Int, number: String, view: EditText) {
                if (number.isEmpty()) {
                    view.setText("1")
                    (dataBrandList[index] as ResultBean.ProductListsBean).number = 1
                } else if (number.toInt() > 99) {
                    view.setText("99")
                    (dataBrandList[index] as ResultBean.ProductListsBean).number = 99
                } else if (number.toInt() < 1) {
                    view.setText("1")
                    (dataBrandList[index] as ResultBean.ProductListsBean).number = 1
                } else {
                    (dataBrandList[index] as ResultBean.ProductListsBean).number = number.toInt()
                }
                refreshBottomLayout()
            }
        })
        // The tapped button is identified by its view id. The same position indexes dataBrandList,
        // and each branch casts the row to the type that button belongs to.
        wishProductAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = dataBrandList[position]
            when (view.id) {
                R.id.UI_ShoppingCartProductAdd -> {
                    (data as ResultBean.ProductListsBean).number += 1
                    refreshBottomLayout()
                    adapter.notifyDataSetChanged()
                }
                R.id.UI_ShoppingCartProductSubtract -> {
                    // Subtract never takes a quantity below 1: at 1 the tap leaves it unchanged
                    // but still refreshes the total.
                    if ((data as ResultBean.ProductListsBean).number > 1) {
                        data.number -= 1
                    }
                    refreshBottomLayout()
                    adapter.notifyDataSetChanged()
                }
                R.id.UI_Select -> {
                    // The view's toggled selected state is the source of truth and is copied into
                    // the bean. refreshSelect then recomputes every group flag and the master
                    // checkbox from the products.
                    view.isSelected = !view.isSelected
                    (data as ResultBean.ProductListsBean).isSelect = view.isSelected
                    refreshSelect()
                    adapter.notifyDataSetChanged()
                    refreshBottomLayout()
                }
                R.id.UI_ShoppingCartTitleSelect -> {
                    // Checking a group title cascades to all of its sub items.
                    // refreshSelectByTittle then derives the master checkbox from the group flags
                    // alone.
                    view.isSelected = !view.isSelected
                    (data as ResultBean).isSelect = view.isSelected
                    val subItems = data.subItems
                    for (i in subItems.indices) {
                        subItems[i].isSelect = view.isSelected
                    }
                    refreshSelectByTittle()
                    adapter.notifyDataSetChanged()
                    refreshBottomLayout()
                }
                R.id.UI_Buy -> {
                    val intent = Intent()
                    intent.setAction("android.intent.action.VIEW")
                    // Opens the product's url with a generic VIEW intent, so an external app such
                    // as a browser handles it.
                    val content_url = Uri.parse((data as ResultBean.ProductListsBean).url)
                    intent.data = content_url
                    startActivity(intent)
                }
            }

        }

        // The master checkbox pushes its new state onto every group row and every product row.
        UI_WishBrandSelect.setOnClickListener {
            UI_WishBrandSelect.isSelected = !UI_WishBrandSelect.isSelected
            for (dataBrand in dataBrandList) {
                when (dataBrand) {
                    is ResultBean -> {
                        dataBrand.isSelect = UI_WishBrandSelect.isSelected
                    }
                    is ResultBean.ProductListsBean -> {
                        dataBrand.isSelect = UI_WishBrandSelect.isSelected
                    }
                }
            }
            wishProductAdapter.notifyDataSetChanged()
            refreshBottomLayout()
        }
        UI_WishBrandAdd.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, ProductClassifyActivity::class.java)
            ActivityUtils.startActivity(intent)
        }


        wishCaseAdapter = WishCaseAdapter(this, dataCaseList)
        wishCaseAdapter.setEmptyView(R.layout.empty_layout, UI_WishCaseRecyclerView.parent as ViewGroup)
        UI_WishCaseRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_WishCaseRecyclerView.adapter = wishCaseAdapter
    }

    // Sets the master checkbox to true only if every group row is selected. With no group rows it
    // stays true.
    private fun refreshSelectByTittle() {
        var allSelected = true
        for (data in dataBrandList) {
            when (data) {
                is ResultBean -> {
                    if (!data.isSelect) {
                        allSelected = false
                    }
                }
            }
        }
        UI_WishBrandSelect.isSelected = allSelected
    }

    //刷新总价
    private fun refreshBottomLayout() {
        var CartTotalCount = 0
        var CartTotalPrice = 0.00

        // Adds price times number for each selected product row. For example, selected rows of
        // 12.5 x 2 and 3.0 x 1 give 28.0. Unselected rows and group rows add nothing.
        for (dataBrand in dataBrandList) {
            when (dataBrand) {
                is ResultBean.ProductListsBean -> {
                    if (dataBrand.isSelect) {
                        CartTotalCount += 1
                        CartTotalPrice += dataBrand.price * dataBrand.number
                    }
                }
            }
        }
        // The total is a Double shown as is, so 28.0 appears as "预算: ￥28.0".
        UI_WishBrandTotalPrice.text = "预算: ￥$CartTotalPrice"
    }

    // Reads each group's productLists rather than the expanded rows, and sets the group flag true
    // only when all of its products are selected. Any unselected product clears the master flag,
    // while a group with no products counts as selected.
    private fun refreshSelect() {
        var allSelected = true
        //遍历chinaABanList
        val chinaABanList = dataBrandList
        for (i in chinaABanList.indices) {
            val data = dataBrandList[i]
            when (data) {
                is ResultBean -> {
                    var tittleAllSelected = true
                    for (productList in data.productLists) {
                        if (!productList.isSelect) {
                            allSelected = false
                            tittleAllSelected = false
                        }
                    }
                    data.isSelect = tittleAllSelected
                }
            }
        }

        UI_WishBrandSelect.isSelected = allSelected
    }

    // Switches which header is highlighted and which list is visible. The edit button shows only
    // on the brand tab. Any index other than 0 or 1 changes only pageIndex.
    private fun setUITab(index: Int) {
        pageIndex = index

        when (index) {
            0 -> {
                UI_BrandText.isSelected = true
                UI_BrandView.visibility = VISIBLE
                UI_CaseText.isSelected = false
                UI_CaseView.visibility = View.GONE
                UI_WishBrandLayout.visibility = VISIBLE
                UI_WishCaseRecyclerView.visibility = View.GONE

                UI_EditMode.visibility = VISIBLE
            }
            1 -> {
                UI_BrandText.isSelected = false
                UI_BrandView.visibility = View.GONE
                UI_CaseText.isSelected = true
                UI_CaseView.visibility = VISIBLE
                UI_WishBrandLayout.visibility = View.GONE
                UI_WishCaseRecyclerView.visibility = VISIBLE

                UI_EditMode.visibility = View.GONE
            }
        }
    }

    private fun initData() {
        showProgress()
        // Starts both loads at once. refreshBrand calls showProgress again itself.
        refreshBrand()
        refreshCase()
    }

    private fun refreshBrand() {
        showProgress()
        // Requests page 1 with 30 items on the io scheduler and handles the result on the main
        // thread, so views and adapters are touched only there.
        RetrofitManager.getInstance().apiService()
            .getwishbrand(1, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<WishProductBean>() {
                override fun onSuccess(model: WishProductBean) {
                    if (model.success) {
                        // Clears the old rows, attaches each group's products as sub items, and
                        // adds only the group rows. expandAll then inserts the products into the
                        // shared list, after which the budget total is recomputed.
                        dataBrandList.clear()
                        for (BrandsBean in model.result) {
                            for (item in BrandsBean.productLists) {
                                BrandsBean.addSubItem(item)
                            }
                        }
                        dataBrandList.addAll(model.result)
                        wishProductAdapter.expandAll()
                        wishProductAdapter.notifyDataSetChanged()
                        refreshBottomLayout()
                    }
                }

                // Runs when the request completes, hiding the progress indicator and stopping the
                // swipe spinner.
                override fun onCompleted() {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }

    private fun refreshCase() {
        // This first request is the same brand load as refreshBrand, without its showProgress
        // call. It rebuilds dataBrandList and the budget line in the same way.
        RetrofitManager.getInstance().apiService()
            .getwishbrand(1, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<WishProductBean>() {
                override fun onSuccess(model: WishProductBean) {
                    if (model.success) {
                        dataBrandList.clear()
                        for (BrandsBean in model.result) {
                            for (item in BrandsBean.productLists) {
                                BrandsBean.addSubItem(item)
                            }
                        }
                        dataBrandList.addAll(model.result)
                        wishProductAdapter.expandAll()
                        wishProductAdapter.notifyDataSetChanged()
                        refreshBottomLayout()
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
        // Second request, for the case list: on success it replaces the contents of dataCaseList
        // and rebinds wishCaseAdapter.
        RetrofitManager.getInstance().apiService()
            .getwishcase(1, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<WishCase>() {
                override fun onSuccess(model: WishCase) {
                    if (model.success) {
                        dataCaseList.clear()
                        dataCaseList.addAll(model.result)
                        wishCaseAdapter.notifyDataSetChanged()
                    }
                }

                override fun onCompleted() {
                    // Only stops the swipe spinner. The progress indicator is hidden by the brand
                    // request's onCompleted.
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }
}
