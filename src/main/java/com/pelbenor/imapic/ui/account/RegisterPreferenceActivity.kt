/*
 * Follows registration by signing the new user in with the username and password passed in the
 * intent. It then loads the list of subject categories into a three-column grid and lets the user
 * toggle any of them before submitting. Both requests start together from initData, and neither
 * waits for the other; each hides the progress indicator when it completes. Selection state lives
 * on the items of preferenceList itself, so submitting only has to scan that list for selected
 * entries. Leaving through submit closes every activity except MainActivity, whether or not any
 * category was picked.
 */
package com.pelbenor.imapic.ui.account

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.PreferenceAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.PreferenceBean
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.main.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register_preference.*

class RegisterPreferenceActivity : BaseActivity() {
    // Created in initView, which onCreate runs before initData, so it already exists when the
    // category list arrives.
    lateinit var preferenceAdapter: PreferenceAdapter
    // Handed to the adapter once and then refilled in place by initData rather than replaced. Its
    // items carry the isSelect flags that submit reads.
    val preferenceList = ArrayList<PreferenceBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_preference)
        initView()
        initData()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }

        UI_registerPreferenceSubmit.setOnClickListener {
            // Collects ids in list order. For example, items with ids 3, 7 and 9 where 3 and 9 are
            // selected give [3, 9].
            val ids = ArrayList<Int>()
            for (t in preferenceList) {
                if (t.isSelect) {
                    ids.add(t.id)
                }
            }

            // With nothing selected, no request is sent and the user goes straight on to
            // MainActivity.
            if (ids.size > 0) {
                showProgress()
                RetrofitManager.getInstance().apiService().addUserCategorys(ids)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: Any) {
                                // Reached only through onSuccess; if that is not called, the user
                                // stays on this screen and can submit again.
                                ActivityUtils.finishOtherActivities(MainActivity::class.java)
                            }
                        })
            } else {
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }
        }

        preferenceAdapter = PreferenceAdapter(this, preferenceList)
        preferenceAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Flips the flag on the item at the clicked position. Clicks on other child views
                // in the row are ignored.
                R.id.UI_PreferenceSelect -> preferenceList[position].isSelect = !preferenceList[position].isSelect
            }
        }
        UI_registerPreferenceRecyclerView.layoutManager = GridLayoutManager(this, 3)
        UI_registerPreferenceRecyclerView.adapter = preferenceAdapter
    }

    private fun initData() {
        showProgress()

        // Sign in with the credentials passed from the registration screen
        RetrofitManager.getInstance().apiService().login(intent.getStringExtra("password"), intent.getStringExtra("username"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: UserBean) {
                        // An empty or blank error_description is treated as a successful login.
                        if (StringUtils.isTrimEmpty(model.error_description)) {
                            // The id and token are stored before the client is rebuilt and the
                            // event is posted, so anything those steps read from SPUtils already
                            // finds the new values.
                            SPUtils.getInstance().put("userId", model.userId.toString())
                            SPUtils.getInstance().put("ACCESS_TOKEN", model.access_token)
                            RetrofitManager.getInstance().afreshBuilder()
                            RxBus.get().post(LoginSucceedEvent())
                        } else {
                            ToastUtils.showLong(model.error_description)
                            // A failed login closes this screen even if the category list is still
                            // loading.
                            finish()
                        }
                    }
                })

        RetrofitManager.getInstance().apiService().getSubjectCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<PreferenceBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: PreferenceBean) {
                        // When success is false, the grid keeps whatever it showed before, which
                        // is empty on the first load.
                        if (model.success) {
                            preferenceList.clear()
                            preferenceList.addAll(model.result)
                            preferenceAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }
}
