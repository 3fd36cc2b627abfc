/*
 * Shows one manuscript under audit and lets the reviewer classify it, tag it, place it in a column
 * and submit a decision, or delete, remove or report it upward. The activity is the OkCallBack for
 * every request, and onResponse routes each reply by its URL. initData reads the audit ids from
 * the launch intent and asks for the audit record; the record reply fills the views and seeds the
 * shared fields model, contentId, sortId, columnId and selectedYanPanList. Pickers, the tag
 * chooser activity and the remark box then change those fields, and each change calls checkBotton
 * to gate the submit button. success posts the final values.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.just.agentwebX5.AgentWebX5
import com.luck.picture.lib.PictureSelector
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.RecordListAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BottonModle
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.ManuscriptDetailModel
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.H5WebView
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_manuscript_review_check_detail.*
import com.luck.picture.lib.config.PictureConfig

/**
 * The activity listens for clicks on every control through onClick and takes all network replies
 * through onResponse.
 */
class ManuscriptReviewDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    private var adoptStatus = 0
    /**
     * Read from the launch intent. When it equals 2 and the record's areaId differs from its
     * approveAreaId, the top button removes the manuscript instead of deleting it.
     */
    private var auditStatus = 0
    /**
     * Selected column id, where 0 means no column. It is seeded from the record reply, set by the
     * column picker and reset to 0 by delete_img; success leaves out columnIds while it is 0.
     */
    private var columnId = 0
    /**
     * False while the content view is held at the fixed collapsed height; the expand toggle flips
     * it.
     */
    private var isExpand: Boolean = false
    var loadError: Boolean = false
    /**
     * One-shot flag, so the automatic collapse happens only the first time the content grows past
     * the limit.
     */
    var isChanged = true
    /**
     * Built from an int extra, so a missing extra gives the string "0".
     */
    private var auditId = ""
    /**
     * bottonType of the picked action as a string. It is empty until the action picker is used,
     * and it is sent as "status" on submit.
     */
    private var status: String = ""
    /**
     * User info value; when it is "1" or "2", setButoonData leaves out the type 4 action.
     */
    private var areaTypes: String = ""
    var mAgentWebX5: AgentWebX5? = null
    var mAgentWebX5Pre: AgentWebX5.PreAgentWeb? = null
    private var mReadyType = -1
    /**
     * Returned to the caller as the "type" extra by setIntentData.
     */
    private var mResultType = -1
    private var mRecordAdapter: RecordListAdapter? = null
    private var pvOptionsResult: OptionsPickerView<String>? = null
    private var pvOptionsColumn: OptionsPickerView<String>? = null
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    /**
     * Last parsed audit record. btnTop reads it with safe calls, because it is null until the
     * record reply arrives.
     */
    var model: ManuscriptDetailModel? = null
    var refuseChoose: Boolean = false
    /**
     * Empty until the record reply sets it; postRemove and postDelet refuse to send while it is
     * empty.
     */
    private var contentId: String = ""
    /**
     * Action choices for the picker, filled by setButoonData. Their order is the order shown in
     * the picker.
     */
    public var bottonList: MutableList<BottonModle> = ArrayList()
    /**
     * Content type id sent as contentTypeId. It comes from the record reply or from the category
     * picker.
     */
    private var sortId: Int = 0
    /**
     * Shows the selected tags as a horizontal row of blue chips; tagRecyclerView is bound to it in
     * initData.
     */
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle) {

        override fun convert(helper: BaseViewHolder, item: LabelStrList) {
            val classTv = helper.getView<TextView>(R.id.classTv)
            classTv.text = item.tagName
            classTv.setTextColor(Color.parseColor("#409EFF"))
            classTv.setBackgroundResource(R.drawable.tag_blue)
            helper.itemView.setOnClickListener {
            }
        }
    }
    /**
     * Tags that will be submitted as labelIds. They are seeded from the checked labels in the
     * record, and a chooser result replaces the whole list. Submit stays disabled while the list
     * is empty.
     */
    private var selectedYanPanList: MutableList<LabelStrList> = ArrayList()
    var tagList: MutableList<LabelStrList> = ArrayList()
    /**
     * Column choices from the record reply; it stays empty if the reply has no columnList.
     */
    private var listColumn: ArrayList<SpecialSectionModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manuscript_review_check_detail)
        initData()
    }

    /**
     * Wires the views, reads the launch extras and starts the record request; everything on screen
     * is filled later from onResponse.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        ivLeft.setOnClickListener { setIntentData() }
        title_tv.text = "文稿审核详情"
        // Prepares the video web wrapper without loading a page. go() runs only for records with
        // contentType 2, so otherwise mAgentWebX5 stays null and the lifecycle and key forwarding
        // skip it.
        mAgentWebX5Pre = AgentWebX5.with(this)
                .setAgentWebParent(vedio_webview, LinearLayout.LayoutParams(-1, -1))
                .closeProgressBar()
                .setWebViewClient(mWebViewClient).createAgentWeb()
                .ready()
        bottomLL.visibility = View.VISIBLE

        val settings = tv_manuscript_webView_content.settings
        settings.javaScriptEnabled = true
        // Allows http resources inside the HTML body on newer API levels.
        if (Build.VERSION.SDK_INT > 21) {
            tv_manuscript_webView_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        tv_manuscript_webView_content.settings.blockNetworkImage = false
        // Collapse the content once it grows past the fixed height and show the expand toggle
        tv_manuscript_webView_content.setSizeChangeCallBack(object : H5WebView.WebViewSizeChanged {
            override fun onChanged(height: Int) {
                // The dimension is converted to pixels so it can be compared with the reported
                // height. The change is posted to the view so it runs outside the size callback.
                if (isChanged && height > resources.getDimension(R.dimen.high_500dp).toInt()) {
                    isChanged = false
                    tv_manuscript_webView_content.post {
                        val layoutParams = tv_manuscript_webView_content.layoutParams
                        layoutParams.height = resources.getDimension(R.dimen.high_500dp).toInt()
                        tv_manuscript_webView_content.layoutParams = layoutParams

                        val layout = mrd_rl_expand_collapse as RelativeLayout
                        layout.visibility = View.VISIBLE
                    }
                }
            }
        })



        areaTypes = getUserInfo("areaType")

        // A missing extra reads as 0 for all three values.
        auditId = intent.getIntExtra("auditId", 0).toString()
        adoptStatus = intent.getIntExtra("adoptStatus", 0)
        auditStatus = intent.getIntExtra("auditStatus", 0)

        chooseButtonLL.setOnClickListener(this)
        chosseTagCl.setOnClickListener(this)
        clYuQingFenLei.setOnClickListener(this)
        clSpecail.setOnClickListener(this)
        btnTop.setOnClickListener(this)
        btnBottom.setOnClickListener(this)
        // Starts the record load; the CONTENTAUDITRECORD branch of onResponse fills the screen.
        getContentAuditRecord()
        btn_commit.setOnClickListener(this)
        delete_img.setOnClickListener(this)
        btn_upToMaster.setOnClickListener(this)
        mrd_rl_expand_collapse.setOnClickListener(this)
        mRecordAdapter = RecordListAdapter()
        ord_rlv_audit_record.layoutManager = LinearLayoutManager(this)
        ord_rlv_audit_record.adapter = mRecordAdapter
        // Typing in the remark box must re-check submit, because a remark is required for the type
        // 3 action.
        getTextWatcher()

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = manager
        tagRecyclerView.adapter = adapterTag
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    private fun getTextWatcher() {
        et_manuscript_review_comments.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                checkBotton()
            }

            override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * Sends only auditId; the reply is handled in the CONTENTAUDITRECORD branch.
     */
    private fun getContentAuditRecord() {

        val map = LinkedHashMap<String, Any>()
        map["auditId"] = auditId
        MyOkHttpUtil(this).doPost(HttpUrl.CONTENTAUDITRECORD, map, this)
    }

    /**
     * Asks for confirmation before removing. Only the continue callback posts anything; the other
     * callback just closes the dialog.
     */
    private fun showRemoveDialog() {
        BaseTwoDialog(this).setTitle("确认要移除吗？").setLeft("取消").setRight("确认移除").setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickContinue() {
                        postRemove()
                    }

                    override fun onClickChoose() {
                    }
                }).show()
    }

    /**
     * Sends both contentId and auditId. The reply shares the delete branch and finishes the screen
     * on code 200.
     */
    private fun postRemove() {
        if (contentId.isEmpty()) {
            ToastUtils.showLong("未获取到文稿信息")
            return
        }
        val map = LinkedHashMap<String, Any>()
        map["contentId"] = contentId
        map["auditId"] = auditId
        MyOkHttpUtil(this).doPost(HttpUrl.REMOVEARTICLE, map, this)
    }

    /**
     * Same confirmation pattern as the remove dialog, but it leads to postDelet.
     */
    private fun showDeletDialog() {
        BaseTwoDialog(this).setTitle("确认要删除吗？").setLeft("取消").setRight("确认删除").setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickContinue() {
                        postDelet()
                    }

                    override fun onClickChoose() {
                    }
                }).show()
    }

    /**
     * Sends contentId only, unlike removal.
     */
    private fun postDelet() {
        if (contentId.isEmpty()) {
            ToastUtils.showLong("未获取到文稿信息")
            return
        }
        val map = LinkedHashMap<String, Any>()
        map["contentId"] = contentId
        MyOkHttpUtil(this).doPost(HttpUrl.DELETEARTICLE, map, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chosseTagCl -> {
                // Passes the current selection so the chooser can show it. The activity's own
                // launch intent is retargeted and reused, so its other extras go along too. The
                // result comes back under request code 555.
                if (selectedYanPanList.size > 0) {
                    intent.putExtra("selectedList", GsonUtils.toJson(selectedYanPanList))
                }
                startActivityForResult(intent.setClass(this, ChooseTagActivity::class.java), 555)
            }
            R.id.btnTop -> {
                // Applies the same test that set this button's label in onResponse, so the label
                // and the action match.
                if (auditStatus == 2 && this.model?.data?.areaId != this.model?.data?.approveAreaId) {
                    showRemoveDialog()
                } else {
                    showDeletDialog()
                }
            }
            R.id.btnBottom -> {
                showDeletDialog()
            }
            R.id.btn_commit -> {
                success()
            }
            // Reports the audit upward using only auditId; the UPREPORTED branch toasts the reply
            // message.
            R.id.btn_upToMaster -> {
                mReadyType = 1
                val map = LinkedHashMap<String, Any>()
                map["auditId"] = auditId
                MyOkHttpUtil(this).doPost(HttpUrl.UPREPORTED, map, this)
            }
            R.id.chooseButtonLL -> {
                setResultSelector()
            }

            // Toggles the content box. Collapsed to expanded sets WRAP_CONTENT, a zero top margin
            // and a rotated arrow. Expanded to collapsed restores the high_500dp height and the
            // margin_57dp margin.
            R.id.mrd_rl_expand_collapse -> {
                val layoutParams = mrd_rl_expand_collapse.layoutParams
                // Copies the toggle's current params, so only topMargin changes.
                val paramsExpand = LinearLayout.LayoutParams(layoutParams)
                val params = tv_manuscript_webView_content.layoutParams
                val str: String
                val rotation: Float
                if (isExpand) {
                    rotation = 0F
                    params.height = resources.getDimension(R.dimen.high_500dp).toInt()
                    paramsExpand.topMargin = resources.getDimension(R.dimen.margin_57dp).toInt()
                    str = "展开"
                } else {
                    rotation = resources.getDimension(R.dimen.high_180dp)
                    paramsExpand.topMargin = 0
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    str = "收起"
                }
                mrd_tv_expand.text = str
                mrd_iv_expand.rotation = rotation
                tv_manuscript_webView_content.layoutParams = params
                mrd_rl_expand_collapse.layoutParams = paramsExpand
                isExpand = !isExpand
            }
            R.id.clSpecail -> {
                setColumnSelector(listColumn)
            }
            R.id.clYuQingFenLei -> {
                getFeiLei()
            }
            // Clears the column choice. columnId returns to 0, so columnIds is left out of the
            // next submit, and the button is re-checked.
            R.id.delete_img -> {
                tvSpecil.text = ""
                tvSpecil.hint = "请选择"
                delete_img.visibility = View.GONE
                columnId = 0
                delete_img.visibility = View.GONE
                checkBotton()
            }
        }
    }

    /**
     * Requests the category list with an empty body; the picker opens only when a reply with code
     * 200 arrives.
     */
    private fun getFeiLei() {
        val map = LinkedHashMap<String, Any>()
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTTYPELIST, map, this)
    }

    /**
     * Builds the decision request. auditId, remark, status and contentTypeId are always sent.
     * columnIds goes as a one-element list only when a column is set, and labelIds only when tags
     * are selected. Example: columnId 7 and tags with ids 3 and 5 send columnIds [7] and labelIds
     * [3, 5].
     */
    private fun success() {

        var map = LinkedHashMap<String, Any>()
        map["auditId"] = auditId
        map["remark"] = et_manuscript_review_comments.text.toString()
        map["status"] = status
        if (columnId != 0) {
            val listColumn: MutableList<Int> = ArrayList()
            listColumn.add(columnId)
            map["columnIds"] = listColumn
        }
        map["contentTypeId"] = sortId

        if (selectedYanPanList.size > 0) {
            val listId: MutableList<Int> = ArrayList()
            for (i in 0 until selectedYanPanList.size) {
                // Every selected tag must carry a tagId; a null one throws here.
                listId.add(selectedYanPanList[i].tagId!!)
            }
            map["labelIds"] = listId
        }
        MyOkHttpUtil(this).doPost(HttpUrl.AUDITCONTENT, map, this)
    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {
        when {
            url.contains(HttpUrl.CONTENTAUDITRECORD) -> {
                model = Gson().fromJson(json, ManuscriptDetailModel::class.java)
                // sortId and columnId are taken before the result code is checked, so even a reply
                // with a non-200 code sets them.
                sortId = model!!.data!!.contentTypeId
                columnId = model!!.data!!.columnId
                if (model!!.resultInfo!!.resultCode == "200") {
                    if (model!!.data!!.columnList != null) {
                        listColumn = model!!.data!!.columnList as ArrayList<SpecialSectionModel>
                    }
                    if (model!!.data!!.columnName != null && model!!.data!!.columnName!!.length > 0) {
                        tvSpecil.text = model!!.data!!.columnName
                        delete_img.visibility = View.VISIBLE
                    }

                    if (model!!.data!!.contentTypeName != null && model!!.data!!.contentTypeName!!.length > 0) {
                        tvYuQingFenLie.text = model!!.data!!.contentTypeName
                    }
                    // Only labels flagged checked become the initial selection.
                    if (model!!.data!!.labelList != null && model!!.data!!.labelList!!.size > 0) {
                        for (i in 0 until model!!.data!!.labelList!!.size) {
                            if (model!!.data!!.labelList!![i].checked) {
                                selectedYanPanList.add(model!!.data!!.labelList!![i])
                            }
                        }
                    }
                    adapterTag.setNewData(selectedYanPanList)

                    tv_manuscript_detail_title.text = model!!.data!!.title
                    contentId = model!!.data!!.contentId.toString()
                    tv_manuscript_detail_time.text = model!!.data!!.applyTime
                    model!!.data!!.contentAreaType
                    ord_ll_audit_record.visibility = View.VISIBLE

                    // The video page URL is built for every record but loaded only when
                    // contentType is 2.
                    val mediaUrl = HttpUrl.host + "/video.html?poster=" + model!!.data!!.cover + "&video=" + model!!.data!!.mediaUrl
                    if (model!!.data!!.contentType == 2) {
                        vedio_webview.visibility = View.VISIBLE
                        mAgentWebX5 = mAgentWebX5Pre!!.go(mediaUrl)
                    } else {
                        vedio_webview.visibility = View.GONE
                    }
                    // Wraps the HTML in a body with an image style, so pictures scale to at most
                    // 90% of the width.
                    tv_manuscript_webView_content.loadDataWithBaseURL(null, "<body> <style>img{max-width:90%}</style>" + model!!.data!!.content + "</body>", "text/html", "utf-8", null)
                    tvAuthor.text = model!!.data!!.authorName
                    mRecordAdapter?.setNewData(model!!.data!!.recordList)
                    // When showAuditInfo is true the decision panel is hidden and no actions are
                    // built. Otherwise the panel shows and setButoonData fills the picker list.
                    if (model!!.data!!.showAuditInfo) {
                        ll_manuscript_state.visibility = View.GONE
                    } else {
                        ll_manuscript_state.visibility = View.VISIBLE
                        setButoonData()
                    }

                    // The report button appears only for reported records viewed by user types 2
                    // or 3.
                    if (model!!.data!!.reported && (userType == 2 || userType == 3)) {
                        btn_upToMaster.visibility = View.VISIBLE
                    } else {
                        btn_upToMaster.visibility = View.GONE
                    }

                    // Two buttons (remove and delete) appear only under the same condition that
                    // btnTop checks; otherwise a single delete button shows.
                    if (auditStatus == 2 && this.model!!.data!!.areaId != this.model!!.data!!.approveAreaId) {
                        btnTop.text = "移除"
                        btnBottom.text = "删除"
                        btnBottom.visibility = View.VISIBLE
                    } else {
                        btnTop.text = "删除"
                        btnBottom.visibility = View.GONE
                    }

                }
            }
            // A successful decision closes the screen; otherwise the server message is shown.
            url.contains(HttpUrl.AUDITCONTENT) -> {
                val model = Gson().fromJson(json, ManuscriptDetailModel::class.java)
                if (model.resultInfo!!.resultCode == "200") {
                    finish()
                } else {
                    toast(model.resultInfo!!.resultMsg!!)
                }
            }
            // The reply message is toasted whether or not the report succeeded.
            url.contains(HttpUrl.UPREPORTED) -> {
                val model = Gson().fromJson(json, ManuscriptDetailModel::class.java)
                if (model.resultInfo!!.resultCode == "200") {
                    finish()
                }
                ToastUtils.showLong(model.resultInfo!!.resultMsg)
            }

            // Delete and remove share a handler that finishes only on code 200 and shows nothing
            // otherwise.
            url.contains(HttpUrl.DELETEARTICLE) || url.contains(HttpUrl.REMOVEARTICLE) -> {
                val publicReportModel = Gson().fromJson(json, PublicReportModel::class.java)
                if (publicReportModel.resultInfo!!.resultCode == "200") {
                    finish()
                }
            }
            url.contentEquals(HttpUrl.GETCONTENTTYPELIST) -> {
                val model = Gson().fromJson(json, FenLieiModel::class.java)
                if (model.resultInfo!!.resultCode == "200") {
                    setFeiLeiSelector(model.data)
                }
            }
        }
    }

    /**
     * Builds the names from bottonList in the same order, so the picked index maps straight back
     * to the matching bottonType. An empty list toasts, and the guarded callback then does
     * nothing.
     */
    private fun setResultSelector() {
        if (bottonList.size == 0) {
            ToastUtils.showLong("未获取到数据")
        }
        val bottonName: MutableList<String> = ArrayList()
        for (i in 0 until bottonList.size) {
            bottonName.add(bottonList[i].bottonName.toString())
        }

        pvOptionsResult = OptionsPickerBuilder(this) { options1, options2, options3, v ->
            if (bottonName.size > 0) {
                status = bottonList[options1].bottonType.toString()
                tvChuLiFangShi.text = bottonName[options1]
                pvOptionsResult!!.setSelectOptions(options1)
                checkBotton()
            }
        }
                .setOptionsSelectChangeListener { options1, options2, options3 ->

                }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build()
        pvOptionsResult!!.setPicker(bottonName)
        pvOptionsResult!!.show()
    }

    /**
     * The empty check uses listColumn, while the names come from data; the only caller passes
     * listColumn, so both are the same list. Every column needs a non-null columnName.
     */
    private fun setColumnSelector(data: List<SpecialSectionModel>) {
        if (listColumn.size == 0) {
            toast("未获取到栏目")
        } else {
            val specialName: MutableList<String> = ArrayList()
            for (i in 0 until data.size) {
                specialName.add(data[i].columnName!!)
            }

            pvOptionsColumn = OptionsPickerBuilder(this) { options1, options2, options3, v ->
                if (specialName.size > 0) {
                    columnId = data[options1].columnId
                    tvSpecil.text = specialName[options1]
                    delete_img.visibility = View.VISIBLE
                    pvOptionsColumn!!.setSelectOptions(options1)
                    checkBotton()
                }
            }
                    .setOptionsSelectChangeListener { options1, options2, options3 ->

                    }
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()
            pvOptionsColumn!!.setPicker(specialName)
            pvOptionsColumn!!.show()
        }

    }

    /**
     * Shows the category names. The picked index selects the sno that becomes sortId and is later
     * sent as contentTypeId.
     */
    private fun setFeiLeiSelector(data: List<FenLieiModel>?) {
        if (data == null || data.size == 0) {
            toast("未获取到分类")
        } else {
            val specialName: MutableList<String> = ArrayList()
            for (i in 0 until data.size) {
                specialName.add(data[i].sname!!)
            }

            pvOptionsFenLei = OptionsPickerBuilder(this) { options1, options2, options3, v ->
                if (specialName.size > 0) {
                    sortId = data[options1].sno

                    tvYuQingFenLie.text = specialName[options1]
                    pvOptionsFenLei!!.setSelectOptions(options1)
                    checkBotton()
                }
            }
                    .setOptionsSelectChangeListener { options1, options2, options3 ->

                    }
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()
            pvOptionsFenLei!!.setPicker(specialName)
            pvOptionsFenLei!!.show()
        }

    }

    /**
     * Enables submit only when the category text, at least one tag and the action text are all
     * present. Status "3" also needs a remark. Example: with a category and tags, status "2"
     * enables submit at once, while status "3" with an empty remark keeps it gray and disabled.
     */
    private fun checkBotton() {
        // The category text can already be filled from the record reply, so the category picker is
        // not always needed.
        if (tvYuQingFenLie.text.isNotEmpty() && selectedYanPanList.size > 0 && tvChuLiFangShi.text.isNotEmpty()) {

            if (status == "3") {
                if (et_manuscript_review_comments.text.isNotEmpty()) {
                    btn_commit.setBackgroundResource(R.drawable.bg_all_red)
                    btn_commit.isEnabled = true
                } else {
                    btn_commit.setBackgroundResource(R.drawable.bg_all_gray)
                    btn_commit.isEnabled = false
                }
                return
            } else {
                btn_commit.setBackgroundResource(R.drawable.bg_all_red)
                btn_commit.isEnabled = true
                return
            }
        }
        btn_commit.setBackgroundResource(R.drawable.bg_all_gray)
        btn_commit.isEnabled = false
    }

    /**
     * Adds actions of types 2, 4 and 3 in that order, with type 4 only when areaTypes is neither
     * "1" nor "2". The list is appended to, not cleared, each time this runs.
     */
    private fun setButoonData() {

        bottonList.add(BottonModle("通过", 2, false))
        if(areaTypes != "1" && areaTypes != "2") {
            bottonList.add(BottonModle("通过并上报", 4, false))
        }

        bottonList.add(BottonModle("拒绝", 3, false))

    }


    override fun onBackPressed() {
        super.onBackPressed()
        setIntentData()
    }

    /**
     * Returns RESULT_OK with mResultType as "type" and closes; both the back arrow and the back
     * key lead here.
     */
    private fun setIntentData() {
        val intent = Intent()
        intent.putExtra("type", mResultType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Releases the video page's web lifecycle if one was loaded, then detaches the content web
     * view's children.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAgentWebX5?.let { it.webLifeCycle.onDestroy() }
        tv_manuscript_webView_content.removeAllViews()
    }

    /**
     * Lets a loaded video page take the key first; other keys fall through to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (mAgentWebX5?.handleKeyEvent(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwards pause to the video page before the activity pauses.
     */
    override fun onPause() {
        mAgentWebX5?.let { it.webLifeCycle.onPause() }
        super.onPause()
    }

    /**
     * Forwards resume to the video page before the activity resumes.
     */
    override fun onResume() {
        mAgentWebX5?.let { it.webLifeCycle.onResume() }
        super.onResume()
    }

    /**
     * A null result is ignored. For request code 555, a non-empty JSON list replaces the whole tag
     * selection and re-checks submit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        } else {
            if (requestCode == 555) {
                val stringExtra = data.getStringExtra("selectedList")
                data.getIntExtra("type", 0)
                if (stringExtra != null && stringExtra.isNotEmpty()) {
                    // A TypeToken keeps the generic list type, so Gson builds LabelStrList items
                    // rather than maps.
                    selectedYanPanList = Gson().fromJson<MutableList<LabelStrList>>(stringExtra, object : TypeToken<List<LabelStrList>>() {

                    }.type)
                    adapterTag.setNewData(selectedYanPanList)
                    checkBotton()
                }

            } else if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {

                val localMediaList = PictureSelector.obtainMultipleResult(data)
                if (localMediaList != null && localMediaList.size > 0) {
                    for (media in localMediaList) {

                    }
                }
            }

        }

    }

    /**
     * Watches the video page. loadError is set on any resource error and never cleared in this
     * class, so after one error onPageFinished no longer hides the error view or reveals the page.
     */
    private val mWebViewClient = object : WebViewClient() {
        override fun onPageFinished(p0: WebView?, p1: String?) {
            super.onPageFinished(p0, p1)
            if (!loadError){
                vedio_webview_error.visibility = View.GONE
                p0!!.visibility = View.VISIBLE
                vedio_webview.visibility = View.VISIBLE
            }
        }

        override fun onPageStarted(p0: WebView, p1: String, p2: Bitmap?) {

        }

        override fun onReceivedError(p0: WebView, p1: WebResourceRequest, p2: WebResourceError) {
            super.onReceivedError(p0, p1, p2)
            loadError = true
        }

    }

    private var specialName: String = ""

}
