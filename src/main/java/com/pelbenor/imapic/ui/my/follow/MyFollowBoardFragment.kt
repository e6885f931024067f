/*
 * Board list for MyFollowListFragment. isFollowing picks the following or follower endpoint, each
 * page is unwrapped to its result list, and the toggle sends add or cancel with the board id as a
 * string.
 */
package com.pelbenor.imapic.ui.my.follow

import com.pelbenor.imapic.adapter.MyFollowBoardAdapter
import com.pelbenor.imapic.bean.MyFollowBoardBean
import com.pelbenor.imapic.network.RetrofitManager

/** Boards: those the user follows, or (on the "followed" side) the user's boards that others follow. */
class MyFollowBoardFragment : MyFollowListFragment<MyFollowBoardBean.ResultBean>() {
    override fun createAdapter() = MyFollowBoardAdapter(isFollowing, arrayListOf())
    override fun fetch(pageIndex: Int) = (if (isFollowing) RetrofitManager.getInstance().apiService().getBoardsFollowingList(pageIndex)
        else RetrofitManager.getInstance().apiService().getBoardsFollowerList(pageIndex)).map { it.result }
    override fun toggle(item: MyFollowBoardBean.ResultBean, follow: Boolean) =
        if (follow) RetrofitManager.getInstance().apiService().addFollowBoard(item.id.toString()) else RetrofitManager.getInstance().apiService().cancelFollowBoard(item.id.toString())
    /**
     * Runs only after the toggle request succeeds, so the redrawn row shows the new state.
     */
    override fun flip(item: MyFollowBoardBean.ResultBean) { item.isFollowing = !item.isFollowing }
}
