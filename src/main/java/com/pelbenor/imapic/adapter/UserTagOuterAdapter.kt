/*
 * Binds each tag group row of a user-tag screen: a title plus an inner flexbox list of tags
 * rendered by UserTagFelxAdapter. The group titled 已选标签 holds tags already chosen. Those tags are
 * forced to selected, shown with a count and ignore taps, and the group's size becomes
 * selectCount, which caps new selections. The 自定义标签 group gets a trailing ID -1 entry that opens a
 * name dialog; a valid name is sent with addUserTages and, on success, inserted before that entry.
 * Taps on any other tag toggle IsSelect and pass the tag to selectTag.
 */
package com.pelbenor.imapic.adapter

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.UserTagBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * The outer list holds one row per tag group. selectTag receives each tapped tag after its
 * IsSelect has been flipped, so the caller can read the new state.
 */
class UserTagOuterAdapter(
    var context: Context,
    var dataList: ArrayList<UserTagBean.DataBean.TagsBeanX>,
    var selectTag: (UserTagBean.DataBean.TagsBeanX.TagsBean) -> Unit
) :
    BaseQuickAdapter<UserTagBean.DataBean.TagsBeanX, BaseViewHolder>(
        R.layout.item_user_tag_outer, dataList
    ) {
    /**
     * Size of the selected-tags group as of that row's last bind. It stays 0 until that row is
     * bound, and toggles here never change it, so the cap only follows what the caller puts back
     * into that group.
     */
    var selectCount = 0

    override fun convert(helper: BaseViewHolder, item: UserTagBean.DataBean.TagsBeanX) {
        // For the selected group the count is appended, so three tags give "已选标签 3"; other groups
        // show their type unchanged.
        helper.setText(R.id.UI_Title, (item.TagType).let {
            if (it == "已选标签") {
                "$it ${item.tags?.size}"
            } else {
                it
            }
        })


        val flexLayoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            // Tags wrap into rows, and each row is pushed toward the end edge.
            justifyContent = JustifyContent.FLEX_END

        }
        if (item.TagType == "已选标签") {
            selectCount = item.tags!!.size
            item.tags?.forEach {
                it.IsSelect = 1
            }

        }

        // A tag with ID -1 is the entry that opens the "add custom tag" dialog
        if (item.TagType == "自定义标签") {
            if (item.tags == null) item.tags = ArrayList()
            // The find check stops rebinding from adding a second -1 entry, because the same list
            // object is reused on each bind.
            if (item.tags!!.find { it.ID == -1 } == null)
                item.tags!!.add(UserTagBean.DataBean.TagsBeanX.TagsBean(-1))

        }


        helper.getView<RecyclerView>(R.id.UI_InnerRecyclerView).apply {
            this.layoutManager = flexLayoutManager

        }.let { recycler ->
            val list = item.tags ?: ArrayList()
            // A new inner adapter is built on every bind over the group's own list, so edits made
            // here to item.tags show up after notifyDataSetChanged.
            val adapter = UserTagFelxAdapter(list)
            adapter.setOnItemClickListener { adapter, _, position ->
                if (item.TagType == "已选标签") return@setOnItemClickListener
                when (item.tags!![position].ID) {
                    -1 -> {
                        val edit = EditText(recycler.context)

                        AlertDialog.Builder(recycler.context).setTitle("标签名称").setView(edit)
                            .setCancelable(true).setPositiveButton("确定")
                            { dialog, _ ->
                                when {
                                    // Blank names, and names longer than six characters, get a
                                    // toast and no request is sent.
                                    edit.text.isNullOrBlank() -> ToastUtils.showLong("标签名不能为空!")
                                    edit.text.length > 6 -> ToastUtils.showLong("标签名最长五个字符!")

                                    else -> {
                                        RetrofitManager.getInstance().apiService().addUserTages(edit.text.toString())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : HttpObserver<ResponseBody>() {
                                                override fun onCompleted() {

                                                }

                                                override fun onSuccess(model: ResponseBody) {
                                                    item.tags!!.apply {
                                                        // Inserting at size - 1 keeps the -1 entry last, so
                                                        // [A, B, add] becomes [A, B, new, add]. The new tag
                                                        // is built from the typed text, not from the
                                                        // response body.
                                                        add(size - 1, UserTagBean.DataBean.TagsBeanX.TagsBean(edit.text.toString()))
                                                    }
                                                    adapter.notifyDataSetChanged()
                                                }


                                            })
                                    }
                                }


                                // This runs after every press of the button, so the dialog closes
                                // even when the name was rejected.
                                dialog.cancel()
                            }.show()

                    }
                    else -> {
                        // Only new selections are blocked once eight or more are counted. With
                        // selectCount 8, tapping an unselected tag shows the toast, while selected
                        // tags can still be turned off.
                        if(selectCount>7&&item.tags!![position].IsSelect==0) {
                            ToastUtils.showLong("最多选择八个标签")
                          return@setOnItemClickListener
                        }
                        // Any nonzero IsSelect counts as selected and becomes 0, and 0 becomes 1.
                        item.tags!![position].IsSelect = (if (item.tags!![position].IsSelect != 0) 0 else 1)

                        selectTag.invoke(item.tags!![position])

                        adapter.notifyDataSetChanged()


                    }
                }

            }


            recycler.adapter = adapter
            recycler.adapter?.notifyDataSetChanged()
        }

    }
}
