/*
 * Ties a MediaPlayer's lifetime to the SurfaceView's surface. open() builds and asynchronously
 * prepares a player only once both a path and a live surface exist, so it is tried from both
 * setVideoPath and surfaceCreated, and surfaceDestroyed releases the player. The app's listeners
 * are kept in fields and attached to each new player, so they survive reopening.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Plays one video file on a SurfaceView with a MediaPlayer; opening waits for the surface, and
 * start() before the player is prepared starts it once prepared.
 */
class SurfaceVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    interface OnPlayStateListener {
        fun onStateChanged(isPlaying: Boolean)
    }

    private var player: MediaPlayer? = null
    private var path: String? = null
    /**
     * True between surfaceCreated and surfaceDestroyed; open() does nothing while it is false.
     */
    private var surfaceReady = false
    /**
     * Set by the prepared callback and cleared by release(). start() and isPlaying touch the
     * player only once it is true.
     */
    private var prepared = false
    /**
     * Set by a start() that comes too early and cleared only by pause(). It therefore also
     * restarts playback after a later reOpen or a re-created surface.
     */
    private var startWhenPrepared = false
    private var onPrepared: MediaPlayer.OnPreparedListener? = null
    private var onError: MediaPlayer.OnErrorListener? = null
    private var onInfo: MediaPlayer.OnInfoListener? = null
    private var onCompletion: MediaPlayer.OnCompletionListener? = null
    private var onPlayState: OnPlayStateListener? = null

    init {
        holder.addCallback(this)
    }

    val isPlaying: Boolean get() = prepared && player?.isPlaying == true

    fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener) { onPrepared = l }
    fun setOnErrorListener(l: MediaPlayer.OnErrorListener) { onError = l }
    fun setOnInfoListener(l: MediaPlayer.OnInfoListener) { onInfo = l }
    fun setOnCompletionListener(l: MediaPlayer.OnCompletionListener) { onCompletion = l }
    fun setOnPlayStateListener(l: OnPlayStateListener) { onPlayState = l }

    fun setVideoPath(path: String) {
        this.path = path
        open()
    }

    /** Opens the same file again (e.g. after it played to the end). */
    fun reOpen() = open()

    private fun open() {
        val p = path ?: return
        if (!surfaceReady) return
        // The previous player is released first, so only one MediaPlayer exists at a time.
        release()
        player = MediaPlayer().apply {
            setDisplay(holder)
            setOnPreparedListener {
                prepared = true
                onPrepared?.onPrepared(it)
                if (startWhenPrepared) this@SurfaceVideoView.start()
            }
            // With no error listener this returns false, which lets MediaPlayer go on to call the
            // completion callback.
            setOnErrorListener { mp, what, extra -> onError?.onError(mp, what, extra) ?: false }
            setOnInfoListener { mp, what, extra -> onInfo?.onInfo(mp, what, extra) ?: false }
            setOnCompletionListener {
                onPlayState?.onStateChanged(false)
                onCompletion?.onCompletion(it)
            }
            try {
                setDataSource(p)
                prepareAsync()
            } catch (e: Exception) {
                // A bad path or data source is reported through the same error listener. The
                // player stays in place unprepared, so start() only sets startWhenPrepared.
                onError?.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
    }

    fun start() {
        val mp = player
        if (prepared && mp != null) {
            if (!mp.isPlaying) mp.start()
            onPlayState?.onStateChanged(true)
        } else {
            startWhenPrepared = true
        }
    }

    fun pause() {
        startWhenPrepared = false
        // Guarded by isPlaying, so on an unprepared or stopped player this only cancels a pending
        // start.
        if (isPlaying) {
            player?.pause()
            onPlayState?.onStateChanged(false)
        }
    }

    fun setVolume(volume: Float) {
        player?.setVolume(volume, volume)
    }

    fun release() {
        player?.release()
        player = null
        prepared = false
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        open()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // The player loses its surface here and is released. When the surface returns,
        // surfaceCreated opens the file again from the beginning.
        release()
    }

    companion object {
        /** The media volume as a fraction (0..1) of its maximum. */
        @JvmStatic
        fun getSystemVolumn(context: Context): Float {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Example: level 6 of a maximum of 15 gives 0.4. A zero maximum falls back to full
            // volume instead of dividing by zero.
            return if (max > 0) am.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max else 1f
        }
    }
}
