/*
 * Lets the user create or edit a shipping address. initView reads the mode from the intent and
 * wires every control; initData then prefills the fields in mode 3 and starts the tag-list and
 * region requests. Tags live in addressTagList, which the adapter shares, and the tapped or first
 * tag sets TagId. The region picker is filled from a local JSON file on a worker thread, and each
 * pick is mapped to a server district id through provinceBean, which the getProvince request
 * fills. Submit checks the fields in order, then calls updateAddress in mode 3 or addAddress
 * otherwise, and closes the screen on success.
 */
package com.pelbenor.imapic.ui.my

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AddressTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.AddressJsonBean
import com.pelbenor.imapic.bean.AddressTagBean
import com.pelbenor.imapic.bean.AddressTagIdBean
import com.pelbenor.imapic.bean.ProvinceBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.utils.GetJsonDataUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 * 我的->编辑地址页
 */
class AddressEditActivity : BaseActivity() {

    /**
     * Read from the "AddressEditType" extra in initView. A missing extra gives 0, which matches no
     * branch, so the title is left as the layout sets it.
     */
    var type = 0 //1 新增 2 编辑 3 编辑(带地址数据)
    /**
     * Assigned only in mode 3, and read only on mode 3 paths, so other modes never touch it.
     */
    lateinit var addressBean: AddressDefaultBean.ResultBean

    /**
     * -1 means no region is chosen, and submit refuses to send while it holds -1. It is set by the
     * mode 3 prefill or by the picker's district lookup.
     */
    private var districtId = -1
    /**
     * Overwritten by the first tag once the tag list loads, except for type 3, where it keeps
     * addressBean.tagId.
     */
    private var TagId = 1

    /**
     * Built in initView before the JSON worker thread starts, because initJsonData calls setPicker
     * on it when it finishes.
     */
    lateinit var optionsPickerView: OptionsPickerView<Any>

    /**
     * The three lists are indexed in parallel. options2Items[i] holds the city names of province
     * i, and options3Items[i][c] holds the areas of city c in that province. This one is a var
     * because initJsonData replaces it with the parsed list.
     */
    private var options1Items   =  ArrayList<AddressJsonBean>()
    private val options2Items =  ArrayList<ArrayList<String>>()
    private val options3Items =  ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * The adapter is handed this same list object, so the code changes it in place and then calls
     * notifyDataSetChanged instead of passing a new list.
     */
    var addressTagList : ArrayList<AddressTagBean.ResultBean> = ArrayList()

    lateinit var addressTagAdapter : AddressTagAdapter

    /**
     * The server's region data, used only to turn a picked area name into a district id.
     */
    lateinit var provinceBean : ProvinceBean
    /**
     * initView must run before initData, since initData reads addressBean (assigned in initView
     * for mode 3) and addressTagAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit)

        initView()

        initData()
    }

    private fun initView() {

        type = intent.getIntExtra("AddressEditType",0)

        when(type){
            1 -> {
                findViewById<TextView>(R.id.UI_AddressEditTitle).text = "新增收货地址"

                //默认打开
                findViewById<Switch>(R.id.UI_IsDefaultAddress).isChecked = true

            }

            2 ->{
                findViewById<TextView>(R.id.UI_AddressEditTitle).text = "编辑收货地址"
            }

            3 ->{
                findViewById<TextView>(R.id.UI_AddressEditTitle).text = "编辑收货地址"

                // The cast throws if mode 3 is started without an "addressBean" extra of this
                // type.
                addressBean = intent.getSerializableExtra("addressBean") as AddressDefaultBean.ResultBean
            }

        }

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

//      标签列表
        findViewById<RecyclerView>(R.id.UI_addressTagRecyclerView).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        addressTagAdapter = AddressTagAdapter(this, addressTagList)
        // Keeps exactly one tag selected: every flag is cleared, then the tapped one is set, and
        // TagId follows it.
        addressTagAdapter.setOnItemClickListener { adapter, view, position ->
            for (tag in addressTagList){
                tag.isSelect = false
            }
            addressTagList[position].isSelect = true
            TagId = addressTagList[position].id
            addressTagAdapter.notifyDataSetChanged()

        }
        findViewById<RecyclerView>(R.id.UI_addressTagRecyclerView).adapter = addressTagAdapter

//      添加标签布局
        findViewById<TextView>(R.id.UI_AddressTagAddLayout).visibility = View.VISIBLE
        // The tag editor starts collapsed, with only the add button showing.
        findViewById<LinearLayout>(R.id.UI_AddressTagAddEditLayout).visibility = View.GONE

        findViewById<TextView>(R.id.UI_AddressTagAddLayout).setOnClickListener {
            findViewById<TextView>(R.id.UI_AddressTagAddLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.UI_AddressTagAddEditLayout).visibility = View.VISIBLE

        }

        // Blank or whitespace-only input simply collapses the editor again and sends no request.
        findViewById<TextView>(R.id.UI_AddressTagAddBtn).setOnClickListener {
            val addressTagMsg = findViewById<EditText>(R.id.UI_AddressTagAddEdit).text.toString()
            if (StringUtils.isTrimEmpty(addressTagMsg)){
                findViewById<TextView>(R.id.UI_AddressTagAddLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.UI_AddressTagAddEditLayout).visibility = View.GONE
            }else{
                showProgress()
                RetrofitManager.getInstance()
                    .apiService()
                    .addtagAddress(addressTagMsg)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<AddressTagIdBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        // On success the new tag is appended with the id the server returned, but
                        // it is not selected, so TagId is unchanged until the user taps it. A
                        // failed response keeps the editor open.
                        override fun onSuccess(model: AddressTagIdBean) {
                            if (model.success){
                                val tag = AddressTagBean.ResultBean()
                                tag.id = model.result
                                tag.tagName = addressTagMsg

                                addressTagList.add(tag)

                                addressTagAdapter.notifyDataSetChanged()
                                findViewById<TextView>(R.id.UI_AddressTagAddLayout).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.UI_AddressTagAddEditLayout).visibility = View.GONE
                            }else{
                                ToastUtils.showShort("网络异常")
                            }
                        }
                    })

            }
        }
        //        地点选择器

        optionsPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            findViewById<TextView>(R.id.UI_ProvincesText).text = options1Items[options1].getPickerViewText() + " " + options2Items[options1][options2] + " " + options3Items[options1][options2][options3]
            // The picker text is set at once, and the district id lookup then runs on this
            // thread. Every district whose name contains the picked area string overwrites
            // districtId, so the last match in the list wins. If nothing matches, districtId keeps
            // its previous value.
            object : Thread() {
                /**
                 * Example: picking options1=0, options2=1, options3=2 sets the text to the
                 * province name, options2Items[0][1] and options3Items[0][1][2], separated by
                 * spaces, and then searches for options3Items[0][1][2].
                 */
                override fun run() {
                    LogUtils.i("循环开始  id:$districtId")
                    // Until getProvince has delivered, a pick updates only the text and leaves
                    // districtId unchanged.
                    if (!::provinceBean.isInitialized) return
                    for (district in provinceBean.result.districts){
                        val districtName = district.districtName
                        if (districtName.contains(options3Items[options1][options2][options3])){
                            districtId = district.id
                        }
                    }
                    LogUtils.i("循环结束  id:$districtId")

                }
            }.run()

        })
            .setSubmitText("完成")     //提交文字
            .setCancelText(" ")       //取消文字
            .setSubmitColor(Color.BLACK)        //确定按钮文字颜色
            .setDividerColor(Color.parseColor("#ba9d76"))
            .setTextColorCenter(Color.parseColor("#ba9d76"))//设置选中项文字颜色
            .setContentTextSize(18)
            .build()

        // Building the picker lists runs off the main thread; initJsonData posts the final
        // setPicker back to the UI thread.
        object : Thread() {
            override fun run() {
                initJsonData()
            }
        }.start()

        // Hides the soft keyboard first so it does not cover the picker.
        findViewById<RelativeLayout>(R.id.UI_ProvincesLayout).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            optionsPickerView.show()
        }

//        提交
        findViewById<TextView>(R.id.UI_SubmitAddAddress).setOnClickListener {
            // The checks stop at the first failure, each showing its own toast: consignee, then
            // phone present, then phone matching RegexUtils.isMobileExact, then region chosen,
            // then detail address.
            if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.UI_ConsigneeAddress).text.toString())){
                ToastUtils.showShort("请输入收货人")
            }else if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.UI_MobilePhone).text.toString())){
                ToastUtils.showShort("请输入联系电话")
            }else if (!RegexUtils.isMobileExact(findViewById<EditText>(R.id.UI_MobilePhone).text.toString())){
                ToastUtils.showShort("请输入正确的手机号码")
            }else if (districtId == -1){
                ToastUtils.showShort("请选择所在地区")
            }else if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.UI_AddressDetail).text.toString())){
                ToastUtils.showShort("请输入详细地址")
            }else{
                // Mode 3 updates the existing record by addressBean.id. Every other mode creates a
                // new one. Both send the default switch as 1 or 0.
                showProgress()
                if (type == 3){
                    RetrofitManager.getInstance()
                        .apiService()
                        .updateAddress(addressBean.id,findViewById<EditText>(R.id.UI_ConsigneeAddress).text.toString(),findViewById<EditText>(R.id.UI_MobilePhone).text.toString(),districtId,findViewById<EditText>(R.id.UI_AddressDetail).text.toString(),TagId,if(findViewById<Switch>(R.id.UI_IsDefaultAddress).isChecked){1}else{0})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<SimplyBean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: SimplyBean) {
                                if (model.success){
                                    finish()
                                }else{
                                    ToastUtils.showShort("提交失败")
                                }
                            }
                        })
                }else{
                    RetrofitManager.getInstance()
                        .apiService()
                        .addAddress(findViewById<EditText>(R.id.UI_ConsigneeAddress).text.toString(),findViewById<EditText>(R.id.UI_MobilePhone).text.toString(),districtId,findViewById<EditText>(R.id.UI_AddressDetail).text.toString(),TagId,if(findViewById<Switch>(R.id.UI_IsDefaultAddress).isChecked){1}else{0})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<SimplyBean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: SimplyBean) {
                                if (model.success){
                                    finish()
                                }else{
                                    ToastUtils.showShort("提交失败")
                                }
                            }
                        })

                }
            }
        }

    }

    /**
     * The loading indicator is shown once here, while both requests below hide it from their own
     * onCompleted.
     */
    private fun initData() {

        showProgress()

        if (type == 3){
            findViewById<EditText>(R.id.UI_ConsigneeAddress).setText(addressBean.consignee)
            findViewById<EditText>(R.id.UI_MobilePhone).setText(addressBean.mobile)
            // Taking the stored districtId lets an unchanged mode 3 address pass the region check
            // without opening the picker.
            districtId = addressBean.districtId
            findViewById<TextView>(R.id.UI_ProvincesText).text = "${addressBean.provinceName} ${addressBean.cityName} ${addressBean.districtName}"
            // Set before the tag list arrives; the tag response then leaves TagId alone for mode
            // 3.
            TagId = addressBean.tagId
            findViewById<EditText>(R.id.UI_AddressDetail).setText(addressBean.addressDetail)
            findViewById<Switch>(R.id.UI_IsDefaultAddress).isChecked = addressBean.isDefault

            val cityName = addressBean.cityName
        }

        RetrofitManager.getInstance()
            .apiService()
            .getTaglistAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<AddressTagBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                // The list is cleared before the response is added, so a repeated response does
                // not duplicate tags.
                override fun onSuccess(model: AddressTagBean) {
                    if (model.success){
                        addressTagList.clear()
                        addressTagList.addAll(model.result)
                        if (addressTagList.isNotEmpty()){
                            // The first tag becomes the default selection. For modes other than 3,
                            // TagId also follows it.
                            addressTagList[0].isSelect = true
                            if (type != 3) TagId = addressTagList[0].id
                        }
                        // Mode 3 then redoes the selection by matching id. For example, tags [4,
                        // 7] with addressBean.tagId 7 leave only 7 selected; if no id matches,
                        // none is selected.
                        if (type == 3){
                            for (tag in addressTagList){
                                tag.isSelect = tag.id == addressBean.tagId
                            }
                        }

                        addressTagAdapter.notifyDataSetChanged()
                    }
                }
            })

        RetrofitManager.getInstance()
            .apiService()
            .getProvince()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProvinceBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                // Only stored here. The picker callback checks isInitialized before using it.
                override fun onSuccess(model: ProvinceBean) {
                    provinceBean = model
                }
            })
    }

    /**
     * 获取省市区的json
     */
    private fun initJsonData() {
        // Runs on the worker thread started in initView.
        val JsonData = GetJsonDataUtil().getJson(this, "province.json")//获取json文件数据

        val jsonBean = GetJsonDataUtil.parseData(JsonData)//转成实体

        // Provinces come straight from the parsed list, and the loop below derives the city and
        // area columns from it.
        options1Items = jsonBean

        for (i in jsonBean.indices) {
            val CityList = ArrayList<String>()

            val Province_AreaList = ArrayList<ArrayList<String>>()

            for (c in 0 until jsonBean[i].getCityList().size) {

                val CityName = jsonBean[i].getCityList()[c].getName()
                CityList.add(CityName)

                val City_AreaList = ArrayList<String>()

                // A city whose area list is null or empty gets one empty entry, so the third
                // column always has an index 0 for that city.
                if (jsonBean[i].getCityList()[c].getArea() == null) {
                    City_AreaList.add("")
                } else {

                    if (jsonBean[i].getCityList()[c].getArea().size == 0) {
                        City_AreaList.add("")
                    } else {
                        City_AreaList.addAll(jsonBean[i].getCityList()[c].getArea())
                    }
                }
                Province_AreaList.add(City_AreaList)
            }

            // Adding the two lists together keeps both columns aligned with the province index i.
            options2Items.add(CityList)
            options3Items.add(Province_AreaList)
        }
        // setPicker touches views, so it is posted to the UI thread once all three lists are
        // complete.
        runOnUiThread { optionsPickerView.setPicker(options1Items, options2Items, options3Items) }
    }

}
