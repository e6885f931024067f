/*
 * Shows a tag filter screen for inspiration content and sends the chosen tags back over RxBus. On
 * creation it builds the two grid adapters, then loads the space categories into a 4-column grid.
 * Picking a space requests that space's function and size tags. Function tags fill a second grid,
 * and size tags fill a FlowLayout that is rebuilt inside the size section on every response.
 * Selection lives in the isChecked flags of the beans in the three lists. Confirming gathers every
 * checked id into one event and closes the screen, while reset clears the sub-tags and unchecks
 * all spaces.
 */
package com.pelbenor.imapic.ui.inspiration

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationTagScreenFunctionAdapter
import com.pelbenor.imapic.adapter.InspirationTagScreenSpaceAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationSpaceBean
import com.pelbenor.imapic.bean.InspirationSpaceSubBean
import com.pelbenor.imapic.config.InspirationTagsEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.view.CommonItemDecoration
import com.pelbenor.imapic.view.FlowLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_inspiration_tag_screen.*

class InspirationTagScreenActivity : BaseActivity() {

    lateinit var inspirationTagScreenSpaceAdapter: InspirationTagScreenSpaceAdapter
    // The adapter holds this same list, so responses refill it in place with clear and addAll
    // instead of assigning a new list.
    var spaceList = ArrayList<InspirationSpaceBean.DataBean>()
    lateinit var inspirationTagScreenFunctionAdapter: InspirationTagScreenFunctionAdapter
    // Refilled on each space tag response and emptied by reset; the function grid adapter is bound
    // to this list.
    var functionList = ArrayList<InspirationSpaceSubBean.GNTagsBean>()
    // Refilled on each space tag response; the FlowLayout reads checked state from this list by
    // position.
    var sizeList = ArrayList<InspirationSpaceSubBean.CCTagsBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspiration_tag_screen)

        // initView assigns the lateinit adapters that the request callbacks notify, so it has to
        // run before any response can arrive.
        initView()

        getSpaceCategoryRequest()
    }


    private fun initView() {

        //返回键
        UI_Back.setOnClickListener {
            finish()
        }

        //重置
        UI_TagReset.setOnClickListener {

            // The size list is cleared but its FlowLayout stays in the view tree; hiding the size
            // section is what removes it from sight.
            functionList.clear()
            sizeList.clear()
            inspirationTagScreenFunctionAdapter.notifyDataSetChanged()

            UI_FunctionLayout.visibility = View.GONE
            UI_SizeLayout.visibility = View.GONE

            spaceList.forEach {
                it.isChecked = false
            }
            inspirationTagScreenSpaceAdapter.notifyDataSetChanged()

        }

        //确认
        UI_TagOk.setOnClickListener {

            // Ids are added in a fixed order: checked spaces, then function tagIds, then size
            // tagIds. For example, with space 3 and function tags 12 and 15 checked, the list is
            // [3, 12, 15]. If nothing is checked, an empty list is posted.
            val tags = ArrayList<Int>()

            spaceList.forEach {
                if (it.isChecked) {
                    tags.add(it.id)
                }
            }
            functionList.forEach {
                if (it.isChecked) {
                    tags.add(it.tagId)
                }
            }
            sizeList.forEach {
                if (it.isChecked) {
                    tags.add(it.tagId)
                }
            }

            RxBus.get().post(InspirationTagsEvent(tags))

            finish()

        }

        //Space
        inspirationTagScreenSpaceAdapter = InspirationTagScreenSpaceAdapter(this, spaceList)
        // Single selection: every other space is unchecked and the tapped one is toggled. With B
        // checked, tapping C leaves only C checked, and tapping C again leaves none. The tag
        // request still runs with the tapped id even when the tap unchecks it.
        inspirationTagScreenSpaceAdapter.setOnItemClickListener { adapter, view, position ->
            spaceList.forEachIndexed { index, dataBean ->
                dataBean.isChecked = if (index == position) !dataBean.isChecked else false
            }
            inspirationTagScreenSpaceAdapter.notifyDataSetChanged()

            getSpaceTagsRequest(spaceList[position].id)
        }
        // Four columns, with the same 10dp value passed for all six spacing arguments of the
        // decoration.
        UI_SpaceRecyclerView.run {
            adapter = inspirationTagScreenSpaceAdapter
            layoutManager = GridLayoutManager(this@InspirationTagScreenActivity, 4)
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity)
                )
            )
        }

        //function
        inspirationTagScreenFunctionAdapter = InspirationTagScreenFunctionAdapter(this, functionList)
        // Function tags allow multiple selection: only the tapped item flips, and
        // notifyItemChanged rebinds just that cell.
        inspirationTagScreenFunctionAdapter.setOnItemClickListener { adapter, view, position ->
            functionList[position].isChecked = !functionList[position].isChecked
            inspirationTagScreenFunctionAdapter.notifyItemChanged(position)
        }
        UI_FunctionRecyclerView.run {
            adapter = inspirationTagScreenFunctionAdapter
            layoutManager = GridLayoutManager(this@InspirationTagScreenActivity, 4)
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity),
                    dp2px(10, this@InspirationTagScreenActivity)
                )
            )
        }

    }

    private fun getSpaceCategoryRequest() {

        // The progress indicator is shown before subscribing and hidden in onCompleted.
        showProgress()

        RetrofitManager.getInstance()
            .apiService()
            .getSpaceCategory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationSpaceBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: InspirationSpaceBean) {
                    // Only success == 1 replaces the space list; otherwise the server Message is
                    // shown in a toast and the current list stays as it is.
                    if (model.success == 1) {
                        spaceList.clear()
                        spaceList.addAll(model.Data)
                        inspirationTagScreenSpaceAdapter.notifyDataSetChanged()

                    } else {
                        ToastUtils.showShort(model.Message)
                    }
                }
            })

    }

    // Fetches the function and size tags for one space id and rebuilds both sections from the
    // response.
    private fun getSpaceTagsRequest(space: Int) {

        showProgress()

        RetrofitManager.getInstance()
            .apiService()
            .getSpaceTags(space)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<InspirationSpaceSubBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: InspirationSpaceSubBean) {
                    if (model.success == 1) {
                        // Both lists are emptied before refilling, so tags and checked flags from
                        // the previously chosen space do not carry over. A null group is treated
                        // as empty.
                        functionList.clear()
                        sizeList.clear()

                        functionList.addAll(model.Data.GNTags ?: emptyList())
                        sizeList.addAll(model.Data.CCTags ?: emptyList())
                        // Only the function grid is notified here; size tags are drawn by the new
                        // FlowLayout built below.
                        inspirationTagScreenFunctionAdapter.notifyDataSetChanged()

                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.setMargins(
                            dp2px(10, this@InspirationTagScreenActivity),
                            dp2px(10, this@InspirationTagScreenActivity),
                            dp2px(10, this@InspirationTagScreenActivity),
                            dp2px(10, this@InspirationTagScreenActivity)
                        )

                        // Each response creates a new FlowLayout bound to sizeList, so its items
                        // always match the list just loaded.
                        val flowLayout = FlowLayout(this@InspirationTagScreenActivity).apply {
                            setAlignByCenter(1)
                            setAdapter(
                                sizeList,
                                R.layout.item_inspiration_tag_content,
                                object : FlowLayout.ItemView<InspirationSpaceSubBean.CCTagsBean>() {
                                    override fun getCover(
                                        item: InspirationSpaceSubBean.CCTagsBean?,
                                        holder: FlowLayout.ViewHolder?,
                                        inflate: View?,
                                        position: Int
                                    ) {
                                        // The label comes from the item, but the click handler
                                        // below reads and writes sizeList at the same position.
                                        holder!!.setText(R.id.UI_TagContent, item!!.tagname)

                                        holder.getView<CheckedTextView>(R.id.UI_TagContent)
                                            .setOnClickListener {
                                                // The model flag and the CheckedTextView are flipped
                                                // together, so the confirm button sees the same
                                                // state the user sees.
                                                if (sizeList[position].isChecked) {
                                                    (it as CheckedTextView).isChecked = false
                                                    sizeList[position].isChecked = false
                                                } else {
                                                    (it as CheckedTextView).isChecked = true
                                                    sizeList[position].isChecked = true
                                                }
                                            }
                                    }

                                })
                        }

                        // Removes the view at index 1 before appending the new FlowLayout, so a
                        // FlowLayout left by an earlier response in that slot is replaced rather
                        // than kept next to the new one.
                        if (UI_SizeLayout.childCount > 1) {
                            UI_SizeLayout.removeViewAt(1)
                        }
                        UI_SizeLayout.addView(flowLayout, layoutParams)

                        // Each section is shown only when its tag group is non-null and non-empty.
                        // For example, null GNTags with two CCTags hides the function section and
                        // shows the size section.
                        if (model.Data.GNTags != null && model.Data.GNTags.size > 0) {
                            UI_FunctionLayout.visibility = View.VISIBLE
                        } else {
                            UI_FunctionLayout.visibility = View.GONE
                        }

                        if (model.Data.CCTags != null && model.Data.CCTags.size > 0) {
                            UI_SizeLayout.visibility = View.VISIBLE
                        } else {
                            UI_SizeLayout.visibility = View.GONE
                        }

                    } else {
                        // On failure both lists have not been touched, so the sections keep the
                        // previous space's tags.
                        ToastUtils.showShort(model.Message)
                    }
                }
            })

    }
}
