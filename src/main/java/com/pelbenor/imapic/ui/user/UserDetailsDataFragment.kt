/*
 * Shows a user's profile fields and two horizontal avatar strips, one for the accounts the user
 * follows and one for the user's fans, for the user id passed in the fragment arguments.
 * onViewCreated reads the id, wires up views and adapters in initView, then starts one network
 * request whose result refreshUI writes into the views. Each adapter is built over a list field
 * that refreshUI refills in place, so fields and adapters stay paired for the fragment's lifetime.
 * The "all" links and avatar taps open UserFollowActivity or UserDetailsActivity.
 */
package com.pelbenor.imapic.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.UserAvatarHorizontalAdapter
import com.pelbenor.imapic.bean.UserDetailsDataBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserDetailsDataFragment : Fragment() {


    /**
     * Stays -1 when the fragment has no arguments; Bundle.getInt gives 0 when arguments exist but
     * lack the "userId" key.
     */
    private var userId = -1

    private lateinit var userAvatarFollowAdapter: UserAvatarHorizontalAdapter
    private lateinit var userAvatarFansAdapter: UserAvatarHorizontalAdapter

    /**
     * Each list is handed to its adapter once in initView and later only cleared and refilled,
     * never replaced, so the adapter shows the current contents after notifyDataSetChanged.
     */
    private val fansDataList = arrayListOf<UserDetailsDataBean.FansBean>()
    private val followDataList = arrayListOf<UserDetailsDataBean.FansBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_user_details_data, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            userId = it.getInt("userId")
        }
        // initView must run before refreshData, because refreshUI uses the lateinit adapters that
        // initView assigns.
        initView()
        refreshData()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.UI_UI_FollowAll).setOnClickListener {
            val intent = Intent().apply {
                setClass(requireContext(), UserFollowActivity::class.java)
                // Sent as a String because UserFollowActivity reads this extra with
                // getStringExtra; pageType 0 selects the followings list there.
                putExtra("userId", userId.toString())
                putExtra("pageType", 0)
            }
            ActivityUtils.startActivity(intent)
        }

        userAvatarFollowAdapter = UserAvatarHorizontalAdapter(followDataList).apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent().apply {
                    // position indexes followDataList, the same list the adapter draws from, so
                    // the tapped avatar and the opened user match.
                    putExtra("userId", followDataList[position].Id)
                    setClass(requireContext(), UserDetailsActivity::class.java)
                }
                ActivityUtils.startActivity(intent)

            }
        }

        view!!.findViewById<RecyclerView>(R.id.UI_FollowRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = userAvatarFollowAdapter
        }

        view!!.findViewById<TextView>(R.id.UI_FansAll).setOnClickListener {
            val intent = Intent().apply {
                setClass(requireContext(), UserFollowActivity::class.java)
                putExtra("userId", userId.toString())
                // pageType 1 makes UserFollowActivity load and title the fans list instead of the
                // followings.
                putExtra("pageType", 1)
            }
            ActivityUtils.startActivity(intent)
        }

        userAvatarFansAdapter = UserAvatarHorizontalAdapter(fansDataList).apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent().apply {
                    putExtra("userId", fansDataList[position].Id)
                    setClass(requireContext(), UserDetailsActivity::class.java)
                }
                ActivityUtils.startActivity(intent)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.UI_FansRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = userAvatarFansAdapter
        }
    }


    private fun refreshData() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views may be touched.
        RetrofitManager.getInstance().apiService().getMyShip(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserDetailsDataBean>() {
                    override fun onCompleted() {}

                    override fun onSuccess(model: UserDetailsDataBean) {
                        // The response can arrive after the fragment's view has been destroyed;
                        // skipping it then keeps the view!! calls in refreshUI from throwing.
                        if (view != null) refreshUI(model)
                    }
                })
    }

    private fun refreshUI(userDetailsDataBean: UserDetailsDataBean) {
        // With no usermodel, the profile text views keep whatever they showed before.
        userDetailsDataBean.usermodel?.let {
            view!!.findViewById<TextView>(R.id.UI_AffectiveStr).text = "情感状态: ${it.AffectiveStr}"
            view!!.findViewById<TextView>(R.id.UI_Constellation).text = "星座: ${it.Constellation}"
            view!!.findViewById<TextView>(R.id.UI_Occupation).text = "职业: ${it.Occupation}"
            view!!.findViewById<TextView>(R.id.UI_Hobby).text = "兴趣: ${it.Hobby}"
            view!!.findViewById<TextView>(R.id.UI_Description).text = "个人签名: ${it.Description}"

        }

        // A null or empty follow list hides the whole section; an empty list leaves followDataList
        // as it was, only hidden.
        userDetailsDataBean.follow?.let {
            if (!it.isEmpty()) {
                view!!.findViewById<LinearLayoutCompat>(R.id.UI_FollowLinearLayoutCompat).visibility = View.VISIBLE
                // Shows at most five avatars. For example, 12 followings give 5. This clears the
                // list first and then appends.
                followDataList.clear()
                followDataList.addAll(it.take(5))
                userAvatarFollowAdapter.notifyDataSetChanged()
            } else
                view!!.findViewById<LinearLayoutCompat>(R.id.UI_FollowLinearLayoutCompat).visibility = View.GONE
        } ?: run {
            view!!.findViewById<LinearLayoutCompat>(R.id.UI_FollowLinearLayoutCompat).visibility = View.GONE
        }

        // Same rule as the follow section: fans present gives VISIBLE with up to five avatars,
        // null or empty gives GONE.
        userDetailsDataBean.fans?.let {
            if (!it.isEmpty()) {
                view!!.findViewById<LinearLayoutCompat>(R.id.UI_FansLinearLayoutCompat).visibility = View.VISIBLE
                fansDataList.clear()
                fansDataList.addAll(it.take(5))
                userAvatarFansAdapter.notifyDataSetChanged()
            } else
                view!!.findViewById<LinearLayoutCompat>(R.id.UI_FansLinearLayoutCompat).visibility = View.GONE
        } ?: run {
            view!!.findViewById<LinearLayoutCompat>(R.id.UI_FansLinearLayoutCompat).visibility = View.GONE
        }


    }

}
