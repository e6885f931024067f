/*
 * Binds one row per ordered product with its name, image and a text field. Edits to the field are
 * written straight back into that item's comment, so the list itself holds the typed comments to
 * be read once editing is done.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.tools.load

class MultiProductCommentAdapter(var context: Context, dataList: ArrayList<OrderListBean.ResultBean.OrderDetialsBean>) :
        BaseQuickAdapter<OrderListBean.ResultBean.OrderDetialsBean, BaseViewHolder>
        (R.layout.item_multi_product_comment, dataList) {
    override fun convert(helper: BaseViewHolder, item: OrderListBean.ResultBean.OrderDetialsBean) {
        helper.setText(R.id.UI_ProductName, item.productName)
                .load(R.id.UI_ProductImage, item.productImg)

        val view = helper.getView<EditText>(R.id.UI_ProductEdit)
        // Recycled rows keep their EditText, so the watcher from the previous binding is stored in
        // a tag keyed by the field's id and removed here. Without this, typing would also write
        // into the earlier item.
        val oldWatcher = view.getTag(R.id.UI_ProductEdit) as? TextWatcher
        if (oldWatcher != null) view.removeTextChangedListener(oldWatcher)
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank or whitespace-only input is skipped, so clearing the field keeps the last
                // non-blank comment on the item.
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    item.comment = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        view.addTextChangedListener(watcher)
        view.setTag(R.id.UI_ProductEdit, watcher)
    }

}
