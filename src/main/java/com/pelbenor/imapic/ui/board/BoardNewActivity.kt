/*
 * Lets the user create a board that starts with one photo: it shows the photo passed in the
 * intent, checks the typed name, and sends the name, the switch state and the photo id to
 * addBoard. The request runs on the IO scheduler and reports back on the main thread. Its
 * disposable is held in compositeDisposable from BaseActivity, and the screen closes only when a
 * response arrives.
 */
package com.pelbenor.imapic.ui.board

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class BoardNewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_board)
        initView()
    }

    private fun initView() {
        val photoUrl = intent.getStringExtra("photoUrl")
        // A missing photoId extra falls back to 0, and that 0 is still sent to addBoard.
        val photoId = intent.getIntExtra("photoId", 0)

        val image1: ImageView = findViewById(R.id.UI_Image1)
        image1.load(photoUrl)

        val back: ImageView = findViewById(R.id.UI_BackBtn)
        back.setOnClickListener { finish() }

        val post: ImageView = findViewById(R.id.UI_Post)
        post.setOnClickListener {
            val name: EditText = findViewById(R.id.UI_BoardName)
            val nameValue = name.text.toString()
            // A name made only of spaces is rejected here with a toast, and no request is sent.
            if (nameValue.trim().isEmpty()) {
                ToastUtils.showLong("画板名称不能为空")
                return@setOnClickListener
            }
            // The switch is read at click time, so its state when Post is tapped goes into the
            // request.
            compositeDisposable.add(RetrofitManager.getInstance().apiService().addBoard(nameValue, findViewById<Switch>(R.id.UI_Switch).isChecked, photoId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<ResponseBody>() {
                        override fun onNext(responseBody: ResponseBody) {
                            finish()
                        }

                        override fun onError(e: Throwable) {
                            // On failure the message is only logged; the screen stays open, so the
                            // user can tap Post again.
                            LogUtils.i(e.message)
                        }

                        override fun onComplete() {
                        }

                    }))
        }
    }
}
