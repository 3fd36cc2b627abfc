/*
 * Shows a full-width dialog that plays the video at a caller-supplied path in a SurfaceVideoView,
 * with a progress bar, a play/pause control and sure and cancel buttons. The caller chains setPath
 * and setOnClickListener and then shows the dialog, and onCreate sizes the window and the video
 * area and starts playback. The dialog is its own listener for the view and the player. onPrepared
 * keeps the MediaPlayer in mp, sets the bar's range and starts a handler loop that copies the play
 * position into the bar every 30 ms. Sure and cancel notify the listener, stop that loop, release
 * the view and dismiss.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.view.SurfaceVideoView

class PlayVedioDialog : Dialog, SurfaceVideoView.OnPlayStateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    /**
     * Read only by playVedio, which runs from onCreate, so setPath has to be called before the
     * dialog is first shown; changing it later does not load a new video.
     */
    private var mPath = ""//视频路径

    /**
     * Null until onPrepared; the progress loop, onCompletion and the sure button all read position
     * or duration from it.
     */
    private var mp: MediaPlayer? = null//播放控制
    private var isPlaying = true//是否播放

    /**
     * The context must be an Activity, because getScreenWidth casts the base context under the
     * dialog's themed wrapper back to Activity.
     */
    constructor(context: Context) : super(context, R.style.Dialog) {}

    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        // Runs as a self-repeating loop: each message reschedules itself 30 ms later whether or
        // not the video is playing, so it keeps going until the sure or cancel button clears the
        // queue.
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                // Progress and max are both in milliseconds, since onPrepared sets max to the
                // duration; at 12500 ms of a 50000 ms clip the bar is a quarter full.
                if (findViewById<View>(R.id.videoview_play) != null && (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).isPlaying) {
                    (findViewById<View>(R.id.seekbar_sbr) as ProgressBar).progress = mp!!.currentPosition
                }
            }
            sendEmptyMessageDelayed(0, 30)
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        ToastUtils.showShort("播放失败")
        return false
    }

    override fun onPrepared(mp: MediaPlayer?) {
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setVolume(SurfaceVideoView.getSystemVolumn(context))
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).start()
        this.mp = mp
        (findViewById<View>(R.id.seekbar_sbr) as ProgressBar).max = mp!!.duration
        // Starts the progress loop only once the player is prepared, because the loop reads mp.
        handler.sendEmptyMessage(0)
        // The loading indicator stays visible until the first prepare completes.
        findViewById<View>(R.id.loading).visibility = View.GONE
    }

    override fun onClick(v: View) {
        // Tapping either the video surface or the control button toggles playback and swaps the
        // control's image to match the new state.
        when (v.id) {
        // 暂停和播放
            R.id.videoview_play, R.id.play_control -> {
                if ((findViewById<View>(R.id.videoview_play) as SurfaceVideoView).isPlaying) {
                    Glide.with(context).load(R.drawable.paly).into(findViewById<View>(R.id.play_control) as ImageView)
                    (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).pause()
                } else {
                    Glide.with(context).load(R.drawable.stop).into(findViewById<View>(R.id.play_control) as ImageView)
                    (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).start()
                }
            }
        }
    }

    /**
     * Sets the bar to the full duration, because the 30 ms loop only updates while the view
     * reports playing and may miss the final position.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        (findViewById<View>(R.id.seekbar_sbr) as ProgressBar).progress = mp!!.duration
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).reOpen()
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Pauses while the stream buffers, resumes when buffering ends, and clears the view's
        // background once frames render; returning false leaves each event otherwise unhandled.
        when (what) {
        //开始缓冲显示
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).pause()
        //结束缓冲显示
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).start()
        //开始显示图像隐藏视频截图
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ->
                //当视频开始播放时，将背景色设置为空
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setBackground(null)
                } else {
                    (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setBackgroundDrawable(null)
                }
            MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING -> {
            }
        }
        return false
    }

    override fun onStateChanged(isPlaying: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_play_vedio)
        var p: WindowManager.LayoutParams? = null
        if (window != null) {
            p = window!!.attributes
        }
        // 宽度设置为全屏
        if (p != null) {
            // Width comes from ScreenUtil while height fills the parent, so the window spans the
            // screen.
            p.width = ScreenUtil.getScreenWidth(context)
        }
        // 高度设置为全屏
        p?.height = ViewGroup.LayoutParams.MATCH_PARENT

        window?.attributes = p

        window?.setGravity(Gravity.CENTER)
        findViewById<View>(R.id.play_control).setOnClickListener(this)
        // Has to follow setContentView, because it looks up the video view in that layout.
        playVedio()
        findViewById<View>(R.id.play_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Before the player is prepared there is no duration to report, so a tap on sure
                // does nothing and the dialog stays open.
                val player = mp ?: return
                if (mListener != null) {
                    mListener!!.onClickSure(player.duration)
                }
                // Clearing the handler stops the 30 ms loop before the view is released, so the
                // loop no longer reads the player.
                handler.removeCallbacksAndMessages(null)
                (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).release()
                dismiss()
            }
        })
        findViewById<View>(R.id.play_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mListener != null) {
                    mListener!!.onClickCancle()
                }
                // Same teardown as sure, but it runs even if playback was never prepared.
                handler.removeCallbacksAndMessages(null)
                (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).release()
                dismiss()
            }
        })

    }

    private fun playVedio() {
        // 视频区域高度按宽高比 360:385 计算
        val screenheight = getScreenWidth(context as ContextWrapper) * 385 / 360
        // With a 1080 px screen width this gives 1080 * 385 / 360 = 1155 px; multiplying before
        // dividing keeps the integer result exact for widths divisible by 72.
        val params: android.view.ViewGroup.LayoutParams = findViewById<SurfaceVideoView>(R.id.videoview_play).layoutParams
        params.height = screenheight
        // requestLayout makes the changed height take effect.
        findViewById<SurfaceVideoView>(R.id.videoview_play).requestLayout()
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnPreparedListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnPlayStateListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnErrorListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnClickListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnInfoListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setOnCompletionListener(this)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).setVideoPath(mPath)
        (findViewById<View>(R.id.videoview_play) as SurfaceVideoView).start()
    }

    /**
     * Reads the display width from the Activity under the given wrapper; throws ClassCastException
     * if that base context is not an Activity.
     */
    fun getScreenWidth(context: ContextWrapper): Int {
        val metrics: DisplayMetrics? = DisplayMetrics()
        (context.baseContext as Activity).windowManager
                .defaultDisplay.getMetrics(metrics)
        return metrics!!.widthPixels
    }

    private var mListener: DialogOnClickListener? = null

    /**
     * Returns this so it can be chained with setPath before show.
     */
    fun setOnClickListener(listener: DialogOnClickListener): PlayVedioDialog {
        this.mListener = listener
        return this
    }


    /**
     * 设置视频路径
     */
    fun setPath(path: String): PlayVedioDialog {
        this.mPath = path
        return this
    }

    /**
     * onClickSure receives the video duration in milliseconds; onClickCancle is called on cancel
     * whether or not the video loaded.
     */
    interface DialogOnClickListener {
        fun onClickSure(duration: Int)
        fun onClickCancle()

    }
}
