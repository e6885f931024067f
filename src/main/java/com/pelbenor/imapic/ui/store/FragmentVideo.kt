/*
 * Plays one video from a URL, passed in the fragment arguments, inside a SurfaceView, with a cover
 * image, a play/pause overlay, a seek bar and a hand-off to a full-screen activity. The arguments
 * are read in onCreate. onCreateView binds the views and subscribes to the bus. onActivityCreated
 * creates the MediaPlayer, then initVideo wires every listener and starts async preparation, and
 * initHandler builds the two handlers. isLoadFinish gates every call that reads or moves the
 * player, while lastVideoIsPlaying and isRetruePosition carry playback state across the
 * full-screen round trip. State changes are reported to the host through VideoCallBackInterface.
 */
package com.pelbenor.imapic.ui.store

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.config.MainFragmentSwitchEvent
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.web.LandscapeVideoActivity
import com.pelbenor.imapic.utils.NumberUtils

import io.reactivex.functions.Consumer

import java.io.IOException

class FragmentVideo : BaseFragment() {

    /**
     * Filled from the arguments in onCreate and handed to setDataSource; stays null if the
     * fragment has no arguments.
     */
    private var url: String? = null
    private var indexPic: String? = null

    /**
     * Set true in the prepared listener and reset in onDestroyView; until then pause, play, seekTo
     * and the ticker leave the player alone.
     */
    private var isLoadFinish = false    //是否加载完成
    private lateinit var mPlayer: MediaPlayer
    /**
     * Set true just before the seek made on return from full screen, so the seek-complete listener
     * knows to restore the earlier playing state.
     */
    private var isRetruePosition = false    //是否回调跳转过位置
    /**
     * Set true by play() and false by pause(); the full-screen button stores the live state here
     * before leaving, so it survives the round trip.
     */
    private var lastVideoIsPlaying = false  //上一次视频是否播放

    /**
     * Progress ticker driven by message 0, which reposts itself while it runs.
     */
    internal lateinit var handlerTimer: Handler
    /**
     * Message 0 hides the UI_IvPlay overlay; it is sent with a 3000 ms delay.
     */
    internal lateinit var handlerUI: Handler

    private lateinit var UI_FlControlView: FrameLayout
    private lateinit var UI_FlVideoControl: FrameLayout
    private lateinit var UI_IvPlay: ImageView
    private lateinit var UI_IvPause: ImageView
    private lateinit var UI_PbLoading: ProgressBar
    private lateinit var UI_TvError: TextView
    private lateinit var UI_SurfaceView: SurfaceView
    private lateinit var UI_IvCover: ImageView
    private lateinit var UI_LlVideoInfo: LinearLayout
    private lateinit var UI_TvStartTime: TextView
    private lateinit var UI_SB: SeekBar
    private lateinit var UI_TvEndTime: TextView
    private lateinit var UI_IvScreen: ImageView

    //interface
    private var videoCallBackInterface: VideoCallBackInterface? = null

    /**
     * The host registers here to receive play, pause, loading and error notifications; until then
     * every notification is skipped by the safe calls.
     */
    internal fun setVideoCallBackInterface(videoCallBackInterface: VideoCallBackInterface) {
        this.videoCallBackInterface = videoCallBackInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            url = arguments!!.getString("url")
            indexPic = arguments!!.getString("indexPic")
        }
    }

    /**
     * initEvent subscribes here, before the player exists; a bus event that arrives this early is
     * harmless because pause() only touches the player once isLoadFinish is true.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parent = inflater.inflate(R.layout.fragment_fragment_video, container, false)
        UI_FlControlView = parent.findViewById(R.id.UI_FlControlView)
        UI_FlVideoControl = parent.findViewById(R.id.UI_FlVideoControl)
        UI_IvPlay = parent.findViewById(R.id.UI_IvPlay)
        UI_IvPause = parent.findViewById(R.id.UI_IvPause)
        UI_PbLoading = parent.findViewById(R.id.UI_PbLoading)
        UI_TvError = parent.findViewById(R.id.UI_TvError)
        UI_SurfaceView = parent.findViewById(R.id.UI_SurfaceView)
        UI_IvCover = parent.findViewById(R.id.UI_IvCover)
        UI_LlVideoInfo = parent.findViewById(R.id.UI_LlVideoInfo)
        UI_TvStartTime = parent.findViewById(R.id.UI_TvStartTime)
        UI_SB = parent.findViewById(R.id.UI_SB)
        UI_TvEndTime = parent.findViewById(R.id.UI_TvEndTime)
        UI_IvScreen = parent.findViewById(R.id.UI_IvScreen)
        this.UI_IvCover.load(indexPic)
        this.initEvent()
        return parent
    }

    /**
     * The player must exist before initVideo registers its listeners on it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.mPlayer = MediaPlayer()
        this.initVideo()
        this.initHandler()
    }

    /**
     * Both handlers are assigned together in initHandler, so one check covers both. The player is
     * released here and a new one is created the next time the view is built, and resetting
     * isLoadFinish keeps play and pause away from the released instance.
     */
    override fun onDestroyView() {
        if (::handlerTimer.isInitialized) {
            handlerTimer.removeCallbacksAndMessages(null)
            handlerUI.removeCallbacksAndMessages(null)
        }
        if (::mPlayer.isInitialized) {
            mPlayer.release()
        }
        isLoadFinish = false
        super.onDestroyView()
    }

    private fun initVideo() {
        UI_SurfaceView.setZOrderOnTop(false)
        UI_SurfaceView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // The surface is attached to the player as soon as it exists; size changes and destruction
        // are not handled.
        UI_SurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mPlayer.setDisplay(surfaceHolder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {

            }
        })
        // A tap toggles the overlay only while a prepared video is playing. Showing it first drops
        // any pending hide message, so an older timer cannot hide it early, then schedules a fresh
        // 3 s hide.
        UI_SurfaceView.setOnClickListener {
            if (isLoadFinish && mPlayer.isPlaying) {
                //控制是否显示播放控制界面
                if (UI_IvPlay.visibility == View.VISIBLE) {
                    UI_IvPlay.visibility = View.GONE
                } else {
                    UI_IvPlay.visibility = View.VISIBLE
                    handlerUI.removeMessages(0)
                    handlerUI.sendEmptyMessageDelayed(0, 3000)
                }

            }
        }
        // Starts in the paused layout, with UI_IvPause acting as the button that starts playback.
        this.pause()

        // UI_IvPlay is the button shown during playback; tapping it pauses the video and stops the
        // ticker.
        UI_IvPlay.setOnClickListener {
            if (mPlayer.isPlaying) {
                this.pause()
                handlerTimer.removeMessages(0)
            }
        }
        // Starts playback and the progress ticker together; play() itself never starts the ticker.
        UI_IvPause.setOnClickListener {
            this.play()
            handlerTimer.sendEmptyMessage(0)
        }
        // The live playing state is read before the host callbacks run. The player is paused
        // directly rather than through pause(), so lastVideoIsPlaying keeps the stored value. The
        // position is 0 if the video is not yet prepared, and the result comes back in
        // onActivityResult.
        UI_IvScreen.setOnClickListener {
            val currentVideoIsPlay = mPlayer.isPlaying
            this.videoCallBackInterface?.play()

            var position = 0
            if (isLoadFinish) {
                position = mPlayer.currentPosition
            }

            this.lastVideoIsPlaying = currentVideoIsPlay

            if (this.lastVideoIsPlaying) {
                mPlayer.pause()
            }
            this.videoCallBackInterface?.pause()
            val intent = Intent()
            intent.putExtra("url", url)
            intent.putExtra("position", position)
            intent.setClass(activity, LandscapeVideoActivity::class.java)
            startActivityForResult(intent, 100)
        }
        // Progress values are milliseconds, since the prepared listener sets max to the duration.
        UI_SB.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // pause() clears lastVideoIsPlaying, so the seek made on release leaves the video
                // paused.
                pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val startTime = seekBar.progress
                val endTime = seekBar.max
                UI_TvStartTime.text = NumberUtils.formatTimeVideo(startTime.toLong())
                UI_TvEndTime.text = NumberUtils.formatTimeVideo(endTime.toLong())
                if (isLoadFinish) {
                    mPlayer.seekTo(seekBar.progress)
                }
            }
        })
        // The start label shows the full duration, so it reads the same as the end label, and the
        // ticker is stopped so it cannot overwrite it.
        mPlayer.setOnCompletionListener {
            val endTime = it.duration
            UI_TvStartTime.text = NumberUtils.formatTimeVideo(endTime.toLong())
            this.pause()
            handlerTimer.removeMessages(0)
        }
        // Returning true keeps the completion listener from running after an error.
        mPlayer.setOnErrorListener { _, _, _ ->
            error()
            true
        }
        mPlayer.setOnInfoListener { _, _, _ ->
            false
        }
        // Preparation shows the paused controls but does not start playback; the user must tap
        // UI_IvPause. For a 95000 ms video, the seek bar runs from 0 to 95000.
        mPlayer.setOnPreparedListener {
            isLoadFinish = true
            this.UI_IvPlay.visibility = View.GONE
            this.UI_IvPause.visibility = View.VISIBLE
            this.UI_PbLoading.visibility = View.GONE
            this.UI_LlVideoInfo.visibility = View.VISIBLE
            this.UI_TvError.visibility = View.GONE

            //长度
            val endTime = it.duration.toLong()
            this.UI_SB.max = endTime.toInt()
            this.UI_TvStartTime.text = NumberUtils.formatTimeVideo(0)
            this.UI_TvEndTime.text = NumberUtils.formatTimeVideo(endTime)
        }
        // After a return from full screen where the video had been playing, playback resumes. In
        // every other case the paused controls are shown, the player is paused if it is running
        // and the host gets play(). A seek from the bar lands in the else branch.
        mPlayer.setOnSeekCompleteListener {
            if (this.isRetruePosition) {
                if (this.lastVideoIsPlaying) {
                    play()
                } else {
                    this.lastVideoIsPlaying = false
                    this.UI_IvPlay.visibility = View.GONE
                    this.UI_IvPause.visibility = View.VISIBLE
                    this.UI_PbLoading.visibility = View.GONE
                    this.UI_LlVideoInfo.visibility = View.VISIBLE
                    this.UI_TvError.visibility = View.GONE
                    if (isLoadFinish && mPlayer.isPlaying) {
                        mPlayer.pause()
                    }
                    this.videoCallBackInterface?.play()
                }
                this.isRetruePosition = true
            } else {
                this.lastVideoIsPlaying = false
                this.UI_IvPlay.visibility = View.GONE
                this.UI_IvPause.visibility = View.VISIBLE
                this.UI_PbLoading.visibility = View.GONE
                this.UI_LlVideoInfo.visibility = View.VISIBLE
                this.UI_TvError.visibility = View.GONE
                if (this.isLoadFinish && this.mPlayer.isPlaying) {
                    this.mPlayer.pause()
                }
                this.videoCallBackInterface?.play()
            }
        }
        mPlayer.setOnVideoSizeChangedListener { _, _, _ ->

        }
        mPlayer.setOnBufferingUpdateListener { _, _ ->

        }
        // A failed setDataSource is logged and shown as an error; prepareAsync is then skipped.
        try {
            mPlayer.setDataSource(url)
        } catch (e: IOException) {
            e.printStackTrace()
            error()
            return
        }

        // Returns at once; the prepared or error listener reports the outcome later.
        mPlayer.prepareAsync()
    }

    private fun initHandler() {
        // Reposts itself every 500 ms, even before preparation finishes. It stops only when
        // message 0 is removed, on pause, on completion and when the view is destroyed.
        handlerTimer = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (isLoadFinish) {
                    // Position and duration are in milliseconds: at 12000 of 95000, progress
                    // becomes 12000. Max is set again on every tick.
                    val currentPosition = mPlayer.currentPosition.toLong()//当前进度
                    val totalTime = mPlayer.duration.toLong()//总时长
                    UI_TvStartTime.text = NumberUtils.formatTimeVideo(currentPosition)
                    UI_SB.progress = currentPosition.toInt()
                    UI_SB.max = totalTime.toInt()
                }
                handlerTimer.sendEmptyMessageDelayed(0, 500)
            }
        }

        // Only hides the overlay; it does not pause anything.
        handlerUI = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                this@FragmentVideo.UI_IvPlay.visibility = View.GONE
            }
        }
    }

    /**
     * Reached from the play button, seek-bar drags and bus events; the player is paused only when
     * prepared and actually playing.
     */
    private fun pause() {
        lastVideoIsPlaying = false
        this.UI_IvPlay.visibility = View.GONE
        this.UI_IvPause.visibility = View.VISIBLE
        this.UI_PbLoading.visibility = View.GONE
        this.UI_LlVideoInfo.visibility = View.VISIBLE
        this.UI_TvError.visibility = View.GONE
        if (isLoadFinish) {
            if (mPlayer.isPlaying) {
                mPlayer.pause()
            }
        }
        this.videoCallBackInterface?.pause()
    }

    /**
     * The cover stays hidden from here on. start() is skipped until the video is prepared, and the
     * overlay is scheduled to hide after 3 s.
     */
    private fun play() {
        this.UI_IvCover.visibility = View.GONE
        this.UI_IvPlay.visibility = View.VISIBLE
        this.UI_IvPause.visibility = View.GONE
        this.UI_PbLoading.visibility = View.GONE
        this.UI_LlVideoInfo.visibility = View.VISIBLE
        this.UI_TvError.visibility = View.GONE
        if (isLoadFinish) {
            mPlayer.start()
        }
        lastVideoIsPlaying = true
        this.videoCallBackInterface?.play()

        handlerUI.removeMessages(0)
        handlerUI.sendEmptyMessageDelayed(0, 3000)
    }

    /**
     * Shown while the seek that follows a full-screen return is in progress; the seek-complete
     * listener replaces it.
     */
    private fun loading() {
        this.UI_IvPlay.visibility = View.GONE
        this.UI_IvPause.visibility = View.GONE
        this.UI_PbLoading.visibility = View.VISIBLE
        this.UI_LlVideoInfo.visibility = View.GONE
        this.UI_TvError.visibility = View.GONE
        this.videoCallBackInterface?.loading()
    }

    /**
     * Reached from the player's error listener or a failed setDataSource; all controls are hidden,
     * leaving only the error text.
     */
    private fun error() {
        UI_IvPlay.visibility = View.GONE
        this.UI_IvPause.visibility = View.GONE
        this.UI_PbLoading.visibility = View.GONE
        this.UI_LlVideoInfo.visibility = View.GONE
        this.UI_TvError.visibility = View.VISIBLE
        this.videoCallBackInterface?.error()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK and position 30000, the player seeks to 30000 ms and the label shows
            // that time while the loading view waits for seek-complete.
            val position = data?.getIntExtra("position", 0)
            if (isLoadFinish && position != null) {
                this.isRetruePosition = true
                mPlayer.seekTo(position)
                this.UI_TvStartTime.text = NumberUtils.formatTimeVideo(position.toLong())
                loading()
            }
        } else if (this.lastVideoIsPlaying) {
            // Playback paused for the full-screen view resumes when it is cancelled.
            play()
        }
    }

    /**
     * The subscription is added to compositeDisposable from BaseFragment.
     */
    private fun initEvent() {
        this.compositeDisposable.add(RxBus.get().register(MainFragmentSwitchEvent::class.java, Consumer {
            // Switching the main screen away from the store (index 2) pauses playback.
            if (it.index != 2) {
                this.pause()
            }
        }))
    }

    companion object {
        /**
         * Both strings are stored in the fragment arguments, which Android keeps when it recreates
         * the fragment, so onCreate can read them again.
         */
        fun newInstance(url: String, indexPic: String): FragmentVideo {
            val fragment = FragmentVideo()
            val arguments = Bundle()
            arguments.putString("url", url)
            arguments.putString("indexPic", indexPic)
            fragment.arguments = arguments
            return fragment
        }
    }

    // Notifies the host of playback state changes
    interface VideoCallBackInterface {

        /**
         * Sent by play(), by the full-screen button and by the seek-complete listener.
         */
        fun play()

        fun pause()

        fun loading()

        fun error()
    }
}
