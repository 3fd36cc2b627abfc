/*
 * Plays a video whose address arrives in the "URL" intent extra in a VideoView with standard media
 * controls, and closes on the back icon. Playback is started from the prepared callback, which
 * also hides the progress bar.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity

import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity() {
    @SuppressLint("Range")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        common_title_back_iv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        val videoURL = intent.getStringExtra("URL")
        vider_view.setVideoURI(Uri.parse(videoURL))
        val controller = MediaController(this@VideoActivity)
        vider_view.setMediaController(controller)
        vider_view.requestFocus()
        vider_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                // Only when not already playing, the progress bar is made invisible through its
                // alpha and playback is started.
                if (!mp.isPlaying){
                    progressbar.setAlpha(0f)
                    vider_view.setAlpha(100f)
                    mp.start()
                }
            }
        })
    }
}
