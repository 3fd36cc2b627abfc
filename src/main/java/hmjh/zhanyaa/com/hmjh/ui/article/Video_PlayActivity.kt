/*
 * Plays a video from the "VideoUrl" intent extra in a VideoView with a MediaController, and closes
 * on the back icon.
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

import kotlinx.android.synthetic.main.activity_video_play.*

class Video_PlayActivity : BaseActivity() {
    @SuppressLint("Range")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        common_title_back_iv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        // The extra key differs from the one VideoActivity reads ("URL"), so callers must put the
        // address under "VideoUrl" for this screen.
        val videoUrl = intent.getStringExtra("VideoUrl")
        vider_view.setVideoURI(Uri.parse(videoUrl))
        val mediaController = MediaController(this@Video_PlayActivity)
        vider_view.setMediaController(mediaController)
        vider_view.requestFocus()
       // The prepared callback takes no action, so nothing here calls start() and playback waits
       // for the controller's play button.
       vider_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
           override fun onPrepared(mp: MediaPlayer?) {
           }

       })

    }

}
