/*
 * Renders a mixed list of brand header rows (type 0, WishProductBean.ResultBean) and product rows
 * (type 1, ProductListsBean), and each entry's type picks its layout. Select, quantity and buy
 * buttons are registered as child clicks, so the owner handles them through the adapter's
 * child-click listener. Typed quantities go to afterTextChangedCallback with the row's current
 * adapter position, and that position counts header rows too. mode switches product rows between a
 * plain ×n count and an editable quantity field.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.WishProductBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.utils.TextWatcherDecorate

class WishProductAdapter(var context: Context, var dataList: ArrayList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {
    init {
        addItemType(0, R.layout.item_shopping_cart_title)
        addItemType(1, R.layout.item_wish_product)
    }
    /**
     * With 0 the ×n text is shown and the edit layout is hidden; with 1 it is the other way round.
     * A change only shows once the rows are bound again.
     */
    var mode:Int=0

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                item as WishProductBean.ResultBean

                helper
                    .setText(R.id.UI_ShoppingCartTitleName, item.brandName)
                    .setGone(R.id.UI_ShoppingCartTitleDiv, helper.adapterPosition != 0)
                    .addOnClickListener(R.id.UI_ShoppingCartTitleSelect)
                    .getView<ImageView>(R.id.UI_ShoppingCartTitleSelect).apply {
                        this.isSelected = item.isSelect

                    }
            }

            1 -> {
                item as WishProductBean.ResultBean.ProductListsBean
                val numberEt = helper.getView<EditText>(R.id.UI_ShoppingCartProductNumber)
                (numberEt.getTag(R.id.UI_ShoppingCartProductNumber) as? TextWatcher)?.let { numberEt.removeTextChangedListener(it) }

                helper.setText(R.id.UI_ShoppingCartProductName, item.productName)
                    .setText(R.id.UI_ShoppingCartProductPrice, "￥${item.price}")
                    .setText(R.id.UI_ShoppingCartProductNumber, item.number.toString())
                    .setText(R.id.UI_Number, "×${item.number}")
                    .setGone(R.id.UI_Number, mode==0)
                    .setGone(R.id.UI_NumberEditLayout, mode==1)
                    .addOnClickListener(R.id.UI_Select)
                    .addOnClickListener(R.id.UI_ShoppingCartProductSubtract)
                    .addOnClickListener(R.id.UI_ShoppingCartProductAdd)
                    .addOnClickListener(R.id.UI_productParasesLayout)
                    .addOnClickListener(R.id.UI_Buy)
                    .apply {
                        this.load(R.id.UI_ShoppingCartProductImg, item.photoUrl)
                    }
                // The watcher is added only after setText, so binding does not trigger the
                // callback. adapterPosition is read when the text changes, not at bind time.
                val numberWatcher = object : TextWatcherDecorate() {
                        override fun afterTextChanged(editable: Editable) {

                            afterTextChangedCallback?.onAfterTextChanged(helper.adapterPosition, editable.toString(),helper.getView(R.id.UI_ShoppingCartProductNumber))
                        }
                    }
                numberEt.addTextChangedListener(numberWatcher)
                // It is stored under the field's own id, so the next bind of this view can find
                // and remove it.
                numberEt.setTag(R.id.UI_ShoppingCartProductNumber, numberWatcher)
                helper.getView<ImageView>(R.id.UI_Select).apply {
                    this.isSelected = item.isSelect

                }
            }
        }

    }

    /**
     * Nothing is reported while this is null.
     */
    var afterTextChangedCallback: AfterTextChangedCallback? = null

    interface AfterTextChangedCallback {
        fun onAfterTextChanged(index: Int, number: String, view: EditText)

    }


}
