/*
 * Shows a saved video article that arrives as JSON, lets the user preview its video, and sends it
 * back to the server. initView parses the "model" extra into `model`, fills in the title, HTML
 * body, cover, duration and column chips, and starts a background thread that grabs a frame of the
 * remote video. That thread writes PNG bytes into `baos` and posts message 0 to `handler`, which
 * on the main thread shows the frame and play button and hides the loading image. Either submit
 * button calls saveContentModel; a "200" reply posts a MyArticleListEvent on EventBus and unwinds
 * back to MyArticleListActivity.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_my_article_vedio_publish.*

import org.greenrobot.eventbus.EventBus

class MyArticleVedioEditPublishActivity : BaseActivity(), View.OnClickListener {

    /**
     * The handler is built while the activity is constructed, so it is bound to the main looper.
     * Only message 0 is handled, and only while the activity is not destroyed, so views and Glide
     * are not touched after the screen is gone.
     */
    private var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg!!.what == 0 && !this@MyArticleVedioEditPublishActivity.isDestroyed) {
                // `baos` was filled by setVedioThumb before the message was sent, so Glide decodes
                // finished PNG bytes here.
                Glide.with(this@MyArticleVedioEditPublishActivity).load(baos!!.toByteArray()).into(findViewById(R.id.vedio_fengmian) as ImageView)
                val button = findViewById(R.id.button_play) as ImageView
                button.visibility = View.VISIBLE
                val view = findViewById(R.id.ios_loading_publish) as ImageView
                view.visibility = View.GONE
            }
        }
    }

    fun getHandler(): Handler {
        return handler
    }

    /**
     * setVedioThumb reads the `handler` field when it sends, so a replacement set here receives
     * message 0 instead of the built-in one.
     */
    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    private var isEdit: Boolean = false
    private var isListFrom: Boolean = false
    var model: VedioArtificle? = null
    var baos: ByteArrayOutputStream? = null
    private var contentId: String? = null
    private var isPublic: Boolean = false
    /**
     * Toggled by each vedio_play click and decides whether the VideoView or the cover with its
     * play button is visible.
     */
    var isPlaying = false
    private var listSpecial: ArrayList<Int>? = null
    private var listColumn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_vedio_publish)
        initView()
    }

    private fun initView() {
        title_back_iv.setOnClickListener(this)
        vedio_play.setOnClickListener(this)
        // `userType` comes from BaseActivity; only values 2 and 3 show the report button.
        if (userType == 2 || userType == 3) {
            val button = findViewById(R.id.btn_upToMaster) as Button
            button.visibility = View.VISIBLE
        } else {
            val button = findViewById(R.id.btn_upToMaster) as Button
            button.visibility = View.GONE
        }
        commitButton.setOnClickListener(this)
        btn_upToMaster.setOnClickListener(this)
        // Every later step dereferences `model` with `!!`, so this extra must hold the article's
        // JSON.
        val vPosition = intent.getStringExtra("model")
        val gson = GsonUtils.fromJson(vPosition, VedioArtificle::class.java!!)
        model = gson
        val view = findViewById(R.id.ios_loading_publish) as ImageView
        view.visibility = View.VISIBLE//生成封面,起线程来开始生成这个东西
        // MediaMetadataRetriever fetches from the network and blocks, so it runs off the main
        // thread and hands its result back through `handler`.
        val thread = object : Thread() {
            override fun run() {
                super.run()
                this@MyArticleVedioEditPublishActivity.setVedioThumb(this@MyArticleVedioEditPublishActivity.model!!.mediaUrl!!, true)
            }
        }
        thread.start()
        val textView = findViewById(R.id.tvArticleTitles) as TextView
        textView.text = model!!.title
        val webView = findViewById(R.id.webView) as WebView
        webView.loadDataWithBaseURL(null, model!!.content, "text/html", "utf-8", null)
        Glide.with(this).load(model!!.cover).into(findViewById(R.id.iv_titlePage) as ImageView)
        val textView1 = findViewById(R.id.time) as TextView
        // The stored duration is in seconds and is scaled to milliseconds for DateUtil, e.g. 125
        // becomes 125000.
        textView1.text = DateUtil.changeDurationHour(model!!.duration.toLong() * 1000)
        listSpecial = ArrayList()
        // Columns with id -2 are left out of both the chips and listSpecial, so [5, -2, 7] shows
        // two chips. With a null or empty list no adapter is attached.
        if (model!!.columnList != null && model!!.columnList!!.size > 0) {
            listSpecial!!.clear()
            val specialSectionModels = ArrayList<SpecialSectionModel>()
            for (specialSectionModel in model!!.columnList!!) {
                if (specialSectionModel.columnId != -2) {
                    specialSectionModels.add(specialSectionModel)
                    listSpecial!!.add(specialSectionModel.columnId)
                }
            }
            adapter.setNewData(specialSectionModels)
            val recyclerView = findViewById(R.id.rlv_public_column) as RecyclerView
            recyclerView.adapter = adapter
        }
        // The horizontal layout manager is set even when no adapter was attached.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val recyclerView = findViewById(R.id.rlv_public_column) as RecyclerView
        recyclerView.layoutManager = layoutManager
    }
    /**
     * Property initializers run during construction, before onCreate, so the adapter exists when
     * initView calls setNewData.
     */
    var adapter: BaseQuickAdapter<SpecialSectionModel, BaseViewHolder> = object : BaseQuickAdapter<SpecialSectionModel, BaseViewHolder>(R.layout.item_column) {
        override fun convert(helper: BaseViewHolder, item: SpecialSectionModel) {
            helper.setText(R.id.tv_item_column, "#" + item.columnName)
        }
    }

    /**
     * On success it posts message 0. Any exception only hides the loading image on the UI thread,
     * so the frame view stays empty.
     */
    private fun setVedioThumb(path: String, isNet: Boolean) {
        baos = ByteArrayOutputStream()
        try {
            val bitmap = getVideoThumb(path, isNet)
            // PNG is lossless, so Android ignores the quality value of 50.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
            handler.sendEmptyMessage(0)
        } catch (e: Exception) {
            runOnUiThread { (findViewById(R.id.ios_loading_publish) as ImageView).visibility = View.GONE }
        }
    }

    /**
     * For network paths the overload that takes a header map is used, with an empty map.
     * frameAtTime picks a representative frame.
     */
    private fun getVideoThumb(path: String, isNet: Boolean): Bitmap {
        val media = MediaMetadataRetriever()
        if (isNet) {
            media.setDataSource(path, HashMap())
        } else {
            media.setDataSource(path)
        }
        return media.frameAtTime
    }

    private fun saveContent(ispublic: Boolean, isReport: Boolean) {
        isPublic = ispublic
        isEdit = intent.getBooleanExtra("isEdit", false)
        model!!.status = 1
        val event = MyArticleListEvent()
        event.tag = "add_vedio_article"
        EventBus.getDefault().post(event)
        ActivityUtils.finishToActivity(MyArticleVedioAddActivity::class.java, true)
    }

    private fun FormetFileSize(fileS: Long): Double {// 保留两位小数
        val df = DecimalFormat("#.00")
        return java.lang.Double.valueOf(df.format(fileS / 1048576.0))!!
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            // btn_upToMaster sends reported=true and commitButton sends reported=false. Otherwise
            // both submit the same data.
            R.id.btn_upToMaster
            -> {
                saveContentModel(true)
            }
            R.id.commitButton
            -> saveContentModel(false)
            R.id.vedio_play -> {
                if (isPlaying) {//一开始没有播放，后来变成播放状态，然后再次点击显示的是封面，播放状态显示的是播放的页面
                    (findViewById(R.id.vedio_playing) as VideoView).pause()
                    isPlaying = false
                    (findViewById(R.id.vedio_playing) as VideoView).visibility = View.GONE
                    (findViewById(R.id.vedio_fengmian) as ImageView).visibility = View.VISIBLE
                    (findViewById(R.id.button_play) as ImageView).visibility = View.VISIBLE
                } else {
                    (findViewById(R.id.vedio_playing) as VideoView).setVideoPath(model!!.mediaUrl)
                    (findViewById(R.id.vedio_playing) as VideoView).start()
                    // The path is set again on every start, so each replay begins at the start of
                    // the video rather than at the paused spot.
                    isPlaying = true
                    (findViewById(R.id.vedio_playing) as VideoView).visibility = View.VISIBLE
                    (findViewById(R.id.button_play) as ImageView).visibility = View.GONE
                    (findViewById(R.id.vedio_fengmian) as ImageView).visibility = View.GONE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Builds the request from `model` and sends it to CONTENTSAVE with publish always true.
     */
    fun saveContentModel(isReport: Boolean) {
        val map = HashMap<String, Any>()
        // The body is URL-encoded as UTF-8 first and then passed with HttpUrl.JIAMI_SKEY to
        // AesUtil.jiaMi.
        map["content"] = AesUtil.jiaMi(URLEncoder.encode((model!!.content)!!, "UTF-8"), HttpUrl.JIAMI_SKEY)
        map["coverUrl"] = model!!.cover!!
        map["title"] = model!!.title!!
        map["publish"] = true // 是否发布
        map["reported"] = isReport //是否上报主站
        // The stored duration is in seconds, as shown above, so it is sent as it is.
        map["duration"] = model!!.duration
        // A contentId of 0 is left out of the request entirely.
        if (model!!.contentId != 0) {
            map["contentId"] = model!!.contentId
        }
        map["contentType"] = 2
        // Takes the text after the last dot, so ".../clip.mp4" gives "mp4". A URL with no dot
        // gives lastIndexOf -1, and the whole URL is sent.
        map["mediaType"] = "" + model!!.mediaUrl!!.substring(model!!.mediaUrl!!.lastIndexOf(".") + 1)
        map["mediaUrl"] = model!!.mediaUrl!!
        // Unlike initView, this keeps every column id, including -2.
        if (model!!.columnList != null && model!!.columnList!!.size > 0) {
            val listSections = ArrayList<Int>()
            // The range 0..size-1 visits each index once. For three columns it reads indexes 0, 1
            // and 2.
            for (i in 0..model!!.columnList!!.size - 1) {
                listSections.add(model!!.columnList!!.get(i).columnId)
            }
            map["columnIds"] = listSections
        }
        val util = MyOkHttpUtil(this)
        util.doPost(HttpUrl.CONTENTSAVE, map, object : OkCallBack.MyCallBack {
            override fun onResponse(json: String, url: String) {
                // The callback is only acted on when the reply belongs to the CONTENTSAVE request.
                if (url.contains(HttpUrl.CONTENTSAVE)) {
                    val baseModel: BaseModel<Int> = Gson().fromJson(
                            json,
                            object : TypeToken<BaseModel<Int>>() {}.type)
                    // Only the result code "200" counts as success and shows "上传完成". Any other
                    // code shows "上传失败" and the screen stays open.
                    if (baseModel.resultInfo!!.resultCode == "200" //上传成功
                    ) {
                        ToastUtils.showShort("上传完成")
                        // Posts the same tag that list screens listen for, so they reload before
                        // the stack unwinds.
                        val event = MyArticleListEvent()
                        event.tag = "add_vedio_article"
                        EventBus.getDefault().post(event)
                        // With false, MyArticleListActivity itself stays open and only the
                        // activities above it, this one included, are finished.
                        ActivityUtils.finishToActivity(MyArticleListActivity::class.java, false)
                    } else {
                        ToastUtils.showShort("上传失败")
                    }
                }
            }
        })
    }
}
