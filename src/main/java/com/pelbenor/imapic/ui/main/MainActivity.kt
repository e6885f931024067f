/*
 * Hosts the app's five bottom-tab pages as fragments stacked in one container and switches between
 * them by showing one and hiding the rest. On creation it first checks for storage and location
 * permissions through the generated dispatcher extensions. It then builds and adds all fragments,
 * and only after that subscribes to the login and logout bus events. Tab taps and those events all
 * go through setPageIcon, which keeps pages 1 to 4 behind login and posts a
 * MainFragmentSwitchEvent. A one-shot location fix stores the city and coordinates on the
 * application and broadcasts LocationSucceedEvent, and two back presses within two seconds close
 * the activity.
 */
package com.pelbenor.imapic.ui.main

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.KeyEvent

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.LocationSucceedEvent
import com.pelbenor.imapic.config.LoginSucceedEvent
import com.pelbenor.imapic.config.LogoutSucceedEvent
import com.pelbenor.imapic.config.MainFragmentSwitchEvent
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.utils.saveBitmap

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MainActivity : BaseActivity() {
    /**
     * Order matters here: each fragment's index in this list is the pageId that setPageIcon passes
     * to FragmentUtils.showHide, so 0 is the inspiration page and 4 is the my page.
     */
    private val fragmentList = ArrayList<Fragment>()
    private lateinit var inspirationFragment: InspirationFragment
    private lateinit var pickingFragment: PickingFragment
    private lateinit var shopFragment: ShopFragment
    private lateinit var myWorkFragment: MyWorkFragment
    private lateinit var myFragment: MyFragment
    var exitTime: Long = 0 //退出程序计时

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initApp runs before initView, so the permission requests start before any fragment
        // exists; when the permissions are already held, createDir and initLocation run at this
        // point too.
        initApp()
        initView()
        // initEvent must follow initView, because the login handler calls setPageIcon and
        // myFragment.refreshData, and myFragment is a lateinit assigned only in initView.
        initEvent()
    }

    private fun initEvent() {
        // On login, return to the first tab and reload the my page's data; each subscription is
        // added to compositeDisposable.
        compositeDisposable.add(RxBus.get().register(LoginSucceedEvent::class.java, Consumer {
            setPageIcon(0)
            myFragment.refreshData()
        }))
        //监听登出成功的事件
        compositeDisposable.add(RxBus.get().register(LogoutSucceedEvent::class.java, Consumer {
            // After logout only the tab is reset, to page 0, the one page that needs no login.
            setPageIcon(0)
        }))
    }

    private fun initApp() {
        initPermission()
    }

    private fun initPermission() {
        // The two checks run one after the other; each one either runs its method at once or
        // requests the permissions and waits for the result callback.
        createDirWithPermissionCheck()
        initLocationWithPermissionCheck()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun createDir() {
        if (FileUtils.createOrExistsDir(Environment.getExternalStorageDirectory().absolutePath + "/imapic/CustomPath")) {
            LogUtils.i("创建成功")
        } else {
            LogUtils.i("创建失败")
        }
        // The icon is saved only when the file is missing, so later launches skip the decode.
        val iconPath = "/sdcard/ic_launcher/ic_launcher.png"
        if (!FileUtils.isFileExists(iconPath)) {
            val bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.ic_launcher)
            saveBitmap(this, bitmap)
        }
    }

    @NeedsPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun initLocation() {
        // The client is a local value held only by the listener, which uses it to stop itself.
        val mLocationClient = LocationClient(this.application)
        mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                bdLocation.city
                // The application's city and coordinates change only when the city name contains
                // one of the two listed names; a null city fails both tests and leaves them
                // unchanged.
                if (bdLocation.city?.contains("上海") == true || bdLocation.city?.contains("武汉") == true) {
                    (application as ImapicApplication).locationCity = bdLocation.city
                    (application as ImapicApplication).latitude = bdLocation.latitude
                    (application as ImapicApplication).longitude = bdLocation.longitude
                }
                // The event is posted whatever the city. Stopping the client right after this
                // makes the first delivered fix the only one, despite the 1000 ms scan span.
                RxBus.get().post(LocationSucceedEvent())
                mLocationClient.stop()
            }
        })
        val option = LocationClientOption()
        with(option) {
            setIsNeedAddress(true)
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            setCoorType("bd09ll")
            setScanSpan(1000)
            setOpenGps(true)
            setLocationNotify(true)
            setIgnoreKillProcess(false)
            SetIgnoreCacheException(false)
            // 5 * 60 * 1000 = 300000 ms, which is five minutes.
            setWifiCacheTimeOut(5 * 60 * 1000)
            setEnableSimulateGps(false)
        }
        mLocationClient.setLocOption(option)
        mLocationClient.start()
    }

    private fun initView() {
        //隐藏进度条
        hideProgress()
        inspirationFragment = InspirationFragment()
        pickingFragment = PickingFragment()
        shopFragment = ShopFragment()
        myWorkFragment = MyWorkFragment()
        myFragment = MyFragment()
        fragmentList.add(inspirationFragment)
        fragmentList.add(pickingFragment)
        fragmentList.add(shopFragment)
        fragmentList.add(myWorkFragment)
        fragmentList.add(myFragment)
        // All five fragments go into the same container R.id.UI_fragment, so visibility, not
        // replacement, decides which one the user sees.
        FragmentUtils.add(
                supportFragmentManager, fragmentList.elementAt(0), R.id.UI_fragment
        )
        FragmentUtils.add(
                supportFragmentManager, fragmentList.elementAt(1), R.id.UI_fragment
        )
        FragmentUtils.add(
                supportFragmentManager, fragmentList.elementAt(2), R.id.UI_fragment
        )
        FragmentUtils.add(
                supportFragmentManager, fragmentList.elementAt(3), R.id.UI_fragment
        )
        FragmentUtils.add(
                supportFragmentManager, fragmentList.elementAt(4), R.id.UI_fragment
        )
        // Page 0 is selected first because it never asks for login.
        setPageIcon(0)
        UI_a.setOnClickListener { setPageIcon(0) }
        UI_b.setOnClickListener { setPageIcon(1) }
        UI_c.setOnClickListener { setPageIcon(2) }
        UI_d.setOnClickListener { setPageIcon(3) }
        UI_myPage.setOnClickListener { setPageIcon(4) }
    }

    override fun onPause() {
        super.onPause()
        hideProgress()
    }

    private fun setPageIcon(pageId: Int) {
        // Pages 1 to 4 need login; with no login, the login screen opens and the current tab
        // selection and visible fragment stay as they were. Page 0, or any page once logged in,
        // takes the else branch. An id outside 0 to 4 clears every tab's selection and shows
        // nothing new.
        if (((pageId == 4) || (pageId == 1) || (pageId == 2) || (pageId == 3)) && (!checkLogin())) run {
            ActivityUtils.startActivity(LoginRegisterActivity::class.java)
        } else {
            // All five tabs are deselected first, so exactly one ends up selected in the when
            // below.
            UI_a.isSelected = false
            UI_b.isSelected = false
            UI_c.isSelected = false
            UI_d.isSelected = false
            UI_myPage.isSelected = false
            when (pageId) {
                0 -> {
                    UI_a.isSelected = true
                    // showHide shows the fragment at this index of fragmentList and hides the
                    // others; the switch event then tells listeners which page is now visible.
                    FragmentUtils.showHide(pageId, fragmentList)
                    RxBus.get().post(MainFragmentSwitchEvent(0))
                }
                1 -> {
                    UI_b.isSelected = true
                    FragmentUtils.showHide(pageId, fragmentList)
                    RxBus.get().post(MainFragmentSwitchEvent(1))
                }
                2 -> {
                    UI_c.isSelected = true
                    FragmentUtils.showHide(pageId, fragmentList)
                    RxBus.get().post(MainFragmentSwitchEvent(2))
                }
                3 -> {
                    UI_d.isSelected = true
                    FragmentUtils.showHide(pageId, fragmentList)
                    RxBus.get().post(MainFragmentSwitchEvent(3))
                }
                4 -> {
                    UI_myPage.isSelected = true
                    FragmentUtils.showHide(pageId, fragmentList)
                    RxBus.get().post(MainFragmentSwitchEvent(4))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // The two-argument call resolves to the dispatcher's extension, which routes the result by
        // request code to createDir or initLocation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only a back key-down is consumed here; other keys and actions go to the default
        // handling.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // For example, a press at time t sets exitTime to t and shows the toast. A second
            // press at t + 1500 ms gives 1500, which is not over 2000, so the activity finishes. A
            // second press at t + 2500 ms shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {//System.currentTimeMillis()无论何时调用，肯定大于2000
                ToastUtils.showShort("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
