/*
 * Shows a store on a map alongside an appointment form, which either books a new appointment or
 * shows an existing one read-only. The intent's "storeBean" extra supplies the store, and the
 * optional "appointmentBean" extra picks the mode. In new-booking mode, a date picker fills the
 * appointment time, and the submit button validates the form and posts it as JSON to
 * addAppointment. When the server answers with code 200, a GreenAppointmentSuccessEvent goes out
 * on RxBus and the screen closes. The embedded map view's lifecycle calls are forwarded from the
 * activity's own callbacks.
 */
package com.pelbenor.imapic.ui.greenland

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GreenChangeBean
import com.pelbenor.imapic.config.GreenAppointmentSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.PatternUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_green_experiment.*
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.text.SimpleDateFormat

class GreenExperimentActivity : BaseActivity() {

    /**
     * Set in initView from the "storeBean" extra and read by the map setup, the navigation button
     * and submitAppointment; if the extra is missing, the cast to a non-null type fails.
     */
    lateinit var storeBean: GreenChangeBean.StoreBean

    /**
     * An appointment passed in the intent means read-only mode; otherwise initView creates an
     * empty bean that collects the picked date and the typed name and phone.
     */
    var appointmentBean: GreenChangeBean.AppointmentBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_experiment)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The map view must receive resume, pause and destroy from the activity to manage its own
        // rendering.
        UI_AppointmentMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        UI_AppointmentMap.onPause()
    }

    override fun onDestroy() {
        // The map is destroyed before super.onDestroy so it is torn down while the activity is
        // still intact.
        UI_AppointmentMap.onDestroy()
        super.onDestroy()
    }

    private fun initView() {
        hideProgress()
        storeBean = intent.getSerializableExtra("storeBean") as GreenChangeBean.StoreBean
        appointmentBean =
            intent.getSerializableExtra("appointmentBean") as GreenChangeBean.AppointmentBean?
        UI_AppointmentShopName.text = storeBean.storeName
        UI_AppointmentShopLocation.text = storeBean.address
        // Only this branch attaches the date picker and the submit handler, so in read-only mode
        // tapping submit does nothing.
        if (appointmentBean == null) {
            appointmentBean = GreenChangeBean.AppointmentBean()
            UI_AppointmentTime.setOnClickListener {
                // The picker shows only year, month and day columns, so the hour, minute and
                // second labels and offsets have no visible effect; the chosen date is stored as a
                // four-digit year, two-digit month and two-digit day joined by hyphens.
                val timePickerView = TimePickerBuilder(this,
                    OnTimeSelectListener { date, v ->
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        appointmentBean?.appointmentTime = sdf.format(date)
                        UI_AppointmentTime.text = appointmentBean?.appointmentTime
                    })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.RED)
                    .setTextColorOut(Color.BLACK)
                    .setLineSpacingMultiplier(1.2f)
                    .setTextXOffset(-10, 0, 10, 0, 0, 0)
                    .setDecorView(null)
                    .build()
                timePickerView.show()
            }
            UI_SubmitAppointment.setOnClickListener {
                submitAppointment()
            }
        } else {
            // Read-only mode fills the fields from the existing appointment and disables them; the
            // parent layout is made focusable so focus can rest there instead of on the fields.
            UI_AppointmentTime.text = appointmentBean?.appointmentTime
            UI_AppointmentPhone.setText(appointmentBean?.tel)
            UI_AppointmentNick.setText(appointmentBean?.telName)
            UI_AppointmentTime.isEnabled = false
            UI_AppointmentNick.isEnabled = false
            UI_AppointmentPhone.isEnabled = false
            UI_ParentLayout.isFocusable = true
            UI_ParentLayout.isFocusableInTouchMode = true
            // The button is only recolored here; no click listener is attached in this mode.
            UI_SubmitAppointment.setBackgroundColor(resources.getColor(R.color.div_color))
        }

        // The map is centred on the store at zoom 18 with a marker there; LatLng takes latitude
        // first, then longitude.
        val point = LatLng(storeBean.latitude, storeBean.longitude)
        val status = MapStatus.Builder().target(point).zoom(18f).build()
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status)
        UI_AppointmentMap.map.setMapStatus(mapStatusUpdate)
        UI_AppointmentMap.map.setCompassEnable(true)
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_shop_logo)
        val markerOptions = MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true)
        UI_AppointmentMap.map.addOverlay(markerOptions)
        UI_AppointmentMap.showScaleControl(false)
        UI_AppointmentMap.showZoomControls(false)

        UI_ClosePop.setOnClickListener {
            finish()
        }

        UI_AppointmentShopMap.setOnClickListener {
            // Opens driving directions in the Baidu Map app when it is installed, otherwise in the
            // browser through the Baidu web direction page, from the last located position.
            val isInstallBaiDuMap = isAvilible(this, "com.baidu.BaiduMap")
            if (isInstallBaiDuMap) {
                val intent = Intent()
                intent.data =
                    Uri.parse("baidumap://map/direction?destination=${storeBean.latitude},${storeBean.longitude}&mode=driving")
                startActivity(intent)
            } else {
                var uri =
                    "http://api.map.baidu.com/direction?origin=latlng:${(application as ImapicApplication).latitude},${(application as ImapicApplication).longitude}|name:我的位置&destination=latlng:${storeBean.latitude},${storeBean.longitude}|name:目的地&mode=driving&region="
                uri += (application as ImapicApplication).locationCity
                uri += "&output=html&src=ExampleApp"
                val intent = Intent();
                intent.action = "android.intent.action.VIEW"
                val contentUrl = Uri.parse(uri)
                intent.data = contentUrl
                startActivity(intent)
            }
        }
    }

    /**
     * Builds a list of every installed package name and checks it for the given name; the flag 0
     * requests no extra package details.
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.getPackageManager()

        // 获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        val pName = ArrayList<String>()
        if (pinfo != null) {
            for (i in pinfo.indices) {
                pName.add(pinfo.get(i).packageName)
            }
        }
        return pName.contains(packageName)// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    private fun submitAppointment() {
        // The inputs are copied into the bean before validating, so the bean holds the current
        // text even when a check fails.
        appointmentBean?.tel = UI_AppointmentPhone.text.toString()
        appointmentBean?.telName = UI_AppointmentNick.text.toString()
        // Checks run in the order time, name, phone and phone format; the first failure shows a
        // toast and returns without sending anything, and the blank test also rejects
        // whitespace-only values.
        if (appointmentBean?.appointmentTime.isNullOrEmpty()
            || appointmentBean?.appointmentTime.isNullOrBlank()
        ) {
            ToastUtils.showShort("请选择时间")
            return
        }
        if (appointmentBean?.telName.isNullOrEmpty() || appointmentBean?.telName.isNullOrBlank()) {
            ToastUtils.showShort("请填称呼")
            return
        }
        if (appointmentBean?.tel.isNullOrEmpty() || appointmentBean?.tel.isNullOrBlank()) {
            ToastUtils.showShort("请填写手机号码")
            return
        }
        if (!PatternUtils.isChinaPhoneLegal(appointmentBean?.tel)) {
            ToastUtils.showShort("手机号码格式不正确")
            return
        }
        // The progress indicator appears only after validation passes and is hidden again in
        // onCompleted.
        showProgress()
        // The body combines the store id and case id from storeBean with the three appointment
        // fields.
        val jsonBody = JSONObject()
        jsonBody.put("storeId", storeBean.id)
        jsonBody.put("caseId", storeBean.caseId)
        jsonBody.put("tel", appointmentBean?.tel)
        jsonBody.put("telName", appointmentBean?.telName)
        jsonBody.put("appointmentTime", appointmentBean?.appointmentTime)
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            jsonBody.toString()
        )
        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // may update views and show toasts.
        RetrofitManager.getInstance().apiService().addAppointment(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    // The response body is read as a string and parsed; optInt returns 0 for a
                    // missing "code", which sends it to the else branch.
                    val jsonBean = JSONObject(model.string())
                    if (jsonBean.optInt("code") == 200) {
                        // Subscribers elsewhere learn of the new appointment through this event
                        // before the screen closes.
                        RxBus.get().post(GreenAppointmentSuccessEvent())
                        ToastUtils.showShort("预约成功")
                        finish()
                    } else {
                        ToastUtils.showShort(jsonBean.optString("message"))
                    }
                }
            })
    }
}
