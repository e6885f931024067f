/*
 * Shows a house type's detail screen: a header photo or video, a banner of layout photos, and a
 * pager of design cases for the layout currently shown. initView reads the ids and labels from the
 * launching intent, then initData loads the house type detail, and setUI fills the banner from it.
 * Each banner page change reloads the case list for that page's layout through getPlanData. Both
 * requests write into houseTypeDetailBean, and refreshPlan redraws the case pager from its
 * caseListInfos.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import cn.jzvd.JZVideoPlayer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CasePagerAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.LayoutPlanBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.utils.GlideImageLoader
import com.youth.banner.BannerConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_house_layout_detail.*

class HouseLayoutDetailActivity : BaseActivity() {

    // These ids stay at -1 when the intent has no matching extra, and that -1 is sent to the API
    // as is.
    private var houseTypeId = -1
    private var communityId = -1
    private var layoutId = -1
    // Kept so they can be forwarded to HouseProjectListActivity when the all-cases button is
    // tapped.
    var typeName: String = ""
    var size: String = ""
    var title: String = ""

    // Set only by a successful detail response; setUI, getPlanData and refreshPlan all read it, so
    // none of them may run before that first response arrives.
    lateinit var houseTypeDetailBean: HouseTypeDetailBean.ResultBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_layout_detail)

        // initView must come first because initData sends the houseTypeId that initView reads from
        // the intent.
        initView()
        initData()
    }

    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)

        UI_SwipeRefresh.isRefreshing = false

        // A pull-to-refresh reloads the whole detail, which rebuilds the banner and resets the
        // case list.
        UI_SwipeRefresh.setOnRefreshListener {
            initData()
        }

        houseTypeId = intent.getIntExtra("houseTypeId", houseTypeId)
        communityId = intent.getIntExtra("communityId", communityId)
        val photoUrl = intent.getStringExtra("photoUrl")
        val videoUrl = intent.getStringExtra("videoUrl")

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_Title.text = intent.getStringExtra("title")
        title = intent.getStringExtra("title")

        // isTrimEmpty treats a null or whitespace-only URL as empty, so only a real video URL
        // switches to the video layout.
        if (StringUtils.isTrimEmpty(videoUrl)) {
            UI_NormalLayout.visibility = View.VISIBLE
            UI_VideoLayout.visibility = View.GONE

            UI_HouseLayoutImage.load(photoUrl)

        } else {
            UI_NormalLayout.visibility = View.GONE
            UI_VideoLayout.visibility = View.VISIBLE
            UI_VideoView.setUp(videoUrl, 0, title)

            // Grab the first video frame as thumbnail, falling back to the photo
            object : Thread() {
                // Frame extraction runs off the main thread because setDataSource on a remote URL
                // does network reads.
                override fun run() {
                    val mmr = MediaMetadataRetriever()
                    try {
                        // The empty header map is passed because this setDataSource overload is
                        // the one that accepts a network URL.
                        mmr.setDataSource(videoUrl, HashMap<String, String>())
                        val bitmap = mmr.frameAtTime
                        runOnUiThread {
                            Glide.with(ImapicApplication.application!!)
                                .load(bitmap)
                                .into(UI_VideoView.thumbImageView)
                        }
                    } catch (e: Exception) {
                        // Any failure in reading the video falls back to the still photo as the
                        // thumbnail.
                        runOnUiThread {
                            UI_VideoView.thumbImageView.load(photoUrl)
                        }
                    } finally {
                        // The retriever is released on both the success and the failure paths.
                        mmr.release()
                    }
                }
            }.start()
        }

        UI_HouseLayoutName.text = intent.getStringExtra("typeName")
        typeName = intent.getStringExtra("typeName")

        UI_HouseLayoutSize.text = "建筑面积" + intent.getStringExtra("size")
        size = intent.getStringExtra("size")
    }

    // When the video player handles the back press itself, the activity is not finished.
    override fun onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Playback is stopped whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos()
    }

    // Loads the house type detail on the io scheduler and delivers it on the main thread. An
    // unsuccessful response skips setUI but still clears the spinners in onComplete.
    private fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getHouseDetail3D(houseTypeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<HouseTypeDetailBean>() {
                override fun onComplete() {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }

                override fun onNext(t: HouseTypeDetailBean) {
                    if (t.success) {
                        houseTypeDetailBean = t.result

                        setUI()
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }

    // Builds the banner from each layout's photo URL, in list order, and starts the selected
    // layout at the first entry.
    private fun setUI() {
        val images = ArrayList<String>()
        for (i in houseTypeDetailBean.houseLayouts.indices) {
            images.add(houseTypeDetailBean.houseLayouts[i].photoUrl)
        }

        layoutId = houseTypeDetailBean.houseLayouts[0].id

        UI_HouseLayoutBanner.setImageLoader(GlideImageLoader())
        UI_HouseLayoutBanner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        UI_HouseLayoutBanner.setImages(images)
        UI_HouseLayoutBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // A page change updates the counter and reloads cases for that layout. For example,
            // position 2 shows "3", and the cases are fetched for houseLayouts[2].id.
            override fun onPageSelected(position: Int) {
                //更新显示图片数量
                UI_PageIndex.text = (position + 1).toString() + ""

                layoutId = houseTypeDetailBean.houseLayouts[position].id

                getPlanData()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
        UI_HouseLayoutBanner.start()

        //更新显示图片数量
        UI_PageIndex.text = "1"
        // With 4 layout photos the counter starts out reading "1/4".
        UI_PageSize.text = "/" + images.size

        UI_AllCase.setOnClickListener {
            val intent = Intent()
            intent.putExtra("houseTypeId", houseTypeId)
            intent.putExtra("communityId", communityId)
            // layoutId is read when the button is tapped, so the layout currently on screen is
            // passed on.
            intent.putExtra("layoutId", layoutId)
            intent.putExtra("typeName", typeName)
            intent.putExtra("size", size)
            intent.putExtra("title", title)
            intent.setClass(this@HouseLayoutDetailActivity, HouseProjectListActivity::class.java)
            ActivityUtils.startActivity(intent)
        }

        // This first draw uses the case list that came inside the detail response, before any page
        // change has fetched a new one.
        refreshPlan()
    }

    /**
     * 获取装修方案
     */
    private fun getPlanData() {
        showProgress()
        // Requests the cases for the community, house type and currently selected layout.
        RetrofitManager.getInstance().apiService().getCaseList(communityId, houseTypeId, layoutId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<LayoutPlanBean>() {
                override fun onComplete() {
                    hideProgress()
                }

                override fun onNext(t: LayoutPlanBean) {
                    if (t.success) {
                        // The list is replaced in place so that refreshPlan rebuilds the pager
                        // from the new contents.
                        houseTypeDetailBean.caseListInfos.clear()

                        houseTypeDetailBean.caseListInfos.addAll(t.result)

                        refreshPlan()
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgress()
                    // On failure the case list is emptied, so the pager hides instead of showing
                    // cases from the previous layout.
                    houseTypeDetailBean.caseListInfos.clear()
                    refreshPlan()
                }
            })
    }

    private fun refreshPlan() {
        if (houseTypeDetailBean.caseListInfos.size > 0) {
            UI_CaseLayout.visibility = View.VISIBLE

            // A new adapter is created on each refresh. The list is cast to ArrayList because the
            // adapter's constructor takes that type.
            val adapter: CasePagerAdapter = CasePagerAdapter(houseTypeDetailBean.caseListInfos as ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>, this)
            UI_CaseLayout.adapter = adapter

        } else {
            UI_CaseLayout.visibility = View.GONE
        }
    }
}
