/*
 * Shows a preview of an article passed in through Intent extras and submits it to the server as a
 * draft, a publication or a report. initView copies the extras into fields and fills the column
 * list, the cover image, the HTML body in the WebView and the tag row. saveContent later validates
 * and posts those same fields. Each click handled in onClick ends in saveContent with different
 * publish and report flags. The server reply arrives in onResponse, which picks a branch by the
 * request URL and, on result code 200, closes this screen or returns to an earlier one.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleDetailModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_my_article_publish.*

import java.net.URLEncoder

/**
 * Acts as its own callback for both network replies and view clicks, so MyOkHttpUtil and every
 * registered button report back to this instance.
 */
class MyArticlePublishActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    /**
     * True when an existing article is being changed; it adds contentId to the payload, asks for
     * confirmation before submitting and chooses which earlier screen a successful save returns
     * to.
     */
    private var isEdit: Boolean = false
    /**
     * True when opened from a list; it hides the save button and makes a successful save just
     * finish this screen.
     */
    private var isListFrom: Boolean = false
    private var listColumn: String? = null
    private var strId: String = ""
    private var contentId: String? = null
    private var coverUrl: String = ""
    private var title: String = ""
    private var content: String = ""
    private var isPublic: Boolean = false
    private var contentTypeName:String? = ""
    private var contentTypeId:String? = ""
    /**
     * Tags parsed from the labelStrList extra; the list stays empty when that extra is absent, and
     * saveContent then refuses to submit.
     */
    private var selectedYanPanList: List<LabelStrList> = mutableListOf()
    private val tagAdapter = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item) {
        override fun convert(helper: BaseViewHolder, item: LabelStrList) {
            val view = helper.getView<TextView>(R.id.classTv)
            // initView puts the content type entry at position 0 only when contentTypeName is set,
            // so only then does position 0 get the yellow style; every other tag, including a real
            // tag at position 0, is blue.
            if (helper.adapterPosition == 0) {
                if (contentTypeName != null && contentTypeName!!.isNotEmpty()) {
                    view.setTextColor(Color.parseColor("#E6A23C"))
                    view.setBackgroundResource(R.drawable.tag_yellow)
                } else {
                    view.setTextColor(Color.parseColor("#409EFF"))
                    view.setBackgroundResource(R.drawable.tag_blue)
                }
            } else {
                view.setTextColor(Color.parseColor("#409EFF"))
                view.setBackgroundResource(R.drawable.tag_blue)
            }
            view.text = item.tagName
        }
    }

    /**
     * Column ids sent as columnIds; they are filled only from the listColumn extra.
     */
    private var listSpecial = arrayListOf<Int>()
    var adapter: BaseQuickAdapter<SpecialSectionModel, BaseViewHolder> = object : BaseQuickAdapter<SpecialSectionModel, BaseViewHolder>(R.layout.item_column) {
        override fun convert(helper: BaseViewHolder?, item: SpecialSectionModel?) {
            // Prefixes each column name with "#"; the non-null assertions make a null holder or
            // item throw.
            helper!!.setText(R.id.tv_item_column, "#" + item!!.columnName)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_publish)
        initView()
    }

    private fun initView() {
        title_back_iv.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        // Only user types 2 and 3 see the button that calls saveContent with report set.
        if (getUserType() == 2 || getUserType() == 3) {
            btn_upToMaster.visibility = View.VISIBLE
        } else {
            btn_upToMaster.visibility = View.GONE
        }
        btn_upToMaster.setOnClickListener(this)
        commitButton.setOnClickListener(this)

        if (intent != null) {
            // coverUrl, title and content are assigned to non-null fields, so the caller is
            // expected to supply these three extras.
            coverUrl = intent.getStringExtra("coverUrl")
            title = intent.getStringExtra("title")
            content = intent.getStringExtra("content")
            isEdit = intent.getBooleanExtra("isEdit", false)
            isListFrom = intent.getBooleanExtra("isListFrom", false)
            listColumn = intent.getStringExtra("listColumn")
            contentId = intent.getStringExtra("contentId")
            contentTypeName = intent.getStringExtra("contentTypeName")
            contentTypeId = intent.getStringExtra("contentTypeId")
            val labelStrIds:String? = intent.getStringExtra("labelStrList")
            // The extra is parsed only when it is non-empty and is not the literal "无" or "null";
            // otherwise the list keeps its empty default.
            if (labelStrIds!= null && labelStrIds.isNotEmpty() && labelStrIds!= "无"&&labelStrIds!="null") {
                val gson = Gson()
                selectedYanPanList = gson.fromJson(labelStrIds,
                        object : com.google.gson.reflect.TypeToken<List<LabelStrList>>() {}.type)
            }
        }
        tv_save.visibility = if (isListFrom) View.GONE else View.VISIBLE
        listSpecial = arrayListOf()
        if (!StringUtils.isEmpty(listColumn)) {
            listSpecial.clear()
            // Entries with columnId -2 are left out of both the shown list and listSpecial,
            // whether or not isEdit is set; for example, ids 3, -2 and 7 show two columns and send
            // [3, 7].
            val list2: List<SpecialSectionModel> = GsonUtils.fromJson<List<SpecialSectionModel>>(listColumn,
                    object : TypeToken<List<SpecialSectionModel>>() {}.type)

            val tempList = mutableListOf<SpecialSectionModel>()
            if (isEdit) {
                for (data in list2) {
                    if (data.columnId != -2) {
                        tempList.add(data)
                        listSpecial.add(data.columnId)
                    }
                }
            } else {
                for (data in list2) {
                    if (data.columnId != -2) {
                        tempList.add(data)
                        listSpecial.add(data.columnId)
                    }
                }
            }
            // The column adapter is attached only when listColumn has content; otherwise the
            // RecyclerView gets a layout manager and no adapter.
            adapter.setNewData(tempList)
            rlv_public_column.adapter = adapter
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rlv_public_column.layoutManager=layoutManager

        tvArticleTitles.text = title
        Glide.with(this)
                .load(coverUrl)
                .into(iv_titlePage)
        // Renders the HTML body with a null base URL, so relative links and images in the content
        // are not resolved against any server.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

        val commonAdapter2 = LinearLayoutManager(this)
        commonAdapter2.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = commonAdapter2
        tagRecyclerView.adapter = tagAdapter
        val list =ArrayList<LabelStrList>()
        // The content type is prepended as a tag of type 1 ahead of the parsed tags; a type name
        // plus two tags gives three chips, the first one yellow.
        if (contentTypeName != null && contentTypeName!!.isNotEmpty()) {
            val labelStrList= LabelStrList()
            labelStrList.tagName=contentTypeName
            labelStrList.type=1
            list.add(labelStrList)
        }

        list.addAll(selectedYanPanList)
        tagAdapter.setNewData(list)

    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {
        // This branch replaces only the shown title and body; the title, content and cover fields
        // that saveContent sends stay unchanged.
        if (url.contains(HttpUrl.GETCONTENTDRAFTINFO)) {
            val gson = Gson()
            val model = gson.fromJson(json, ArticleDetailModel::class.java)
            tvArticleTitles.text = model.data!!.title
            webView.loadDataWithBaseURL(null, model.data!!.content, "text/html", "utf-8", null)
        } else if (url.contains(HttpUrl.CONTENTPUBLISHV2)) {
            val base = Gson().fromJson(json, BaseModel::class.java)
            // Finishes only on code 200, but shows the server message in either case.
            if (base.resultInfo!!.resultCode == "200") {
                finish()
            }
            toast(base.resultInfo!!.resultMsg.toString())
        } else if (url.contains(HttpUrl.CONTENTSAVE)) {
            val base = Gson().fromJson(json, BaseModel::class.java)
            // Where the user goes back to depends on the origin: list origin just closes, edit
            // mode unwinds to ArticleEditActivity, otherwise to MyArticleAddActivity, with the
            // true flag closing that target as well; non-200 replies leave the screen open with no
            // message.
            if (base.resultInfo!!.resultCode == "200") {
                when {
                    isListFrom -> finish()
                    isEdit -> ActivityUtils.finishToActivity(ArticleEditActivity::class.java, true)
                    else -> ActivityUtils.finishToActivity(MyArticleAddActivity::class.java, true)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            // Save keeps the article unpublished and unreported.
            R.id.tv_save -> saveContent(false, false)
            // In edit mode a dialog must confirm that the new text replaces the submitted one
            // before publishing.
            R.id.commitButton -> if (isEdit) {
                QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("修改的文稿将会替换已提交的文稿，确认提交吗?")
                        .addAction("确定提交") { dialog, _ ->
                            saveContent(publish = true, report = false)
                            dialog.dismiss()
                        }
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .show()
            } else {
                saveContent(publish = true, report = false)
            }
            R.id.btn_upToMaster -> {
                // Publishes and sets reported in the same request.
                saveContent(true, true)
            }
        }
    }

    private fun saveContent(publish: Boolean,report:Boolean) {
        // Records the publish flag of the latest attempt, even when validation stops it.
        isPublic = publish
        // Checks run in a fixed order (cover, title, content, type, tags) and stop at the first
        // missing value with a toast; no request is sent until all of them pass.
        if (coverUrl == "") {
            toast("请选择封面图")
            return
        }
        if (title == "") {
            toast("请填写标题")
            return
        }
        if (content == "") {
            toast("请填写内容")
            return
        }
        // A null or empty contentTypeName, or a missing contentTypeId, blocks here.
        if (contentTypeName.isNullOrEmpty() || contentTypeId == null){
            toast("请选择分类")
            return
        }
        if (selectedYanPanList.isEmpty()){
            toast("请选择标签")
            return
        }
        val param = mutableMapOf<String,Any>()
        // The body is URL-encoded as UTF-8 and then passed to AesUtil.jiaMi with
        // HttpUrl.JIAMI_SKEY; this local shadows the field, so the field keeps the plain HTML for
        // later retries.
        val content = AesUtil.jiaMi(URLEncoder.encode(content, "UTF-8"), HttpUrl.JIAMI_SKEY)
        param["content"] = content
        param["coverUrl"] = coverUrl
        param["title"] = title
        param["columnIds"] = listSpecial
        param["publish"] = publish
        param["reported"] = report
        // contentTypeId is known to be non-null from the check above.
        param["contentTypeId"] = contentTypeId!!
        // Collects each tag's tagId in list order; a tag whose tagId is null throws here.
        val tagIdList = arrayListOf<Int>()
        for (i in 0 until selectedYanPanList.size) {
            tagIdList.add((selectedYanPanList[i].tagId!!))
        }
        param["labelIds"] = tagIdList
        if (isEdit) {
            // A null or empty contentId is sent as an empty string.
            param["contentId"] = if (StringUtils.isEmpty(contentId)) "" else contentId!!
        }
        val okHttpUtil = MyOkHttpUtil(this)
        // The reply comes back through onResponse under the CONTENTSAVE URL.
        okHttpUtil.doPost(HttpUrl.CONTENTSAVE, param, this)
    }
}
