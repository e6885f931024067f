/*
 * Shows a bottom popup where the user picks one option from each spec group of a product, then
 * writes the chosen image, price and specs back into the passed ProductsBean on confirm. init
 * builds one tag row per group, and each tag click goes to handleClick. handleClick updates
 * selectId, asks the server for the price of the combination and restyles the tags, disabling the
 * ids listed in disableParas. setInitState makes the same request with an empty id list and only
 * applies the first image, price and disabled ids. Confirm works only once every group has a
 * choice and the last successful price reply was for exactly those ids.
 */
package com.pelbenor.imapic.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductBean.ResultBean.ProductsBean
import com.pelbenor.imapic.bean.ProductBean.ResultBean.ProductsBean.ProductParasesBean
import com.pelbenor.imapic.bean.ProductParasBean.ResultBean
import com.pelbenor.imapic.bean.ProductParasBean.ResultBean.ParasBean
import com.pelbenor.imapic.bean.ProductParasClickBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.google.android.flexbox.FlexboxLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//选择产品规格
class ProductParasByCarPopup(
    var context: Context,
    var result: ProductsBean,
    var data: List<ResultBean>,
    var boxid: Int = -1
) : PopupWindow() {

    /**
     * Price from the last successful price reply; confirm copies it into result.price.
     */
    var priceProduct: Double = 0.0
    /**
     * Flexbox of tags for each group, kept in data order so productParasFlexboxs[i] belongs to
     * data[i] and child j is the tag for data[i].paras[j].
     */
    val productParasFlexboxs = arrayListOf<FlexboxLayout>()
    /**
     * Names of the chosen options in the order they were picked, shown as the product name by
     * calling toString on the list, e.g. "[Red, XL]".
     */
    val selectString: ArrayList<String> = arrayListOf()
    /**
     * Image shown in the popup; it starts as the product image and is replaced by paraImg from
     * each successful price reply.
     */
    var imageProduct = ""
    var rootView: View = LayoutInflater.from(context).inflate(R.layout.pop_product_car_bottom, null)
    //各组选中的规格ID
    private var selectId: IntArray? = null
    //最近一次成功获取价格时的规格ID
    private var pricedIds: String? = null

    init {
        //规格按钮布局
        val linearLayout = rootView.findViewById<LinearLayout>(R.id.UI_LinearLayoutParas)
        // The header starts with the product's own image, price and name until a price reply
        // replaces them.
        rootView.findViewById<ImageView>(R.id.UI_BottomProductImg).load(result.productImage)
        imageProduct = result.productImage
        rootView.findViewById<TextView>(R.id.UI_BottomProductPrice).text = "￥ ${result.price}"
        rootView.findViewById<TextView>(R.id.UI_BottomProductName).text = result.productName
        //创建选中ID
        selectId = IntArray(data.size)
        // Builds one group per ResultBean; indexResultBean is also the slot in selectId where that
        // group's choice is stored (0 means none yet).
        data.forEachIndexed { indexResultBean, resultBean ->
            //添加流式布局
            val parasLayout = LayoutInflater.from(context).inflate(R.layout.item_product_paras, null)
            parasLayout.findViewById<TextView>(R.id.UI_ProductParasName).text = resultBean.parentName
            val productParasFlexbox = parasLayout.findViewById<FlexboxLayout>(R.id.UI_ProductParasFlexbox)
            // Inserting at indexResultBean on a list that grows in the same order keeps index i
            // matched with data[i].
            productParasFlexboxs.add(indexResultBean, productParasFlexbox)
            resultBean.paras.forEachIndexed { i1, parasBean ->
                //添加TextView
                val text = LayoutInflater.from(context).inflate(R.layout.item_tag_paras, null)
                val textViewMsg = text.findViewById<TextView>(R.id.UI_SearchTagName)
                textViewMsg.text = parasBean.paraName
                textViewMsg.setTextColor(Color.parseColor("#333333"))
                textViewMsg.setBackgroundResource(R.drawable.shape_tag_parse_bg_enabled)
                //event
                productParasFlexbox.addView(text)
                // Each tag captures its group index and option index so handleClick can restyle
                // the right row without searching.
                text.setOnClickListener {
                    handleClick(parasBean, rootView, indexResultBean, i1)
                }
            }
            // Each group is inserted at index 0, so on screen the groups appear in reverse of data
            // order, while the lists still use data order.
            linearLayout.addView(parasLayout, 0)
        }
        //数量EditText
        val numberView = rootView.findViewById<EditText>(R.id.UI_ShoppingCartProductNumber)

        //数量减按钮
        rootView.findViewById<View>(R.id.UI_ShoppingCartProductSubtract).setOnClickListener {
            // An empty field is reset to 1 instead of being parsed.
            if (StringUtils.isTrimEmpty(numberView.text.toString())) {
                numberView.setText("1")
            } else {
                // Decrease stops at 1, so the minus button never takes the number below 1.
                var number = numberView.text.toString().toInt()
                if (number > 1) {
                    number--
                    numberView.setText("$number")
                }
            }
        }
        //数量加按钮
        rootView.findViewById<View>(R.id.UI_ShoppingCartProductAdd).setOnClickListener {
            if (StringUtils.isTrimEmpty(numberView.text.toString())) {
                numberView.setText("1")
            } else {
                var number = numberView.text.toString().toInt()
                // Increase stops at 99, so the plus button keeps the number in the range 1 to 99.
                if (number < 99) {
                    number++
                    numberView.setText("$number")
                }
            }
        }
        //关闭按钮
        rootView.findViewById<ImageView>(R.id.UI_BottomProductClose).setOnClickListener { dismiss() }
        //确定规格
        rootView.findViewById<RelativeLayout>(R.id.UI_SubmitParse).setOnClickListener {
            //验证产品是否选中规格
            val arrayListOf = arrayListOf<String>()
            // Any 0 slot means that group was never tapped, so confirm stops and shows the toast;
            // otherwise the ids are joined in group order, the same way handleClick builds pids.
            selectId?.forEach {
                if (it == 0) {
                    ToastUtils.showShort("请选择详情规格")
                    return@setOnClickListener
                }
                arrayListOf.add(it.toString())
            }
            // Submit writes back into the passed ProductsBean, and only when the last successful
            // price response was for exactly these ids.
            if (arrayListOf.joinToString(",") != pricedIds) {
                ToastUtils.showShort("网络异常")
                return@setOnClickListener
            }
            // The values come from the last successful price reply, which the check above has just
            // tied to the current selection.
            result.productImage = imageProduct
            result.price = priceProduct
            //参数
            val tempparases = arrayListOf<ProductParasesBean>()
            selectId?.forEachIndexed { i1, item ->
                val bean = ProductParasesBean()
                bean.id = item
                // Finds the name by id within the same group; each stored id was put in that
                // group's slot by a tap on one of its own paras.
                bean.name = data[i1].paras.first { it.id == item }.paraName
                tempparases.add(bean)
            }
            result.productParases = tempparases
            dismiss()
        }
        // 设置弹窗的View
        contentView = rootView
        //设置高度和宽度
        height = SizeUtils.dp2px(560f)
        // The popup is 560dp high and as wide as its parent.
        width = FrameLayout.LayoutParams.MATCH_PARENT
        // 设置弹出窗体可点击
        isFocusable = true
        // 设置弹出窗体的背景
        val dw = ColorDrawable(0xB0000000.toInt())
        // A background drawable is set together with isFocusable, so the window takes focus and
        // draws this semi-transparent colour behind its content.
        setBackgroundDrawable(dw)
        //设置弹出窗体动画效果
        animationStyle = R.style.take_photo_anim
    }

    //Request
    fun setInitState() {
        // An empty id list asks for the product with nothing chosen; the reply sets the first
        // image, price and disabled options.
        RetrofitManager.instance.apiService()
            .getProductPrice(result.productId, "")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductParasClickBean>() {
                override fun onCompleted() {
                    (context as BaseActivity).hideProgress()
                }

                override fun onSuccess(model: ProductParasClickBean) {
                    if (model.success) {
                        //设置产品图
                        rootView.findViewById<ImageView>(R.id.UI_BottomProductImg).load(model.result.paraImg)
                        imageProduct = model.result.paraImg
                        //设置产品单价
                        rootView.findViewById<TextView>(R.id.UI_BottomProductPrice).text = "￥ ${model.result.price}"
                        priceProduct = model.result.price
                        // Setting pricedIds to an empty string means no fully chosen id list can
                        // match it, so confirm stays blocked until a price reply from handleClick
                        // succeeds.
                        pricedIds = ""
                        //设置参数Item
                        data.forEachIndexed { i, resultBean ->
                            resultBean.paras.forEachIndexed { indexParasBean2, parasBean2 ->
                                val rootViewL = productParasFlexboxs[i].getChildAt(indexParasBean2)
                                val textView = rootViewL.findViewById<TextView>(R.id.UI_SearchTagName)
                                if (textView.isSelected) {
                                    textView.setTextColor(Color.parseColor("#ffffff"))
                                } else {
                                    textView.setTextColor(Color.parseColor("#333333"))
                                }
                                // Every tag is enabled again before the check, so only ids in this
                                // reply's disableParas end up disabled; disabled tags get #999999
                                // text and no longer take clicks.
                                rootViewL.isEnabled = true
                                for (disableId in model.result.disableParas) {
                                    if (disableId == parasBean2.id) {
                                        textView.setTextColor(Color.parseColor("#999999"))
                                        rootViewL.isEnabled = false
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("网络异常")
                    }
                }
            })
    }

    //item事件操作
    private fun handleClick(
        parasBean: ParasBean,
        rootView: View,
        indexResultBean: Int,
        indexParasBean: Int
    ) {
        //判断是否是重复按钮
        if (selectId!!.contains(parasBean.id)) {
            // Tapping an option whose id is already held in any group's slot does nothing, so
            // there is no request and the progress dialog is not shown.
            return
        }
        (context as BaseActivity).showProgress()
        //取消选择以选中同组
        data.forEachIndexed { i1, resultBean ->
            resultBean.paras.forEachIndexed { _, parasBean2 ->
                if (indexResultBean == i1) {
                    // In the tapped group, the option whose id is still in selectId is the old
                    // choice, so only its name is removed from selectString before the new name is
                    // added.
                    if (selectId!!.contains(parasBean2.id)) {
                        selectString.remove(parasBean2.paraName)
                    }
                }
            }
        }
        //selectedId
        selectId!![indexResultBean] = parasBean.id
        selectString.add(parasBean.paraName)
        //设置名字
        rootView.findViewById<TextView>(R.id.UI_BottomProductName).text = selectString.toString()
        //拼接规格Ids
        var pids = ""
        // Joins the slots in group order with commas, e.g. three groups holding [12, 0, 7] give
        // "12,0,7"; unpicked groups are sent as 0.
        selectId?.forEachIndexed { index, item ->
            pids += "$item" + (if (selectId!!.size == index + 1) "" else ",")
        }
        //创建Request
        RetrofitManager.instance.apiService().getProductPrice(result.productId, pids)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductParasClickBean>() {
                override fun onCompleted() {
                    (context as BaseActivity).hideProgress()
                }

                // onCompleted hides the progress dialog that showProgress opened before the
                // request.
                override fun onSuccess(model: ProductParasClickBean) {
                    if (model.success) {
                        //设置产品图
                        rootView.findViewById<ImageView>(R.id.UI_BottomProductImg).load(model.result.paraImg)
                        imageProduct = model.result.paraImg
                        //设置产品单价
                        rootView.findViewById<TextView>(R.id.UI_BottomProductPrice).text = "￥ ${model.result.price}"
                        priceProduct = model.result.price
                        // pids is captured when the request is made, so pricedIds records the
                        // exact combination this price and image belong to.
                        pricedIds = pids
                        data.forEachIndexed { i, resultBean ->
                            resultBean.paras.forEachIndexed { indexParasBean2, parasBean2 ->
                                val rootViewL = productParasFlexboxs[i].getChildAt(indexParasBean2)
                                val textView = rootViewL.findViewById<TextView>(R.id.UI_SearchTagName)
                                // In the tapped group, only the tapped tag is marked selected, and
                                // other tags there are reset unless disabled; their enabled state
                                // is kept, not re-checked against disableParas.
                                if (indexResultBean == i) {
                                    if (indexParasBean == indexParasBean2) {
                                        textView.setTextColor(Color.parseColor("#ffffff"))
                                        textView.setBackgroundResource(R.drawable.shape_tag_parse_bg_select)
                                        textView.isSelected = true
                                    } else {
                                        if (rootViewL.isEnabled) {
                                            textView.setTextColor(Color.parseColor("#333333"))
                                            textView.setBackgroundResource(R.drawable.shape_tag_parse_bg_enabled)
                                        }
                                        textView.isSelected = false
                                    }
                                } else {
                                    // Other groups keep their selected state, are enabled again,
                                    // and then are disabled if their id appears in disableParas.
                                    if (textView.isSelected) {
                                        textView.setTextColor(Color.parseColor("#ffffff"))
                                    } else {
                                        textView.setTextColor(Color.parseColor("#333333"))
                                    }
                                    rootViewL.isEnabled = true
                                    for (disableId in model.result.disableParas) {
                                        if (disableId == parasBean2.id) {
                                            textView.setTextColor(Color.parseColor("#999999"))
                                            rootViewL.isEnabled = false
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("网络异常")
                    }
                }
            })
        // With a box id, the same pids are also sent to updateBoxSku without waiting for the price
        // reply; both the result and any error are ignored.
        if (boxid != -1) {
            RetrofitManager.instance.apiService().updateBoxSku(result.productId, boxid, pids).observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io()).subscribe({}, {})
        }
    }
}
