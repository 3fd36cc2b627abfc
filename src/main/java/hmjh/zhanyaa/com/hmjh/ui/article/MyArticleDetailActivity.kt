/*
 * Shows the details of one submitted article: its title, counts, tags, HTML body, an optional
 * video and its audit record list. It also lets the user share the article through the Umeng share
 * SDK. On creation the views are set up and the audit record request is posted for the contentId
 * taken from the intent. onResponse then tells the replies apart by URL: the audit record reply
 * fills the screen, and the share URL reply builds the share payload. For the share URL reply,
 * shareType must already be set by typeClick from the share dialog. After the share starts, the
 * share is reported to the server, or queued in preferences when the device is offline.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.just.agentwebX5.AgentWebX5
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.RecordListAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleDetailModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.ManuscriptDetailModel
import hmjh.zhanyaa.com.hmjh.model.RecordListModel
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailSharePercentActivity
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.UmengShareDialog
import kotlinx.android.synthetic.main.activity_manuscript_review_detail.*

class MyArticleDetailActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, UmengShareDialog.ShareClickListener {
    // Callback from UmengShareDialog that records which platform to use. It must run before the
    // share URL reply arrives, because onResponse reads shareType then; if it is still 0, no
    // platform branch matches.
    override fun typeClick(type: Int) {
        shareType = type
    }

    // Stays null until the first audit record reply is parsed. It is assigned even when resultCode
    // is not "200", so a non-null value does not guarantee that data was filled in.
    var model: ManuscriptDetailModel? = null
    // Set by mWebViewClient when a load error is reported; it keeps onPageFinished from revealing
    // the video views.
    var loadError = false
    var areaType: List<RecordListModel>? = null
    private var mRecordAdapter: RecordListAdapter? = null


    // Starts at 0 and takes the shareId from the share URL reply; getContentBack sends it, and the
    // share dialog is built with the current value.
    private var shareId = 0

    //文章状态
    private var articleState = 0

    // Null until an article with contentType 2 loads its video page; the lifecycle and key
    // handlers below check for null for this reason.
    var mAgentWebX5: AgentWebX5? = null
    // Prepared once in initData with the video container as its parent, so the video page can be
    // started later with go(webUrl) from onResponse.
    var mAgentWebX5Pre: AgentWebX5.PreAgentWeb? = null
    // Platform code from typeClick: 1 WeChat moments, 2 WeChat, 3 Sina, 4 QQ, as mapped in
    // onResponse.
    private var shareType: Int = 0
    private var isChanged = true
    private var contentId = ""
    private var areaTypes = ""
    // Placeholder video page address; onResponse replaces it with one built from the article's
    // cover and mediaUrl before anything loads it.
    var webUrl = HttpUrl.host + "/video.html?poster=http://files.example/file/20190812/8c070ace287d4da294012614a8980794.jpg&video=http://files.example/file/201908/20190812184203-3AGov.mp4"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manuscript_review_detail)
        // All setup and the first network request happen here; the screen has no other entry
        // point.
        initData()
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        title_tv.text = "文稿详情" //初始的时候显示“文稿详情”
        // Only readies the AgentWebX5 inside vedio_webview and loads nothing; a URL is given
        // later, and only for video articles.
        mAgentWebX5Pre = AgentWebX5.with(this)
            .setAgentWebParent(vedio_webview, LinearLayout.LayoutParams(-1, -1))
            .closeProgressBar()
            .createAgentWeb()
            .ready()
        val webSetting = tv_manuscript_webView_content.settings
        webSetting.javaScriptEnabled = true

        // The mixed-content mode setting is applied only above API 21.
        if (Build.VERSION.SDK_INT > 21) {
            tv_manuscript_webView_content.getSettings().setMixedContentMode(0);
        }
        // Network images are allowed so that img tags in the article HTML can load.
        tv_manuscript_webView_content.getSettings().setBlockNetworkImage(false);
        // The id arrives as an Int extra and is kept as a String for the request maps; a missing
        // extra becomes "0".
        contentId = intent.getIntExtra("contentId", 0).toString()
        // The request is posted before the adapters are attached, but its reply is delivered
        // through onResponse, which uses mRecordAdapter and adapterTag.
        getContentAuditRecord()
        mRecordAdapter = RecordListAdapter()
        ord_rlv_audit_record.layoutManager = LinearLayoutManager(this)
        ord_rlv_audit_record.adapter = mRecordAdapter
        val mLinearLayoutManager = LinearLayoutManager(this)
        // Tags are laid out in one horizontal row.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        tagRecyclerView.setLayoutManager(mLinearLayoutManager);
        tagRecyclerView.adapter = adapterTag
    }

    private fun getContentAuditRecord() {
        val hashMap=LinkedHashMap<String,String>()
                hashMap.put("contentId",contentId)
        // The reply comes back to this activity's onResponse, where the URL is matched against
        // CONTENTAUDITRECORD.
        MyOkHttpUtil(this).doPost(HttpUrl.CONTENTAUDITRECORD, hashMap, this)

    }

    /**
     * 数据加载完成
     */
    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun onResponse(json: String, url: String) {
        // Replies are routed by checking whether the request URL contains a known endpoint; a
        // reply for any other URL is ignored.
        if (url.contains(HttpUrl.CONTENTAUDITRECORD)){
            model = Gson().fromJson(json, ManuscriptDetailModel::class.java)
            // Only a "200" result updates the views; any other code leaves the screen in its
            // initial state.
            if (model?.resultInfo!!.resultCode.equals("200")) {
                // Tag order matters: a non-empty contentTypeName goes first with type 1, then
                // every checked label follows. adapterTag relies on this order to colour position
                // 0. For example, a type name plus two checked labels gives three tags, and only
                // the first is yellow.
                val tagList = ArrayList<LabelStrList>()
                if (model!!.data!!.contentTypeName != null) {
                    if (model!!.data!!.contentTypeName!!.length > 0) {
                        val item = LabelStrList()
                        item.tagName = model!!.data!!.contentTypeName
                        item.type = 1
                        tagList.add(item)
                    }
                }
                if (model!!.data!!.labelList != null) {
                    for (labelInfo2 in model!!.data!!.labelList!!) {
                        if (labelInfo2.checked) {
                            tagList.add(labelInfo2)
                        }
                    }
                }
                adapterTag.setNewData(tagList)
                tv_manuscript_detail_title.text = model!!.data!!.title
                tv_manuscript_read.text = model!!.data!!.readCount.toString() + "阅读"
                tv_manuscript_share.text = model!!.data!!.shareCount.toString() + "分享"
                tv_manuscript_detail_time.text = model!!.data!!.applyTime
                // The video page address is built from the article's cover and mediaUrl, which are
                // passed as the poster and video query values.
                webUrl = HttpUrl.host + "/video.html?poster=" + model!!.data!!.cover + "&video=" + model!!.data!!.mediaUrl
                model!!.data!!.contentAreaType

                ord_ll_audit_record.visibility = View.VISIBLE

                // Only content with status 1 gets the share button. Users whose type is 1, 2 or 3
                // also get the link to the share statistics screen.
                if (model!!.data!!.contentStatus == 1) {
                    llRight.setVisibility(View.VISIBLE)
                    if (getUserType() == 1 || getUserType() == 2 || getUserType() == 3) {
                        llGoShareDetail.setVisibility(View.VISIBLE)
                        llGoShareDetail.setOnClickListener(this)
                    } else {
                        llGoShareDetail.setVisibility(View.GONE)
                    }
                    llRight.setOnClickListener(this)
                } else {
                    llRight.setVisibility(View.GONE)
                    llGoShareDetail.setVisibility(View.GONE)
                }

                // The HTML body is loaded with no base URL, so the article must use absolute
                // links. The injected style limits images to 90% of the width so they fit the
                // screen.
                tv_manuscript_webView_content.loadDataWithBaseURL(
                    null,
                    "<body> <style>img{max-width:90%}</style>${model?.data!!.content}</body>",
                    "text/html",
                    "utf-8",
                    null
                )
                // Only contentType 2 shows the video area and loads webUrl, which creates
                // mAgentWebX5.
                if (model!!.data!!.contentType == 2) {
                    vedio_webview.visibility = View.VISIBLE
                    mAgentWebX5 = mAgentWebX5Pre!!.go(webUrl)

                } else {
                    vedio_webview.visibility = View.GONE
                }
                tvAuthor.text = "提交人：" + (if ((model!!.data!!.areaName == null)) "(${model!!.data!!.areaName})" else (model!!.data!!.areaName)) + " " + model!!.data!!.authorName
                // The audit history rows are taken from the reply's recordList and handed to the
                // record adapter.
                areaType = model!!.data!!.recordList
                mRecordAdapter?.setNewData(areaType)
            }
        }else if (url.contains(HttpUrl.GETCONTENTSHAREURL)){
            // A second reply type. It carries the share link, title, description, thumbnail URL
            // and the shareId for this share.
            val model = Gson().fromJson(json,ArticleDetailModel::class.java)
            val dataUrl = model.data!!.url
            val umWeb: UMWeb
            var thumb: UMImage
            // A null or empty thumbnail URL falls back to the launcher icon, so the share card
            // always has an image.
            if (dataUrl == null || dataUrl == "") {
                thumb = UMImage(this, R.mipmap.ic_launcher)
            } else {
                thumb = UMImage(this, dataUrl)
            }
            umWeb = UMWeb(model.data!!.shareUrl)
            umWeb.setTitle(model.data!!.title)
            umWeb.setThumb(thumb)
            umWeb.description = model.data!!.desc

            shareId = model.data!!.shareId

            // The platform comes from shareType; each branch sends the same UMWeb and reports its
            // result to umShareListener.
            when (shareType) {
                1 -> {
                    ShareAction(this@MyArticleDetailActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb)
                        .setCallback(umShareListener).share()
                }
                2 -> {
                    ShareAction(this@MyArticleDetailActivity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb)
                        .setCallback(umShareListener).share()
                }
                3 -> {
                    ShareAction(this@MyArticleDetailActivity).setPlatform(SHARE_MEDIA.SINA).withMedia(umWeb)
                        .setCallback(umShareListener).share()
                }
                4 -> {
                    ShareAction(this@MyArticleDetailActivity).setPlatform(SHARE_MEDIA.QQ).withMedia(umWeb)
                        .setCallback(umShareListener).share()
                }
            }
            // The share is reported once the share action has been started, even when shareType
            // matched no platform.
            this.getContentBack()
        }
    }
    // Reports a share with the contentId and the shareId taken from the last share URL reply.
    private fun getContentBack() {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val map = HashMap<String, Any>()
        map["contentId"] = contentId
        map["shareId"] = shareId
        // When the device is online, the map is passed to PostDataUtil.getContentBack. Otherwise a
        // one-element list holding the map is stored as JSON under "shareList" in the "USERINFO"
        // preferences.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            PostDataUtil.getContentBack(this@MyArticleDetailActivity, map)
        } else {
            val list = ArrayList<Any>()
            list.add(map)
            val sharedPrefsUtil = SharedPrefsUtil()
            val strList = GsonUtils.toJson(list)
            sharedPrefsUtil.putValue(this@MyArticleDetailActivity, "USERINFO", "shareList", strList)
        }

    }

    // Hides the error view and shows the video views when a page finishes, unless an error was
    // recorded first.
    private val mWebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
            // Errors reported during loading set loadError before onPageFinished, so a failed page
            // keeps the video views in their current state.
            if (!loadError) {
                vedio_webview_error.visibility = View.GONE
                webView!!.visibility = View.VISIBLE
                vedio_webview.visibility = View.VISIBLE
            }
        }

        override fun onReceivedError(
            webView: WebView?,
            webResourceRequest: WebResourceRequest?,
            webResourceError: WebResourceError?
        ) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            loadError = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The content WebView is detached from its parent, pointed at a blank page, has its
        // clients cleared and is then destroyed.
        if (tv_manuscript_webView_content != null) {
            tv_manuscript_webView_content.clearHistory()

            val parent = tv_manuscript_webView_content.parent as ViewGroup
            parent.removeView(tv_manuscript_webView_content)
            tv_manuscript_webView_content.loadUrl("about:blank")
            tv_manuscript_webView_content.stopLoading()
            tv_manuscript_webView_content.setWebChromeClient(null)
            tv_manuscript_webView_content.setWebViewClient(null)
            tv_manuscript_webView_content.destroy()
        }
        // The video page's lifecycle is ended only if one was created.
        if (mAgentWebX5 != null){
            mAgentWebX5!!.webLifeCycle.onDestroy(); //生命周期
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the share SDK so that it can finish the share flow and call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode data is", "$requestCode," + "$resultCode,"+data);
    }
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (mAgentWebX5 != null) {
            // The video page handles the key first, for example back navigation inside it; only an
            // unhandled key reaches the activity.
            if (mAgentWebX5!!.handleKeyEvent(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    override fun onPause() {
        // The video page is paused before the activity itself, and in onResume it is resumed
        // before super.
        if (mAgentWebX5 != null) {
            mAgentWebX5!!.webLifeCycle.onPause(); //生命周期
        }
        super.onPause()
    }

    override fun onResume() {
        if (mAgentWebX5 != null) {
            mAgentWebX5!!.webLifeCycle.onResume();
        }
        super.onResume()

    }




    /**
     * 处理点击事件
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.llGoShareDetail -> {
                // Opening share statistics needs the loaded model, because its title is passed as
                // the areaName extra.
                if (model == null) {
                    ToastUtils.showShort("请等待获取到文章详情后再查看")
                    return
                }
                startActivity(
                    Intent(
                        this@MyArticleDetailActivity,
                        ArticleDetailSharePercentActivity::class.java
                    )
                        .putExtra("areaId", getUserInfo("areaId"))
                        .putExtra("contentId", contentId.toString())
                        .putExtra("time", HttpUrl.DEFAULT_TIME)
                        .putExtra("areaName", model!!.data!!.title)
                )
            }
            R.id.llRight -> {
                // The dialog gets the Int contentId from the intent, the current shareId and the
                // "cid" extra. The activity is passed for the last two arguments, and as a
                // ShareClickListener it receives typeClick.
                UmengShareDialog(this, intent.getIntExtra("contentId", 0), shareId,intent.getStringExtra("cid"),this@MyArticleDetailActivity,this@MyArticleDetailActivity).show()
            }
        }
    }

    //分享回调
    var umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {

            val plat = share_media.toString()
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            LogUtils.e("plat", "platform$platform")

            // Success is reported only when the platform is known: QQ and WeChat get their own
            // message, and any other platform gets a general one.
            if (platform != null) {
                when (platform) {
                    SHARE_MEDIA.QQ -> {
                        toast("QQ分享成功")
                    }
                    SHARE_MEDIA.WEIXIN->{
                        toast("微信分享成功")
                    }
                    else -> toast("分享成功")
                }
            }
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            // An error with no message, or an empty message, is dropped without any toast.
            if (t == null || t!!.message == null || "" == t!!.message)
                return
            val message = t!!.message.toString()
            // When the message contains "2008", WeChat, QQ and Sina each get a not-installed
            // toast, and other platforms get none. Any other message shows the platform name with
            // a failure notice.
            if (message.contains("2008")) {
                when (platform) {
                    SHARE_MEDIA.WEIXIN -> {
                        toast("微信没有安装")
                    }
                    SHARE_MEDIA.QQ -> {
                        toast("QQ没有安装")
                    }
                    SHARE_MEDIA.SINA -> {
                            toast("新浪微博没有安装")
                    }
                    else -> {
                    }
                }
            } else {
                toast("${platform}" + " 分享失败")
            }
        }
        override fun onCancel(platform: SHARE_MEDIA?) {
            // Cancellation is reported per platform for WeChat, QQ and Sina, and with a general
            // message otherwise.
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
                    }else-> toast("分享取消") }
            }


        }
    }

    // Binds one tag chip. It reads model, so it runs safely only after the audit record reply has
    // set model, which is when onResponse fills this adapter.
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item) {
        override fun convert(helper: BaseViewHolder, item: LabelStrList) {
            val tvName = helper.getView<TextView>(R.id.classTv)
            if (!item.equals("无")) {
                // The first chip is yellow only when contentTypeName is non-empty, because only
                // then is it the content type tag added first in onResponse. In every other case,
                // and for every later position, the chip is blue.
                if (helper.adapterPosition == 0) {
                    if (model!!.data!!.contentTypeName != null) {
                        if (model!!.data!!.contentTypeName!!.length != 0) {

                            tvName.setTextColor(Color.parseColor("#E6A23C"))
                            tvName.setBackgroundResource(R.drawable.tag_yellow)
                        } else {
                            tvName.setTextColor(Color.parseColor("#409EFF"))
                            tvName.setBackgroundResource(R.drawable.tag_blue)
                        }
                    } else {
                        tvName.setTextColor(Color.parseColor("#409EFF"))
                        tvName.setBackgroundResource(R.drawable.tag_blue)
                    }
                } else {
                    tvName.setTextColor(Color.parseColor("#409EFF"))
                    tvName.setBackgroundResource(R.drawable.tag_blue)
                }

                tvName.text = item.tagName
                helper.itemView.visibility = View.VISIBLE
            } else {
                helper.itemView.visibility = View.GONE
            }
        }
    }
}
