/*
 * Plays a video from the intent's "url" full screen on a SurfaceView, starting from the intent's
 * "position" in milliseconds, and hands the last position back as the activity result when the
 * user leaves. The data source is set in initVideo, but prepareAsync waits until the surface
 * exists. The prepared listener then sets up the seek bar and seeks, and the seek-complete
 * listener starts playback and the 500 ms timer. handlerTimer polls the player to move the time
 * label and seek bar, and handlerUI hides UI_IvPlay three seconds after it is shown. pause, play,
 * loading and error each set the same five views to one fixed state.
 */
package com.pelbenor.imapic.ui.web

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.MainFragmentSwitchEvent
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.NumberUtils
import kotlinx.android.synthetic.main.activity_landscape_video.*
import java.io.IOException

class LandscapeVideoActivity : BaseActivity() {
    /**
     * Each message reschedules itself 500 ms later, so the chain runs until removeMessages(0) is
     * called.
     */
    internal lateinit var handlerTimer: Handler
    internal lateinit var handlerUI: Handler
    /**
     * Set only by the prepared listener; until then taps, seeks and start() are ignored.
     */
    private var isLoadFinish = false
    private lateinit var mPlayer: MediaPlayer
    private var url = ""
    /**
     * Starts as the intent value and is overwritten by the timer, so the back paths return the
     * latest polled position.
     */
    private var position = 0
    /**
     * True only after setDataSource succeeds; surfaceCreated clears it so prepareAsync runs once,
     * after a display is attached.
     */
    private var isPrepareNeeded = false
    /**
     * False while the user drags the seek bar, so the timer does not overwrite the thumb; the
     * seek-complete listener sets it back to true.
     */
    private var isSeekComplete = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_landscape_video)
        // Throws if the "url" extra is missing.
        url = intent.getStringExtra("url")!!
        position = intent.getIntExtra("position",0)
        mPlayer = MediaPlayer()
        initVideo()
        initHandler()
    }

    private fun initVideo() {

        UI_SurfaceView.setZOrderOnTop(false)
        UI_SurfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        UI_SurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun surfaceDestroyed(p0: SurfaceHolder) {

            }

            // If the surface is created again later, only the display is reattached, because the
            // flag was already cleared.
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mPlayer.setDisplay(surfaceHolder)
                if (isPrepareNeeded) {
                    isPrepareNeeded = false
                    mPlayer.prepareAsync()
                }
            }
        })
        // Only while the video is loaded and playing, a tap toggles UI_IvPlay. Showing it replaces
        // any pending hide with a new 3000 ms one.
        UI_SurfaceView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (isLoadFinish)
                    if (mPlayer.isPlaying) {
                        if (UI_IvPlay.visibility == View.VISIBLE) {
                            UI_IvPlay.visibility = View.GONE
                        } else {
                            UI_IvPlay.visibility = View.VISIBLE
                            handlerUI.removeMessages(0)
                            handlerUI.sendEmptyMessageDelayed(0, 3000)

                        }
                    }

            }
        })
        loading()

        // UI_IvPlay is the control shown during playback, so tapping it pauses and stops the
        // polling.
        UI_IvPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (mPlayer.isPlaying) {
                    pause()
                    handlerTimer.removeMessages(0)
                }
            }
        })
        // Restarts both playback and the polling chain.
        UI_IvPause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                play()
                handlerTimer.sendEmptyMessage(0)
            }
        })
        UI_Back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                val intent =Intent()
                intent .putExtra("position",position)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
        UI_SB.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            // Pausing here and freezing timer updates keeps the thumb where the user drags it.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                pause()
                isSeekComplete = false
            }

            // The labels show the thumb position, for example 65000 of 180000 as the two formatted
            // times. The seek runs only once the video is loaded, and the loading state lasts
            // until the seek-complete listener calls play.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val startTime = seekBar.progress
                val endTime = seekBar.max
                UI_TvStartTime.text =
                    NumberUtils.formatTimeVideo(startTime)
                UI_TvEndTime.text =
                    NumberUtils.formatTimeVideo(endTime)
                if (isLoadFinish) {
                    mPlayer.seekTo(seekBar.progress)
                    loading()
                }
            }

        })
        // Shows the full duration as the current time and stops polling so the label stays at the
        // end.
        mPlayer.setOnCompletionListener {
            val endTime = it.duration
            UI_TvStartTime.text =
                NumberUtils.formatTimeVideo(endTime)
            pause()
            handlerTimer.removeMessages(0)
        }
        mPlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                error()
                // Returning true marks the error handled, so MediaPlayer does not call the completion listener.
                return true
            }
        })
        mPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                return false
            }
        })
        // With position 65000 and duration 180000, the bar gets max 180000 and progress 65000,
        // then seekTo(65000). Playback itself starts in the seek-complete listener.
        mPlayer.setOnPreparedListener {
            isLoadFinish = true
            UI_IvPlay.visibility = View.GONE
            UI_IvPause.visibility = View.VISIBLE
            UI_PbLoading.visibility = View.GONE
            UI_LlVideoInfo.visibility = View.VISIBLE
            UI_TvError.visibility = View.GONE
            val endTime = it.duration
            UI_SB.max = endTime
            UI_SB.progress = position
            UI_TvStartTime.text =
                NumberUtils.formatTimeVideo(position)
            UI_TvEndTime.text =
                NumberUtils.formatTimeVideo(endTime)
            mPlayer.seekTo(position)

            if (position >= 0) {
                loading()
                handlerTimer.sendEmptyMessageDelayed(0, 500)
            }
        }
        // Runs after both the initial seek and each user seek, so it is where playback actually
        // resumes.
        mPlayer.setOnSeekCompleteListener {
            isSeekComplete = true
            play()

            handlerTimer.sendEmptyMessageDelayed(0, 500)
        }
        mPlayer.setOnVideoSizeChangedListener { _,_,_ ->

        }
        mPlayer.setOnBufferingUpdateListener { p0, p1 ->

        }
        // When this fails, isPrepareNeeded stays false, so surfaceCreated never prepares and the
        // error view remains.
        try {
            mPlayer.setDataSource(url)
            isPrepareNeeded = true
        } catch (e: IOException) {
            // A failure is printed and shown in the error view.
            e.printStackTrace()
            error()
        }
    }

    private fun initHandler() {
        // Handler() binds to the main looper here, because this runs from onCreate, so
        // handleMessage may touch views.
        handlerTimer = object : Handler() {
            override fun handleMessage(msg: Message) {
                Log.d("ABC", "handleMessage")
                if (isSeekComplete) {
                    // The bar max is refreshed on each tick as well as in the prepared listener.
                    position = mPlayer.currentPosition

                    val currentPosition = mPlayer.currentPosition
                    val totalTime = mPlayer.duration
                    UI_TvStartTime.text =
                        NumberUtils.formatTimeVideo(currentPosition)
                    UI_SB.progress = currentPosition
                    UI_SB.max = totalTime

                    Log.d("ABC", "currentPosition")
                }
                handlerTimer.sendEmptyMessageDelayed(0, 500)

            }
        }
        // Hides UI_IvPlay; play and the surface tap post its delayed message.
        handlerUI = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                UI_IvPlay.visibility = View.GONE
            }
        }
    }

    /**
     * Leaves only UI_IvPause and the info bar visible, with UI_IvPause acting as the resume
     * control.
     */
    private fun pause() {
        UI_IvPlay.visibility = View.GONE
        UI_IvPause.visibility = View.VISIBLE
        UI_PbLoading.visibility = View.GONE
        UI_LlVideoInfo.visibility = View.VISIBLE
        UI_TvError.visibility = View.GONE
        mPlayer.pause()
    }

    /**
     * Shows the pause control, starts the player only once prepared, and schedules it to hide
     * after 3 s.
     */
    private fun play() {
        UI_IvPlay.visibility = View.VISIBLE
        UI_IvPause.visibility = View.GONE
        UI_PbLoading.visibility = View.GONE
        UI_LlVideoInfo.visibility = View.VISIBLE
        UI_TvError.visibility = View.GONE
        if (isLoadFinish)
            mPlayer.start()
        handlerUI.removeMessages(0)
        handlerUI.sendEmptyMessageDelayed(0, 3000)
    }

    /**
     * Only the progress indicator stays visible.
     */
    private fun loading() {
        UI_IvPlay.visibility = View.GONE
        UI_IvPause.visibility = View.GONE
        UI_PbLoading.visibility = View.VISIBLE
        UI_LlVideoInfo.visibility = View.GONE
        UI_TvError.visibility = View.GONE
    }

    /**
     * Only the error text stays visible.
     */
    private fun error() {
        UI_IvPlay.visibility = View.GONE
        UI_IvPause.visibility = View.GONE
        UI_PbLoading.visibility = View.GONE
        UI_LlVideoInfo.visibility = View.GONE
        UI_TvError.visibility = View.VISIBLE

    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped before release, so it does not query a released player.
        handlerTimer.removeMessages(0)
        mPlayer.pause()
        mPlayer.release()
    }

    override fun onStop() {
        super.onStop()
        // Sent on every stop, including when the app goes to the background, not only on exit.
        RxBus.get()
            .post(MainFragmentSwitchEvent(5))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            // A back key press returns the same result as UI_Back; other keys get the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                val intent =Intent()
                intent .putExtra("position",position)
                setResult(Activity.RESULT_OK,intent)
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
