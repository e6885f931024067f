/*
 * Creates a new drawing board from the name field and the visibility switch. The post button
 * checks that a name was entered, then sends both values as a JSON body to the addBoard endpoint
 * on an IO thread and handles the reply on the main thread. If the server reports success, an
 * AddBoradEvent is posted on RxBus and the screen closes. Otherwise the server's message is shown
 * as a toast.
 */
package com.pelbenor.imapic.ui.board

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.AddBoradEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * 创建画板
 */
class BoardAddActivity : BaseActivity() {
    /**
     * 创建入口
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_add)
        initView()
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // Clears the progress indicator when the screen opens, because it is shown again only
        // while a request is running.
        hideProgress()
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.UI_Post).setOnClickListener {
            //点击发布，创建画板
            if (findViewById<EditText>(R.id.UI_BoardName).text.toString().isEmpty()) {
                ToastUtils.showShort("请输入画板名称")
                return@setOnClickListener
            }
            showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("boardName", findViewById<EditText>(R.id.UI_BoardName).text.toString())
            // The switch state is sent as a JSON boolean.
            jsonObject.put("isOpened", findViewById<Switch>(R.id.UI_Switch).isChecked)
            val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
            RetrofitManager.getInstance().apiService()
                    .addBoard(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onSubscribe(d: Disposable) {
                            // The subscription is stored in compositeDisposable, which is shared
                            // with BaseActivity.
                            compositeDisposable.add(d)
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // The response body can be read only once, so it is parsed a single
                            // time here.
                            val jsonObject1 = JSONObject(model.string())
                            // optBoolean returns false when "success" is missing, so that case
                            // falls to the error toast.
                            if (jsonObject1.optBoolean("success")) {
                                RxBus.get().post(AddBoradEvent())
                                finish()
                            } else {
                                // optString gives an empty string when "Message" is absent, so the
                                // toast is blank in that case.
                                ToastUtils.showShort(jsonObject1.optString("Message"))
                            }
                        }
                    })

        }
    }

}
