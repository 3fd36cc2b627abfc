/*
 * Shows one article's detail. onCreate sets up the toolbar, the tag list and a prepared AgentWebX5
 * container, then posts a detail request whose JSON comes back in onResponse. A non-empty shareUrl
 * is loaded as a hosted page; otherwise the native layout is filled with tags, counts, date,
 * title, the HTML body and, for content type 2, a video page. Sharing takes two steps: typeClick
 * stores the chosen platform in shareType, and a later share-URL response builds a UMWeb, sends it
 * to that platform and reports the share through getContentBack. The lifecycle and key overrides
 * reach the web container only after a page has been loaded into it.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.just.agentwebX5.AgentWebX5
import com.just.agentwebX5.LogUtils
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleDetailModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailSharePercentActivity
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.UmengShareDialog

/**
 * Acts as its own click listener, HTTP callback and share-dialog listener, so every request result
 * and dialog choice ends up in this instance.
 */
class ArticleDetailWebActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, UmengShareDialog.ShareClickListener {
    /**
     * Holds the last parsed detail response. It stays null until that response arrives, which
     * onClick checks before opening the share statistics.
     */
    var model: ArticleDetailModel? = null
    /**
     * Set from each detail response, but the request parameters read contentId from the intent
     * instead.
     */
    private var contentId = 0
    /**
     * Built in onCreate without a URL; each go() call loads a page and returns the live instance.
     */
    var mAgentWebX5Pre : AgentWebX5.PreAgentWeb? = null
    /**
     * Null until a page is loaded, so every lifecycle and key hook checks it first.
     */
    var mAgentWebX5: AgentWebX5? = null
    /**
     * Read when a page finishes to decide whether to reveal the web view; RetryClickListener
     * resets it before reloading.
     */
    var loadError = false
    /**
     * Platform code from the share dialog: 1 is WeChat moments, 2 WeChat, 3 Sina, 4 QQ. Any other
     * value shares nothing.
     */
    private var shareType: Int = 0
    /**
     * Zero until a share-URL response supplies one; it is passed to the share dialog and reported
     * by getContentBack.
     */
    private var shareId = 0
    /**
     * Stays empty unless the launching intent carries a bannerId, which is then added to the
     * detail request.
     */
    private var bannerId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acticle_web)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRight).setOnClickListener(this)
        // Only user types 1 to 3 see the share-statistics entry; for others it is hidden and gets
        // no click listener.
        if (userType == 1 || userType == 2 || userType == 3){
            findViewById<LinearLayout>(R.id.llGoShareDetail).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llGoShareDetail).setOnClickListener(this)
        }else{
            findViewById<LinearLayout>(R.id.llGoShareDetail).visibility = View.GONE
        }
        // Read before getArticleDetail runs below, so the banner id is part of the first request.
        if (intent.hasExtra("bannerId")) {
            bannerId = intent.getStringExtra("bannerId")
        }
        val tagRecyclerView = findViewById<RecyclerView>(R.id.tagRecyclerView)
        tagRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tagRecyclerView.adapter = adapterTag
        // onResponse dereferences mAgentWebX5Pre, which is created just below, so the response
        // handling expects onCreate to have completed.
        getArticleDetail()
        // Prepares the container inside the web layout with no progress bar. No URL is loaded
        // until onResponse calls go().
        mAgentWebX5Pre = AgentWebX5.with(this)
                .setAgentWebParent(findViewById(R.id.web), LinearLayout.LayoutParams(-1, -1))
                .closeProgressBar()
                .createAgentWeb()
                .ready()
    }

    private fun showDialog() {
        startActivity(intent.setClass(this,webActivity::class.java))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the share SDK so its share callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        LogUtils.e("requestCode data is", "$requestCode,$resultCode,$data")
    }


    /**
     * 获取检稿单详情
     */
    private fun getArticleDetail() {
        // The LinkedHashMap keeps the parameters in insertion order: bannerId when present, then
        // contentId, then state.
        val map = LinkedHashMap<String, String>()
        if (bannerId.isNotEmpty()){
            map["bannerId"] = bannerId
        }
        // A missing contentId extra is sent as "0".
        map["contentId"] = intent.getIntExtra("contentId", 0).toString()
        map["state"] = "0"
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETCONTENTDETAIL, map, this)
    }

    /**
     * Requests a page URL for the content. The GETCONTENTDETAILURL branch of onResponse loads the
     * returned URL into the web container.
     */
    private fun getArticleDetailURL() {
        val map = LinkedHashMap<String, String>()
        map["contentId"] = intent.getIntExtra("contentId", 0).toString()
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETCONTENTDETAILURL, map, this)
    }

    /**
     * Renders each tag string as a coloured chip. Position 0 is yellow only when the model has a
     * contentTypeName, because onResponse then puts that name first; labels are blue. Example:
     * type "News" with labels [a, b] gives a yellow News chip, then blue a and blue b.
     */
    var adapterTag: BaseQuickAdapter<String, BaseViewHolder> = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {
        override fun convert(helper: BaseViewHolder, item: String) {

            val tv = helper.getView<TextView>(R.id.classTv)
            // Items equal to this placeholder are hidden rather than removed, so they still take
            // up a position.
            if (item != "无") {
                if (helper.adapterPosition == 0) {
                    // Reads model, so the adapter must receive data only after a detail response
                    // has been parsed.
                    if (model!!.data!!.contentTypeName!=null&&model!!.data!!.contentTypeName!!.isNotEmpty()){
                        tv.setTextColor(Color.parseColor("#E6A23C"))
                        tv.setBackgroundResource(R.drawable.tag_yellow)
                    }else{
                        tv.setTextColor(Color.parseColor("#409EFF"))
                        tv.setBackgroundResource(R.drawable.tag_blue)
                    }
                } else {
                    tv.setTextColor(Color.parseColor("#409EFF"))
                    tv.setBackgroundResource(R.drawable.tag_blue)
                }
                tv.text = item
                helper.itemView.visibility = View.VISIBLE
            } else {
                helper.itemView.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {

        // Responses are told apart by a substring match on the request URL, tried in this order.
        if (url.contains(HttpUrl.GETCONTENTDETAIL)) {
            model = Gson().fromJson<ArticleDetailModel>(json, ArticleDetailModel::class.java)

            // A non-empty shareUrl means the article is shown as a hosted page: the native layout
            // is hidden and host + "/" + shareUrl is loaded.
            if (model!!.data!!.shareUrl !=null && model!!.data!!.shareUrl!!.isNotEmpty()){
                findViewById<View>(R.id.layoutNoUrl).visibility = View.GONE
                findViewById<LinearLayout>(R.id.detailUrl).visibility = View.VISIBLE
                mAgentWebX5 = mAgentWebX5Pre!!.go(HttpUrl.host+"/"+model!!.data!!.shareUrl!!)
            }else{
                findViewById<View>(R.id.layoutNoUrl).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.detailUrl).visibility = View.GONE
                // The tag list starts with the content type name when it is present, followed by
                // all labels.
                val tagList: ArrayList<String> = ArrayList()
                if ((model!!.data!!.contentTypeName != null) && (model!!.data!!.contentTypeName!!.isNotEmpty())) {
                    tagList.add(model!!.data!!.contentTypeName!!)
                }
                if (model!!.data!!.labelStrList != null) {
                    tagList.addAll(model!!.data!!.labelStrList!!)
                }

                adapterTag.setNewData(tagList)
                contentId = model!!.data!!.contentId
                findViewById<TextView>(R.id.tvRead).text = model!!.data!!.readCount.toString()+" 阅读"
                findViewById<TextView>(R.id.tvShare).text = model!!.data!!.shareCount.toString()+" 分享"
                // A null flag or any value other than 0 shows the counter; only an explicit 0
                // hides it. The share counter below follows the same rule.
                if (model!!.data!!.isShowReadbutton==null||model!!.data!!.isShowReadbutton!=0){
                    findViewById<TextView>(R.id.tvRead).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tvRead).visibility = View.GONE
                }
                if (model!!.data!!.isShowSharebutton==null||model!!.data!!.isShowSharebutton!=0){
                    findViewById<TextView>(R.id.tvShare).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tvShare).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvDate).text = model!!.data!!.publishTime.toString()
                findViewById<TextView>(R.id.tv_manuscript_detail_title).text = model!!.data!!.title
                contentId = model!!.data!!.contentId
                // Built for every response but loaded only when contentType is 2; cover and
                // mediaUrl are appended as query values as given.
                val videoUrl = HttpUrl.host+"/video.html?poster=" + model!!.data!!.cover + "&video=" + model!!.data!!.mediaUrl
                // Wraps the body HTML in a style that caps image width at 100% so images fit the
                // view. This uses the platform WebView, which is separate from the AgentWebX5
                // container.
                findViewById<android.webkit.WebView>(R.id.webView).loadDataWithBaseURL(null,
                        "<body> <style>img{max-width:100%}</style>" + model!!.data!!.content + "</body>",
                        "text/html", "utf-8", null)
                // Content type 2 also shows the video page, loaded in the AgentWebX5 container.
                if (model!!.data!!.contentType == 2) {
                    findViewById<LinearLayout>(R.id.vedio_webview).visibility = View.VISIBLE
                    mAgentWebX5 = mAgentWebX5Pre!!.go(videoUrl)
                } else {
                    findViewById<LinearLayout>(R.id.vedio_webview).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvAuthor).text = "提交人：" + model!!.data!!.areaName + " " + model!!.data!!.authorName
            }
        } else if (url.contains(HttpUrl.GETCONTENTDETAILURL)) {
            // The data field is read as the URL string. A null response, null data or empty data
            // shows a toast instead of loading a page.
            val baseModel = Gson().fromJson(json, BaseModel::class.java) as BaseModel<String>
            contentId = model!!.data!!.contentId
            if (baseModel==null || baseModel.data==null || baseModel.data!!.isEmpty()){
                ToastUtils.showLong("未获取到文稿详情")
            }else{
                mAgentWebX5 = mAgentWebX5Pre!!.go(baseModel.data!!)
            }
        }else if(url.contains(HttpUrl.GETCONTENTSHAREURL)){
            // The share-URL response reuses ArticleDetailModel; its data supplies the link, title,
            // description, thumbnail and shareId.
            val shareModel = Gson().fromJson<ArticleDetailModel>(json, ArticleDetailModel::class.java)
            val data = shareModel.data!!
            var image: UMImage
            // A null or empty url falls back to the launcher icon as the thumbnail.
            if (data.url == null || data.url!! == ""){
                image = UMImage(this, R.mipmap.ic_launcher)//资源文件
            }else{
                image = UMImage(this, data.url)//网络文件
            }

            val web = UMWeb(data.shareUrl)
            web.title = data.title//标题
            web.setThumb(image) //缩略图
            web.description = data.desc //描述
            // Stored before sharing so that getContentBack and the next share dialog use this
            // share's id.
            shareId = data.shareId
            // shareType comes from the last typeClick call. An unmatched value sends nothing but
            // is still reported below.
            when (shareType) {
                1 -> {
                    ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web)
                            .setCallback(umShareListener)//回调监听器
                            .share()
                }
                2 -> {
                    ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web)
                            .setCallback(umShareListener)//回调监听器
                            .share()
                }
                3 -> {
                    ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(web)
                            .setCallback(umShareListener)//回调监听器
                            .share()
                }
                4 -> {
                    ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(web)
                            .setCallback(umShareListener).share()
                }
            }

            // Runs right after the share starts, not from the share callback, so the share is
            // reported even if the user cancels or the share fails.
            getContentBack()
        }
    }

    private fun getContentBack(){
        // When a connected network is available, the record goes to PostDataUtil. Offline, it is
        // written under USERINFO/shareList as a JSON array that holds only this record.
        var detail : NetworkInfo?= (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        var paramsMap = HashMap<String, Any>()
        // contentId is stored as a string while shareId stays an Int, which is why the map's
        // values are typed Any.
        paramsMap["contentId"] = intent.getIntExtra("contentId", 0).toString()
        paramsMap["shareId"] = shareId
        if (null != detail && detail.isConnected) {
            PostDataUtil.getContentBack(this,paramsMap)
        }else{
            // offline: keep the share record locally
            val sentPath = ArrayList<Any>()
            sentPath.add(paramsMap)
            SharedPrefsUtil().putValue(this, "USERINFO", "shareList", GsonUtils.toJson(sentPath))
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.llGoShareDetail ->{
                // model stays null until the detail response has been parsed.
                if (model==null){
                    ToastUtils.showShort("请等待获取到文章详情后再查看")
                    return
                }
                val document = Intent(this, ArticleDetailSharePercentActivity::class.java)
                document.putExtra("areaId",getUserInfo("areaId"))
                document.putExtra("contentId",intent.getIntExtra("contentId", 0).toString())
                // The areaName extra carries the article title, not an area name.
                document.putExtra("time",HttpUrl.DEFAULT_TIME)
                document.putExtra("areaName",model!!.data!!.title)
                startActivity(document)
            }
            R.id.llRight -> {
                // Passes the current shareId, which is 0 before any share response, and the cid
                // extra from the intent.
                UmengShareDialog(this, intent.getIntExtra("contentId", 0), shareId, intent.getStringExtra("cid"), this, this).show()
            }
        }
    }

    /**
     * Toasts share outcomes. A null platform in onResult or onCancel produces no message.
     */
    var umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: com.umeng.socialize.bean.SHARE_MEDIA?) {
            LogUtils.e("plat", "platform" + platform)
            if (platform != null) {
                when (platform) {
                    SHARE_MEDIA.WEIXIN -> {
                        toast("微信分享成功")
                    }
                    SHARE_MEDIA.QQ -> {
                        toast("QQ分享成功")
                    }
                    else -> toast("分享成功")
                }
            }

        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            // Errors without a non-empty message are ignored. A message containing 2008 gets a
            // platform-specific toast for WeChat, QQ and Sina, and none for other platforms. Any
            // other message gives a generic failure toast that names the platform.
            if (t != null && t.message != null && "" != t.message) {
                if (t.message.toString().contains("2008")) {
                    when (platform) {
                        SHARE_MEDIA.WEIXIN -> toast("微信没有安装")
                        SHARE_MEDIA.QQ -> toast("QQ没有安装")
                        SHARE_MEDIA.SINA -> toast("新浪微博没有安装")
                        else -> {
                        }
                    }
                } else {
                    toast(platform.toString() + " 分享失败")
                }
            }
        }

        override fun onCancel(platform: com.umeng.socialize.bean.SHARE_MEDIA?) {
            if (platform != null) {
                when (platform) {
                    SHARE_MEDIA.WEIXIN -> {
                        toast("微信分享取消")
                    }
                    SHARE_MEDIA.QQ -> {
                        toast("QQ分享取消")
                    }
                    SHARE_MEDIA.SINA -> {
                        toast("新浪微博分享取消")
                    }
                    else -> toast("分享取消")
                }
            }
        }
    }

    /**
     * Only records the platform; the share itself happens when the share-URL response arrives.
     */
    override fun typeClick(type: Int) {
        shareType = type

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cache and destroys only the instance returned by the last go() call.
        if (null != mAgentWebX5) {
            mAgentWebX5!!.clearWebCache();
            mAgentWebX5!!.destroy()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Lets the web container consume the key first; the activity's default handling applies
        // only when it does not.
        if (null != this.mAgentWebX5 && this.mAgentWebX5!!.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the web page before the activity pauses, mirroring onResume, which resumes it before
     * the activity resumes.
     */
    override fun onPause() {
        if (null != this.mAgentWebX5 ) {
            mAgentWebX5!!.webLifeCycle.onPause()
        }
        super.onPause();

    }

    override fun onResume() {
        if (null != this.mAgentWebX5 ) {
            mAgentWebX5!!.webLifeCycle.onResume()
        }
        super.onResume();
    }



    private val mWebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: com.tencent.smtt.sdk.WebView, url: String, favicon: Bitmap?) {

        }

        // When a page finishes and loadError is not set, the error view is hidden and both the
        // page and its container are shown.
        override fun onPageFinished(webView: com.tencent.smtt.sdk.WebView, s: String) {
            super.onPageFinished(webView, s)
            if (!loadError) {
                findViewById<LinearLayout>(R.id.mErrorView).visibility = View.GONE;
                webView.visibility = View.VISIBLE;
                findViewById<LinearLayout>(R.id.web).visibility = View.VISIBLE;
            }
        }

        override fun onReceivedError(webView: com.tencent.smtt.sdk.WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)

        }
    }


}
