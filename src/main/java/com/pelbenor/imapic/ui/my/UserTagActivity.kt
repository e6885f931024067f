/*
 * Lets the user choose tags from grouped lists and saves the choice. initData appends the fetched
 * groups to tagList, which the outer adapter shows. When the user toggles a tag, the adapter calls
 * selectTag, which adds it to or removes it from the group whose TagType is "已选标签" and updates the
 * adapter's selectCount. Save joins that group's tag names with commas, uploads them, and closes
 * the screen on success. The activity and the adapter share tagList, so each change is followed by
 * notifyDataSetChanged.
 */
package com.pelbenor.imapic.ui.my

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserTagOuterAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.UserTagBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_user_tag.*
import okhttp3.ResponseBody

class UserTagActivity : BaseActivity() {
    private lateinit var userTagOuterAdapter: UserTagOuterAdapter
    val tagList = ArrayList<UserTagBean.DataBean.TagsBeanX>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_tag)
        initView()
        initData()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets tagList itself and passes each toggled tag to selectTag.
        userTagOuterAdapter = UserTagOuterAdapter(this, tagList) { selectTag(it) }
        UI_RecyclerView.adapter = userTagOuterAdapter
        UI_Save.setOnClickListener {
            // joins the names of the selected tags with commas
            var selectTages = ""
            // For selected tags A and B this builds "A,B,"; with no matching group the string
            // stays empty.
            tagList.firstOrNull { it.TagType == "已选标签" }?.let {
                for (tag in it.tags) {
                    selectTages += "${tag.TagName},"
                }
            }
            // Drops the trailing comma, so "A,B," becomes "A,B"; an empty string is left as is.
            if (selectTages.endsWith(",")) {
                selectTages = selectTages.removeRange(selectTages.length - 1, selectTages.length)
            }
            showProgress()
           RetrofitManager.instance.apiService().updateUserTages(selectTages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>(){
                    override fun onSuccess(model: ResponseBody) {
                     // The screen closes only on success; on failure it stays open with the
                     // choices kept.
                     finish()
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
        }
    }

    private fun selectTag(tag: UserTagBean.DataBean.TagsBeanX.TagsBean) {
        tagList.firstOrNull { it.TagType == "已选标签" }?.let {
            // IsSelect == 1 appends the tag; any other value removes the entry with the same
            // TagName.
            if (tag.IsSelect == 1) {
                it.tags.add(tag)
            } else {
                var temp: UserTagBean.DataBean.TagsBeanX.TagsBean
                // first() throws if no entry has this name, so a deselected tag must already be in
                // the group.
                temp = it.tags.first { it.TagName == tag.TagName }
                it.tags.remove(temp)
            }
            // The adapter's count is the group's size after this change.
            userTagOuterAdapter.selectCount = it.tags.size
        }
        // The refresh runs even when no selected-tags group exists.
        userTagOuterAdapter.notifyDataSetChanged()
    }

    private fun initData() {
        RetrofitManager.instance.apiService().getUserTages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<UserTagBean>() {
                override fun onSuccess(model: UserTagBean) {
                    // Groups are appended in server order, not replaced.
                    tagList.addAll(model.Data.tags)
                    userTagOuterAdapter.notifyDataSetChanged()
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

}
