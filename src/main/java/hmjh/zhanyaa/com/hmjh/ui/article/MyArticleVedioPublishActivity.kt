/*
 * Shows a preview of a video article handed over through the intent and saves it to the server,
 * either as a normal publish or as a report. initView reads the intent extras into the activity's
 * fields and fills the column and tag lists. It then starts a background thread that grabs a video
 * frame into baos and posts message 0 to handler, which shows the bytes as the cover on the main
 * thread. onClick sends the back, save, report and play buttons to their actions. saveContent
 * builds the request from item, listColumn, contentTypeId and selectedYanPanList, and on result
 * code "200" returns to MyArticleListActivity.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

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
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_my_article_vedio_publish.*

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.text.DecimalFormat

class MyArticleVedioPublishActivity : BaseActivity(),View.OnClickListener {
    private var isEdit = false
    private var isPublic = false
    private var contentId: String? = null
    /**
     * Decides whether a tap on vedio_play pauses or starts playback, and is flipped on each tap.
     */
    var isPlaying = false
    private var isListFrom = false
    /**
     * Holds an empty instance until initView replaces it with the article parsed from the "item"
     * extra, which everything else reads.
     */
    var item = VedioArtificle()
    private var contentTypeName: String? = ""
    private var contentTypeId: String? = ""
    /**
     * Written by the thumbnail thread and read by handler after message 0, and replaced on each
     * setVedioThumb call.
     */
    var baos: ByteArrayOutputStream? = null
    /**
     * Stays empty unless a usable "labelStrList" extra arrives, and each entry's tagId is sent as
     * a label id.
     */
    private var selectedYanPanList: MutableList<LabelStrList> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_vedio_publish)
        initView()
    }

    private fun initView(){
        title_back_iv.setOnClickListener(this)
        commitButton.setOnClickListener(this)
        // The report button is shown only for user types 2 and 3, and it calls saveContent with
        // isReport set to true.
        if (getUserType()!=2&&getUserType()!=3){
            btn_upToMaster.visibility=View.GONE
        }else{
            btn_upToMaster.visibility=View.VISIBLE
        }
        btn_upToMaster.setOnClickListener(this)
        vedio_play.setOnClickListener(this)
        if (intent!=null){
            isEdit =  intent.getBooleanExtra("isEdit",false)
            isListFrom = intent.getBooleanExtra("isListFrom",false)
            val listColumnStr = intent.getStringExtra("listColumn")
            listColumn = Gson().fromJson(listColumnStr,object :TypeToken<ArrayList<SpecialSectionModel>>(){}.type)
            contentId = intent.getStringExtra("contentId")
            item = GsonUtils.fromJson(intent.getStringExtra("item"),VedioArtificle().javaClass)
            contentTypeName = intent.getStringExtra("contentTypeName")
            contentTypeId = intent.getStringExtra("contentTypeId")
            var labelStrList = intent.getStringExtra("labelStrList")
            // Skips a missing, empty or placeholder value, so the selected labels stay empty
            // instead of failing to parse.
            if (labelStrList!=null && labelStrList.isNotEmpty() && labelStrList != "无"&& labelStrList != "null") {
                selectedYanPanList = Gson().fromJson(
                    labelStrList,
                    object : TypeToken<List<LabelStrList?>?>() {}.type
                )
            }

        }
        listSpecial = ArrayList()
        rlv_public_column.adapter = adapter
        if (listColumn!= null&&listColumn.size > 0) {
            adapter.setNewData(listColumn)
        }
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rlv_public_column.layoutManager = mLinearLayoutManager

        tvArticleTitles.setText(item.title)

        // The loading indicator stays up until handler receives message 0.
        ios_loading_publish.visibility =View.VISIBLE
        // Frame extraction can block and may read a remote URL, so it runs off the main thread.
        // The local path vedioWhere is preferred, and mediaUrl is treated as a network source only
        // when that path is empty.
        object :Thread(){
            override fun run() {
                super.run()
                if (item.vedioWhere!=null&&item.vedioWhere.isNotEmpty()){
                    setVedioThumb(item.vedioWhere,false)
                }else{
                    setVedioThumb(item.mediaUrl,true)
                }
            }
        }.start()
        Glide.with(this).load(item.cover).into(iv_titlePage)
        // item.duration is in milliseconds, since saveContent divides it by 1000 before sending.
        time.text = DateUtil.changeDurationHour(item.duration)
        //加载html文档
        webView.loadDataWithBaseURL(null, item.content, "text/html", "utf-8", null)

        val mLinearLayoutManager1 = LinearLayoutManager(this)
        mLinearLayoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = mLinearLayoutManager1
        tagRecyclerView.adapter = tagAdapter
        // The content type name goes first with type 1, followed by the selected labels, because
        // tagAdapter styles position 0 differently.
        var listTagList = ArrayList<LabelStrList>()
        if (contentTypeName != null && contentTypeName!!.isNotEmpty()) {
            val stringLabel = LabelStrList()
            stringLabel.tagName = contentTypeName
            stringLabel.type = 1
            listTagList.add(stringLabel)
        }
        listTagList.addAll(selectedYanPanList)
        tagAdapter.setNewData(listTagList)
    }

    /**
     * Compresses the grabbed frame as PNG into a fresh baos. If grabbing fails, the exception is
     * printed and baos stays empty, but the message is still sent so the loading indicator is
     * hidden.
     */
    private fun setVedioThumb(path: String, net: Boolean) {
        baos = ByteArrayOutputStream()
        try {
            val s = getVideoThumb(path, net)
            s.compress(Bitmap.CompressFormat.PNG, 50, baos)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        handler?.sendEmptyMessage(0)
    }

    private fun getVideoThumb(path: String, net: Boolean): Bitmap {
        val media = MediaMetadataRetriever()
        if (net) {
            val headers = HashMap<String, String>()
            // Remote sources use the overload that takes a header map, which is empty here.
            media.setDataSource(path, headers)
        } else {
            media.setDataSource(path)
        }
        // A null frame becomes an exception at this non-null return, and setVedioThumb catches it.
        return media.frameAtTime
    }


    /**
     * Position 0 is drawn yellow when contentTypeName is non-empty, since it then holds the
     * content type tag. Otherwise every tag is blue; for example, with no content type, the first
     * selected label at position 0 is blue.
     */
    private val tagAdapter = object:BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item){
        override fun convert(helper: BaseViewHolder, item: LabelStrList) {
            val tagName = helper.getView<TextView>(R.id.classTv)
            if (helper.adapterPosition==0){
                if (contentTypeName!!.isEmpty()){
                    tagName.setTextColor(Color.parseColor("#409EFF"))
                    tagName.setBackgroundResource(R.drawable.tag_blue)
                }else{
                    tagName.setTextColor(Color.parseColor("#E6A23C"))
                    tagName.setBackgroundResource(R.drawable.tag_yellow)
                }
            }else{
                tagName.setTextColor(Color.parseColor("#409EFF"))
                tagName.setBackgroundResource(R.drawable.tag_blue)
            }
            tagName.text = item.tagName
        }
    }

    /**
     * Created on the main thread with the activity, so dispatchMessage runs there and can touch
     * views. The isDestroyed check keeps Glide from loading into a destroyed activity when the
     * thread finishes late.
     */
    var handler: Handler = object: Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg!!.what==0){
                if (!isDestroyed){
                    Glide.with(this@MyArticleVedioPublishActivity)
                            .load(baos?.toByteArray())
                            .into(vedio_fengmian)
                    button_play.visibility=View.VISIBLE
                    ios_loading_publish.visibility =View.GONE
                }
            }
        }
    }


    /**
     * Builds the save request. The content is URL-encoded first and then passed through
     * AesUtil.jiaMi with HttpUrl.JIAMI_SKEY, while isReport decides the "reported" flag.
     */
    fun saveContent(isPublish: Boolean,isReport:Boolean){
        val map = HashMap<String,Any>()
        map["content"] = AesUtil.jiaMi(URLEncoder.encode(item!!.content!!,"UTF-8"),HttpUrl.JIAMI_SKEY)
        map["coverUrl"] = item.cover
        map["title"] = item.title
        // Column ids are sent only when at least one column came in the intent.
        if (listColumn != null && listColumn.size > 0) {
            val list = ArrayList<Int>()
            for (i in listColumn.indices) {
                list.add(listColumn[i].columnId)
            }
            map["columnIds"] = list
        }

        // Converts milliseconds to seconds for the server.
        map["duration"] = (item.duration)/1000
        map["publish"] = true
        map["reported"] = isReport
        // A contentId of 0 is left out of the request, and a nonzero id is sent so the server
        // targets that article.
        if (item.contentId!=0){
            map["contentId"] = item.contentId
        }
        map["contentType"] = 2
        // Takes the text after the last dot of vedioUrl, so "clip.mp4" gives "mp4". With no dot,
        // lastIndexOf returns -1 and the whole URL is used.
        map["mediaType"] = item.vedioUrl.substring(item.vedioUrl.lastIndexOf(".")+1)
        map["mediaUrl"] = item.vedioUrl
        // Throws if the "contentTypeId" extra was missing.
        map["contentTypeId"] = contentTypeId!!
        var labels = ArrayList<Int>()
        for (i in selectedYanPanList.indices){
            labels.add(selectedYanPanList[i].tagId!!)
        }

        map["labelIds"] = labels

        MyOkHttpUtil(this,false)
                .doPost(HttpUrl.CONTENTSAVE,map,object: OkCallBack.MyCallBack {
                    override fun onResponse(json: String, url: String) {
                        // Only responses for the save URL are handled.
                        if (url.contains(HttpUrl.CONTENTSAVE)){
                            val bean = Gson().fromJson<BaseModel<Int>>(json, object : TypeToken<BaseModel<Int>>() {}.type)

                            if (bean.resultInfo!!.resultCode=="200"){
                                // Closes the activities above MyArticleListActivity and keeps that
                                // list screen open.
                                ActivityUtils.finishToActivity(MyArticleListActivity::class.java,false)
                            }else{
                                ToastUtils.showLong(bean.resultInfo!!.resultMsg)
                            }
                        }
                    }
                })
    }
    private fun FormetFileSize(fileS: Long): Double {//转换文件大小
        val df = DecimalFormat("#.00")
        var fileSizeString = df.format(fileS / (1024.0 * 1024.0)).toDouble()
        return fileSizeString;
    }
    /**
     * Shows each column name with a "#" prefix in the horizontal column list.
     */
    var adapter: BaseQuickAdapter<SpecialSectionModel, BaseViewHolder> = object: BaseQuickAdapter<SpecialSectionModel, BaseViewHolder>(R.layout.item_column) {
        override fun convert(helper: BaseViewHolder?, item: SpecialSectionModel?) {
            helper!!.setText(R.id.tv_item_column,"#" + item!!.columnName)
        }
    }
    private var listColumn: ArrayList<SpecialSectionModel> = ArrayList()
    private var listSpecial: ArrayList<Int>? =  null
    override fun onClick(v: View) {
        when(v.id){
            R.id.title_back_iv->{ //返回键
                finish()
            }
            R.id.btn_upToMaster->{
                saveContent(true,true)
            }
            R.id.commitButton->{
                saveContent(true,false)
            }
            // Pausing hides the player and shows the cover and play button again. Starting sets
            // the path again on each tap, preferring vedioWhere over mediaUrl as the thumbnail
            // code does.
            R.id.vedio_play->{
                if (isPlaying){
                    vedio_playing.pause()
                    isPlaying=false
                    vedio_playing.visibility = View.GONE
                    vedio_fengmian.visibility = View.VISIBLE
                    button_play.visibility = View.VISIBLE
                }else{
                    if (item.vedioWhere!=null&&item.vedioWhere.isNotEmpty()){
                        vedio_playing.setVideoPath(item.vedioWhere)
                    }else{
                        vedio_playing.setVideoPath(item.mediaUrl)
                    }
                    vedio_playing.start()
                    isPlaying=true
                    vedio_playing.visibility = View.VISIBLE
                    button_play.visibility = View.GONE
                    vedio_fengmian.visibility = View.GONE
                }
            }
        }
    }
}
