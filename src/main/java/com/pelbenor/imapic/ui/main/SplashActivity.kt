/*
 * Splash screen. After layout, it fetches upload credentials on an io thread and hands them to the
 * application for OSS setup. On completion, it waits one second on the main thread, then hides the
 * splash layout and plays an intro video in a loop. The start button opens MainActivity and closes
 * the splash. onStop and onRestart pause and resume the video.
 */
package com.pelbenor.imapic.ui.main

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.bean.AliOSSBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initData()
    }

    private fun initData() {
        initAliOSS()


        UI_TvStart.setOnClickListener {
            // finish removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            ActivityUtils.startActivity(this@SplashActivity, MainActivity::class.java)
            finish()
        }
    }


    private fun initAliOSS() {
        // Posting to the view defers the request until the current main-thread work, including the
        // first layout, is done.
        UI_SplashText.post(Runnable {
            RetrofitManager.getInstance().apiService().getAppUpToken()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(object : HttpObserver<AliOSSBean>() {
                    override fun onCompleted() {
                        runOnUiThread(object :Runnable{
                            override fun run() {
                                // The Handler is created inside runOnUiThread, so it uses the main
                                // looper. The splash layout stays visible for 1000 ms after
                                // completion.
                                Handler().postDelayed(object :Runnable{
                                    override fun run() {
                                        UI_SplashLayout.visibility= View.GONE
                                        initVideo()
                                    }
                                },1000)
                            }
                        })
                    }

                    override fun onSuccess(model: AliOSSBean) {
                        // A response whose success is false skips the credential setup; nothing
                        // else in this class reacts to it.
                        if (model.success) {
                            LogUtils.i("aliOSS初始化...")

                            (application as ImapicApplication).initAliOSS(
                                model.result.accessKeyId,
                                model.result.accessKeySecret,
                                model.result.securityToken
                            )

                        }
                    }
                })
        })
    }

    internal fun initVideo() {
        // Builds a resource URI from the app's package name and the raw intro resource id.
        val uri = "android.resource://" + packageName + "/" + R.raw.intro
        UI_VideoView.setVideoURI(Uri.parse(uri))
        UI_VideoView.requestFocus()
        // Restarting playback on completion makes the intro loop until the activity is left.
        UI_VideoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

            override fun onCompletion(arg0: MediaPlayer) {
                UI_VideoView.start()
            }
        })
        UI_VideoView.start();
    }

    override fun onStop() {
        super.onStop()
        // Pausing keeps the video from running while the activity is not visible; onRestart
        // resumes it.
        if (UI_VideoView.isPlaying) {
            UI_VideoView.pause()
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (!UI_VideoView.isPlaying) {
            UI_VideoView.start()
        }
    }

}
