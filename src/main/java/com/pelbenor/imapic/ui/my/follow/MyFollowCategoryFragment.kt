/*
 * Followed-theme list for MyFollowListFragment. One following endpoint is used whatever
 * isFollowing says, each page is unwrapped to its result, and follow or cancel goes by the theme
 * id.
 */
package com.pelbenor.imapic.ui.my.follow

import com.pelbenor.imapic.adapter.MyFollowCategoryAdapter
import com.pelbenor.imapic.bean.MyFollowCategoryBean
import com.pelbenor.imapic.network.RetrofitManager

/** The themes (board categories) the user follows; shown only on the "following" side of MyFollowActivity. */
class MyFollowCategoryFragment : MyFollowListFragment<MyFollowCategoryBean.ResultBean>() {
    override fun createAdapter() = MyFollowCategoryAdapter(arrayListOf())
    override fun fetch(pageIndex: Int) = RetrofitManager.getInstance().apiService().getCategoryFollowingList(pageIndex).map { it.result }
    override fun toggle(item: MyFollowCategoryBean.ResultBean, follow: Boolean) =
        if (follow) RetrofitManager.getInstance().apiService().addFollowCategory(item.id) else RetrofitManager.getInstance().apiService().cancelFollowCategory(item.id)
    /**
     * Runs after a successful toggle, and the base class then redraws the whole list.
     */
    override fun flip(item: MyFollowCategoryBean.ResultBean) { item.isFollow = !item.isFollow }
}
