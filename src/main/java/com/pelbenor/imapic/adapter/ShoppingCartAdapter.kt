/*
 * Binds a two-type shopping cart list where type 0 rows are brand headers and type 1 rows are
 * products, both read from the same MultiItemEntity list given to the base adapter. Select icons,
 * subtract and add buttons and the parameter area are registered as child clicks, so selection and
 * quantity changes are handled by whoever listens for child clicks on this adapter. Typed quantity
 * edits are reported through afterTextChangedCallback with the row position. Entries in
 * roductFullReductionList supply the promotion tag text shown on active products.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductFullReduction
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.sp2px
import com.pelbenor.imapic.utils.TextWatcherDecorate

class ShoppingCartAdapter(var context: Context, var dataList: ArrayList<MultiItemEntity>, var roductFullReductionList: ArrayList<ProductFullReduction.DataBean> = ArrayList()) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

    /**
     * The view type numbers must match the itemType each entity returns: 0 binds the brand header
     * layout and 1 binds the product layout.
     */
    init {
        addItemType(0, R.layout.item_shopping_cart_title)
        addItemType(1, R.layout.item_shopping_cart_product)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                // Any type 0 entity that is not a ResultBean makes this cast throw a
                // ClassCastException, and the same holds for type 1 and ProductsBean below.
                item as ProductBean.ResultBean
                // The divider is shown on every header except one at adapter position 0, so the
                // top of the list has no separator.
                helper.setText(R.id.UI_ShoppingCartTitleName, item.brandName)
                        .setGone(R.id.UI_ShoppingCartTitleDiv, helper.adapterPosition != 0)
                        .addOnClickListener(R.id.UI_ShoppingCartTitleSelect)
                val selectIv = helper.getView<ImageView>(R.id.UI_ShoppingCartTitleSelect)
                // The selected state is set from the entity on every bind, so a recycled view
                // never keeps the previous row's state.
                selectIv.isSelected = item.isSelect
            }
            1 -> {
                item as ProductBean.ResultBean.ProductsBean
                val numberEt = helper.getView<EditText>(R.id.UI_ShoppingCartProductNumber)
                (numberEt.getTag(R.id.UI_ShoppingCartProductNumber) as? TextWatcher)?.let { numberEt.removeTextChangedListener(it) }
                helper.setText(R.id.UI_ShoppingCartProductName, item.productName)
                        .setText(R.id.UI_ShoppingCartProductPrice, "￥" + item.price)
                        .setText(R.id.UI_ShoppingCartProductNumber, item.number.toString())
                        .addOnClickListener(R.id.UI_ShoppingCartProductSelect)
                        .addOnClickListener(R.id.UI_ShoppingCartProductSubtract)
                        .addOnClickListener(R.id.UI_ShoppingCartProductAdd)
                        .addOnClickListener(R.id.UI_productParasesLayout)
                // The position is read from helper.adapterPosition when the text changes, not
                // captured at bind time, so the report follows the row after inserts or moves.
                val numberWatcher = object : TextWatcherDecorate() {
                    override fun afterTextChanged(editable: Editable) {
                        // With no callback set, typed quantity changes are not reported.
                        if (afterTextChangedCallback != null) {
                            afterTextChangedCallback!!.onAfterTextChanged(helper.adapterPosition, editable.toString(), helper.getView<EditText>(R.id.UI_ShoppingCartProductNumber))
                        }
                    }
                }
                numberEt.addTextChangedListener(numberWatcher)
                // The watcher is kept under the view's own id as a tag so the next bind of this
                // holder can find and remove it.
                numberEt.setTag(R.id.UI_ShoppingCartProductNumber, numberWatcher)
                val selectIv = helper.getView<ImageView>(R.id.UI_ShoppingCartProductSelect)
                selectIv.isSelected = item.isSelect

                // When the product has no parameters, the area is made invisible; it still takes
                // up layout space.
                if (item.productParases == null || item.productParases.size == 0) {
                    helper.setVisible(R.id.UI_productParasesLayout, false)
                } else {
                    // Parameter names are joined with a trailing space, so names "Red" and "L"
                    // give "Red L ".
                    var names = ""
                    for (para in item.productParases) {
                        names += para.name + " "
                    }
                    helper.setVisible(R.id.UI_productParasesLayout, true)
                        .setText(R.id.UI_ProductParases, names)
                }


                val img = helper.getView<ImageView>(R.id.UI_ShoppingCartProductImg)
                img.load(item.productImage)

                if (item.isActiveProduct) {
                    val tagsLayout = helper.getView<LinearLayout>(R.id.UI_ProductTagsLayout)
                    tagsLayout.visibility = View.VISIBLE
                    // Tags from an earlier bind of this recycled row are cleared before new ones
                    // are added.
                    tagsLayout.removeAllViews()
                    if (roductFullReductionList.size > 0) {
                        // only the first full-reduction entry is shown as a tag
                        roductFullReductionList.forEachIndexed { index, dataBean ->
                            if (index < 1) {
                                val textView = TextView(tagsLayout.context)
                                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                lp.setMargins(0, 0, dp2px(6, tagsLayout.context), 0)
                                textView.setTextColor(Color.parseColor("#F64646"))
                                textView.textSize = sp2px(3, tagsLayout.context).toFloat()
                                textView.background = tagsLayout.resources.getDrawable(R.drawable.shape_green_land_active_tag)
                                textView.setPadding(dp2px(6, tagsLayout.context), dp2px(2, tagsLayout.context), dp2px(6, tagsLayout.context), dp2px(2, tagsLayout.context))
                                textView.text = dataBean.remark
                                tagsLayout.addView(textView, lp)
                            }
                        }
                    }
                } else {
                    // Products that are not active hide the tag row completely, so a recycled view
                    // drops tags from an active product.
                    helper.getView<LinearLayout>(R.id.UI_ProductTagsLayout).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Set by the owner of the list; while it is null, typed quantity edits are dropped.
     */
    var afterTextChangedCallback: AfterTextChangedCallback? = null

    interface AfterTextChangedCallback {
        /**
         * index is the adapter position, which counts brand header rows, so it indexes dataList
         * rather than a product-only list, and it can be RecyclerView.NO_POSITION if the row is
         * detached.
         */
        fun onAfterTextChanged(index: Int, number: String, view: EditText)
    }
}
