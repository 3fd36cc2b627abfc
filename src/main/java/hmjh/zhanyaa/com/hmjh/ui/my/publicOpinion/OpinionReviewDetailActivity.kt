/*
 * Shows one reported public-opinion item for review and lets the user answer it with a chosen
 * handling type, a comment and up to three uploaded attachments. onCreate runs initView, which
 * reads the ids from the launching Intent, sends the detail request and wires the lists and
 * listeners. Every network reply comes back through onResponse, which tells requests apart by a
 * substring of the URL and then fills the screen, rebuilds the buttons, adds an uploaded file or
 * closes the screen. listImg and listButton are shared by the adapters, checkButton and
 * postMiddle. The commit button is enabled only when checkButton finds a selected button and
 * non-empty comment text.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.LyricRecordAdapter
import hmjh.zhanyaa.com.hmjh.adapter.MiddleAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BottonModle
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.HandleFinishSendList
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionDetailModel2
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.ContentUriUtil
import hmjh.zhanyaa.com.hmjh.utils.MyUtils
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.File

import kotlinx.android.synthetic.main.activity_opinion_review_detail.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own click listener, HTTP callback and permission callback, so every tapped view,
 * request reply and permission result routes back into this instance.
 */
class OpinionReviewDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, EasyPermissions.PermissionCallbacks {

    /**
     * Created in the detail reply with the item's status and consensusId, and refreshed in the
     * PUBLICREPORT reply when type is "1".
     */
    private var mLyricRecordAdapter: LyricRecordAdapter? = null
    /**
     * The ids and statuses arrive as Int extras and are kept as strings; a missing extra becomes
     * "0", and that is what getopinionDetail then sends.
     */
    private var consensusId = ""
    private var reporter = ""
    private var reportStatus = ""
    private var consensusStatus = ""
    private var auditId = ""
    /**
     * Holds the body text last shown in tv_opinion_webView_content.
     */
    private var content = ""
    /**
     * False until the expand control is first pressed; each press applies the height that matches
     * the current value and then flips it.
     */
    private var isExpand = false
    /**
     * Set from model.data in each detail reply; the edit, delete and save paths read it with !!,
     * so they throw if used before that reply arrives.
     */
    private var mData: PublicOpinionDetailModel2? = null
    private var isChanged = true
    /**
     * True when listImg holds more than one entry, which under the placeholder rule means at least
     * one uploaded file.
     */
    private var imgFilled = false
    private var areaType = ""
    private var comeFromTotal = false  //是否来自总台

    /**
     * When a page finishes loading taller than the high_500dp dimension, clamps the content view
     * to that height and reveals the expand control, so onClick can toggle between the clamped and
     * the full height.
     */
    private var mClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view!!.contentHeight > resources.getDimension(R.dimen.high_500dp).toInt()) {
                val layoutParms = tv_opinion_webView_content.layoutParams
                layoutParms.height = resources.getDimension(R.dimen.high_500dp).toInt()
                tv_opinion_webView_content.layoutParams = layoutParms
                mrd_rl_expand_collapse.visibility = View.VISIBLE
            }
        }
    }


    // ******************************************************************************
    var listImg = mutableListOf<FileModel>()

    /**
     * Must equal the value in the AfterPermissionGranted annotation on cameraTask, so that
     * EasyPermissions calls cameraTask again after the permission is granted.
     */
    val RC_CAMERA_PERM = 123
    /**
     * Upload list backed by listImg. It holds up to three entries, and an entry with an empty url
     * is the add placeholder, kept at the end while fewer than three files are uploaded. A file
     * shows its image and a delete icon; the placeholder shows the add icon and no delete icon.
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url != null && item.url!!.isNotEmpty()) {
                Utils.glideLoadImg(this@OpinionReviewDetailActivity, R.mipmap.music_default, item.url, helper.getView(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            } else {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            }
            // Removing a file can leave fewer than three entries, so updateTrainImg puts the
            // placeholder back if needed and refreshes the list; e.g. with three files, deleting
            // one leaves two files plus the placeholder.
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }
    var listButton = mutableListOf<BottonModle>()
    /**
     * Grid of handling-type buttons with single selection; the selected one gets the red
     * background and the others the gray one.
     */
    var adapterBotton = object : BaseQuickAdapter<BottonModle, BaseViewHolder>(R.layout.layout_button_item) {
        override fun convert(helper: BaseViewHolder, item: BottonModle?) {

            var view = helper.getView<TextView>(R.id.tvButtonName)
            view.text = item!!.bottonName
            if (item.isSelect) {
                view.setBackgroundResource(R.drawable.radius_rect_red)
            } else {
                view.setBackgroundResource(R.drawable.radius_tv_bg_gray)
            }

            // A click marks only this item's position selected and clears the rest, rechecks the
            // commit button, and redraws all items so the old selection turns gray.
            helper.itemView.setOnClickListener {
                for (i in 0 until listButton.size) {
                    if (i == helper.adapterPosition) {
                        listButton[i].isSelect = true
                        makeOtherGray(listButton[i].bottonType)
                    } else {
                        listButton[i].isSelect = false
                    }
                }
                checkButton()
                this.notifyDataSetChanged()
            }
        }
    }
    /**
     * Read-only grid of the item's existing attachments; an empty string from the split attachment
     * list is left without an image.
     */
    private val imageAdapter: BaseQuickAdapter<String, BaseViewHolder> = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            if (item != null && item.isNotEmpty()) {
                Utils.glideLoadImg(mContext, R.mipmap.music_default, item, helper.getView(R.id.item_iv_image))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opinion_review_detail)
        initView()

    }

    /**
     * Lets the comment box scroll its own text inside a scrolling parent: on touch down the parent
     * is asked not to intercept, and on release it may intercept again.
     */
    private fun setupTouchListener() {
        if (canVerticalScroll(et_manuscript_review_comments)) {
            et_manuscript_review_comments.parent.requestDisallowInterceptTouchEvent(true)
        }
        et_manuscript_review_comments.setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_UP -> et_manuscript_review_comments.parent.requestDisallowInterceptTouchEvent(false)
                MotionEvent.ACTION_DOWN -> et_manuscript_review_comments.parent.requestDisallowInterceptTouchEvent(true)
            }
            // Returning true marks every touch event as handled by this listener.
            true
        }
    }

    /**
     * Tells whether the text is taller than the box's inner area. scrollRange is the text layout
     * height minus the view height less its top and bottom padding; e.g. layout 400, view 200 and
     * paddings 10 and 10 give 400 - 180 = 220, and with scrollY 0 the result is true because 0 <
     * 219.
     */
    private fun canVerticalScroll(editText: EditText): Boolean {
        val scrollY = editText.scrollY
        val scrollRange = editText.layout.height - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom)
        // A zero range means the text fits exactly, so there is nothing to scroll. A negative
        // range, when the text is shorter, also yields false, since scrollY 0 passes neither test.
        return if (scrollRange == 0) {
            false
        } else {
            scrollY > 0 || scrollY < scrollRange - 1
        }
    }

    /**
     * Must run after setContentView, since it reaches the layout's views through synthetic
     * properties. The extras are read before getopinionDetail so that the request carries the ids.
     */
    private fun initView() {
        // 返回键
        common_title_back_iv.setOnClickListener { finish() }
        // 设置标题
        common_title_tv.text = "信息详情"

        // Read here and kept for the PUBLICREPORT reply, which refreshes the audit list only for
        // area types "1" and "2".
        areaType = getUserInfo("areaType")

        // 参数
        consensusId = intent.getIntExtra("consensusId", 0).toString()
        auditId = intent.getIntExtra("auditId", 0).toString()
        reportStatus = intent.getIntExtra("reportStatus", 0).toString()
        consensusStatus = intent.getIntExtra("consensusStatus", 0).toString()
        comeFromTotal = intent.getBooleanExtra("comeFromTotal", false)

        // 上报人名称
        reporter = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "name", "")

        // 网络请求
        getopinionDetail()
        // The activity's onClick handles commit, the title icon, the expand control, and the copy
        // and open actions for the link.
        btn_commit.setOnClickListener(this)

        iv_common_icon.setOnClickListener(this)
        mrd_rl_expand_collapse.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        tvUrl.setOnClickListener(this)
        // When consensusStatus is "1", every branch below shows the audit record section; for any
        // other status its visibility stays as laid out.
        when (consensusStatus) {
            "0" -> {
            }
            "1" -> {
                when (reportStatus) {
                    "0" -> {
                        when (areaType) {
                            "1", "2", "5" -> {
                                ord_ll_audit_record.visibility = View.VISIBLE
                            }
                            else -> {
                                ord_ll_audit_record.visibility = View.VISIBLE
                            }
                        }
                    }
                    else -> ord_ll_audit_record.visibility = View.VISIBLE
                }
            }
        }
        // Three columns with spacing for the existing attachments; the click handler is attached
        // later in onResponse, once the attachment list is known.
        ord_rlv_images.layoutManager = GridLayoutManager(this, 3)
        ord_rlv_images.addItemDecoration(SpaceItemDecoration(3, 8))
        ord_rlv_images.adapter = imageAdapter
        initMiddleView()
        setImgData()

        // Every edit to the comment rechecks whether commit may be enabled.
        et_manuscript_review_comments.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Called once from initView, when listImg is still empty, so the list starts with only the add
     * placeholder.
     */
    private fun setImgData() {
        if (listImg.size < 3) {
            listImg.add(FileModel(0, ""))
        }

        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL

        recycler.layoutManager = manager
        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg
        adapterOnItemClick()
    }

    /**
     * Tapping a file opens it: a url ending in ".mp4" plays in VideoActivity and anything else
     * opens the image preview. Tapping the placeholder starts file picking.
     */
    private fun adapterOnItemClick() {
        adapterImg.setOnItemClickListener { adapter, view, i ->
            if (listImg[i].url != null && listImg[i].url!!.isNotEmpty()) {
                if (listImg[i].url!!.endsWith(".mp4")) {
                    val intent = Intent(this, VideoActivity::class.java)
                    intent.putExtra("URL", listImg[i].url)
                    ActivityUtils.startActivity(intent)
                } else {
                    // The preview receives every non-empty url as an ImageItem, with the tapped
                    // index as the start position.
                    val images = ArrayList<ImageItem>()
                    listImg.forEach {
                        if (it.url == "") {
                            return@forEach
                        }
                        val imageItem = ImageItem()
                        imageItem.path = it.url
                        images.add(imageItem)
                    }
                    val intent = Intent(this, MyImagePreviewActivity::class.java)
                    intent.putExtra("extra_image_items", images)
                    intent.putExtra("selected_image_position", i)
                    intent.putExtra("extra_from_items", true)
                    startActivity(intent)
                }
            } else {
                // The placeholder has an empty url, so reaching this branch means the add tile was
                // tapped.
                cameraTask()
            }
        }
    }

    /**
     * After the user grants the permission, EasyPermissions calls this method again because the
     * annotation value matches RC_CAMERA_PERM.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // Only the storage read permission is checked. The picker is the system content chooser,
        // opened with any MIME type and request code 1.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Have permission, do the thing!
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"//设置类型，我这里是任意类型，任意后缀的可以这样写。
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 1)

        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "打开文件权限",
                    RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Forwarding to EasyPermissions is what lets it invoke the annotated cameraTask and the
     * permission callbacks below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The request code is not checked, so any RESULT_OK result is handled as a picked file; data
     * and its Uri must be non-null here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The loading dialog is built once and reused; it is dismissed when the FILEUPLOAD
            // reply arrives in onResponse.
            if (uploading == null) {
                uploading = QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("上传中...")
                        .create()
            }
            uploading!!.show()
            var uri: Uri = data!!.data
            LogUtils.dTag("zp", "路径是：data:" + data.toString())

            // ContentUriUtil resolves the content Uri to a file path, and Uri.fromFile(...).path
            // turns it back into a plain path string for the upload call.
            var file: File = File(ContentUriUtil.getPath(this, uri))
            var filePath = Uri.fromFile(file).path

            uploadFile(filePath)
        }

    }

    var uploading: Dialog? = null

    /**
     * Posts the file at the given path to FILEUPLOAD; the reply reaches onResponse, which inserts
     * the returned file into listImg.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this)
                .doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    /**
     * Restores the placeholder when fewer than three entries remain. The contains check compares
     * against a new FileModel(0, ""), so it finds an existing placeholder only if FileModel
     * compares by value.
     */
    fun updateTrainImg() {
        if (listImg.size < 3) {
            if (!listImg.contains(FileModel(0, ""))) {
                listImg.add(FileModel(0, ""))
            }
        }
        // With the placeholder present, any size above one means at least one uploaded file.
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
    }

    /**
     * Rebuilds the two handling buttons, type 2 and type 3, on each detail reply. If the server
     * sends no consensusAuditBtnModel, it returns before the adapter gets data and before the
     * container's visibility is set.
     */
    private fun initButtonView(model: PublicOpinionDetailModel2) {
        listButton.clear()
        recyclerButton.layoutManager = GridLayoutManager(this, 3)
        recyclerButton.adapter = adapterBotton
        var modle = BottonModle()
        modle.bottonName = "应对情况"
        modle.bottonType = 2
        listButton.add(modle)
        modle = BottonModle()
        modle.bottonName = "风险化解"
        modle.bottonType = 3
        listButton.add(modle)
        if (model.data!!.consensusAuditBtnModel == null) {
            return
        }
        // listButton always has two entries at this point, so the branch depends only on
        // examineAble: false shows the buttons and true hides them.
        if (listButton.size > 0 && !model.data!!.examineAble!!) {
            buttons.visibility = View.VISIBLE
            // Preselection: btnHandleFinishHandle == 1 selects type 3, otherwise
            // btnHandleFinishReply == 1 selects type 2. In every other case makeSelect(1) matches
            // neither button, so none is selected and commit stays disabled.
            if (model.data!!.consensusAuditBtnModel!!.btnHandleFinishHandle == 1) {
                makeSelect(3)
            } else if (model.data!!.consensusAuditBtnModel!!.btnHandleFinishReply == 1) {
                makeSelect(2)
            } else {
                makeSelect(1)
            }

            adapterBotton.setNewData(listButton)
            checkButton()
        } else {
            buttons.visibility = View.GONE
        }
    }

    /**
     * Selects the button whose bottonType equals select and clears the others; a type that no
     * button has clears them all.
     */
    private fun makeSelect(select: Int) {
        for (i in 0 until listButton.size) {
            if (listButton[i].bottonType == select) {
                listButton[i].isSelect = true
            } else {
                listButton[i].isSelect = false
            }
        }
    }

    /**
     * Commit is enabled only when some button is selected and the comment is not empty; e.g. with
     * type 2 selected and an empty comment it stays gray and disabled.
     */
    fun checkButton() {
        var isCommit = false
        for (i in 0 until listButton.size) {
            if (listButton[i].isSelect) {
                isCommit = true
            }
        }

        if (isCommit && et_manuscript_review_comments.text.length > 0) {
            btn_commit.setBackgroundResource(R.drawable.bg_all_red)
            btn_commit.isEnabled = true
        } else {
            btn_commit.setBackgroundResource(R.drawable.bg_all_gray)
            btn_commit.isEnabled = false
        }
    }

    /**
     * Clears every button except those of the given type; the click handler sets each flag itself
     * before calling this.
     */
    fun makeOtherGray(select: Int) {
        for (index in 0 until listButton.size) {
            if (listButton[index].bottonType != select) {
                listButton[index].isSelect = false
            }
        }
    }

    /**
     * Adapters for the three handling histories. initMiddleView creates them and setMiddleData
     * fills them, and they must exist before the detail reply uses them with !!.
     */
    private var adapterRisk: MiddleAdapter? = null
    private var adapterTake: MiddleAdapter? = null
    private var adapterRiskOver: MiddleAdapter? = null


    /**
     * Each history list gets its own toggle label, which onClick uses to show or hide that list.
     */
    private fun initMiddleView() {
        recyclerRisk.layoutManager = LinearLayoutManager(this)
        adapterRisk = MiddleAdapter()
        recyclerRisk.adapter = adapterRisk
        tvExpendRisk.setOnClickListener(this)

        recyclerTake.layoutManager = LinearLayoutManager(this)
        adapterTake = MiddleAdapter()
        recyclerTake.adapter = adapterTake
        tvExpendTake.setOnClickListener(this)

        recyclerRiskOver.layoutManager = LinearLayoutManager(this)
        adapterRiskOver = MiddleAdapter()
        recyclerRiskOver.adapter = adapterRiskOver
        tvExpendRiskOver.setOnClickListener(this)
    }

    // 请求详细信息
    private fun getopinionDetail() {
        // Both ids are sent as the strings built from the Intent extras.
        val params = LinkedHashMap<String, Any>()
        params["auditId"] = auditId
        params["consensusId"] = consensusId
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREVIEDETAILLIST, params, this)
    }

    /**
     * Assigned from each detail reply; reading it before the first reply throws.
     */
    lateinit var model: PublicOpinionDetailModel2

    /**
     * Sent as the type field by getCommit and checked in the PUBLICREPORT reply; no code in this
     * class assigns it a new value.
     */
    private var type: String = ""

    override fun onClick(v: View?) {
        if (v == null) return
        // Every handled click first disables commit; it turns back on only when checkButton runs
        // again after a button choice or a text change.
        btn_commit.isEnabled = false
        when (v.id) {
            R.id.iv_common_icon -> showSelectDialog()
            R.id.btn_commit -> {
                // Sends the selected type, the comment and the attachments to PUBLICREPORTSAVE; a
                // 200 reply closes the screen.
                postMiddle()
            }
            R.id.tvCopy -> {
                MyUtils.copyText(this, tvUrl.text.toString())
            }
            R.id.tvUrl -> {
                Utils.goToUrl(this, tvUrl.text.toString().trim())
            }
            // Each history toggle flips its list's visibility; setExpend gets true when the list
            // was just hidden, so the label offers to expand.
            R.id.tvExpendRisk -> {
                if (recyclerRisk.visibility == View.VISIBLE) {
                    recyclerRisk.visibility = View.GONE
                    setExpend(tvExpendRisk, true)
                } else {
                    recyclerRisk.visibility = View.VISIBLE
                    setExpend(tvExpendRisk, false)
                }
            }

            R.id.tvExpendTake -> {
                if (recyclerTake.visibility == View.VISIBLE) {
                    recyclerTake.visibility = View.GONE
                    setExpend(tvExpendTake, true)
                } else {
                    recyclerTake.visibility = View.VISIBLE
                    setExpend(tvExpendTake, false)
                }
            }

            R.id.tvExpendRiskOver -> {
                if (recyclerRiskOver.visibility == View.VISIBLE) {
                    recyclerRiskOver.visibility = View.GONE
                    setExpend(tvExpendRiskOver, true)
                } else {
                    recyclerRiskOver.visibility = View.VISIBLE
                    setExpend(tvExpendRiskOver, false)
                }
            }
            // Switches the content between the high_500dp height and its full wrapped height. The
            // toggle's params are copied into LinearLayout params, so its parent is expected to be
            // a LinearLayout. The top margin is margin_57dp when collapsed and 0 when expanded.
            R.id.mrd_rl_expand_collapse -> {
                val layoutParams = mrd_rl_expand_collapse.layoutParams
                val param = LinearLayout.LayoutParams(layoutParams)

                val layoutParms = tv_opinion_webView_content.layoutParams

                var msg = ""
                if (isExpand) { // 已经展开
                    layoutParms.height = resources.getDimension(R.dimen.high_500dp).toInt()
                    msg = "展开"
                    param.topMargin = resources.getDimension(R.dimen.margin_57dp).toInt()
                } else {
                    layoutParms.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    msg = "收起"
                    param.topMargin = 0
                }

                mrd_tv_expand.text = msg
                // The icon rotation is 0 when collapsing and is taken from the high_180dp
                // dimension when expanding.
                mrd_iv_expand.rotation = if (isExpand) 0f else resources.getDimension(R.dimen.high_180dp)// 当等于0时，收起来。
                tv_opinion_webView_content.layoutParams = layoutParms
                mrd_rl_expand_collapse.layoutParams = param
                // Flipped last, so the branch above reads the state from before this click.
                isExpand = !isExpand
            }

        }
    }

    /**
     * isUp true gives the "展开" label with the collapse icon, and false gives "收起" with the other
     * icon. setCompoundDrawables uses the drawable's current bounds, so the bounds are set first
     * from the middle_with and middle_high dimensions.
     */
    private fun setExpend(tvExpendRisk: TextView, isUp: Boolean) {
        if (isUp) {
            tvExpendRisk.text = "展开"
            var drawable = resources.getDrawable(R.mipmap.node_collapse)
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.middle_with).toInt(), resources.getDimension(R.dimen.middle_high).toInt())
            tvExpendRisk.setCompoundDrawables(drawable, null, null, null)
            tvExpendRisk.compoundDrawablePadding = resources.getDimension(R.dimen.middle_pedding).toInt()
        } else {
            tvExpendRisk.text = "收起"
            var drawable = resources.getDrawable(R.mipmap.shou)
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.middle_with).toInt(), resources.getDimension(R.dimen.middle_high).toInt())
            tvExpendRisk.setCompoundDrawables(drawable, null, null, null)
            tvExpendRisk.compoundDrawablePadding = resources.getDimension(R.dimen.middle_pedding).toInt()
        }
    }

    private var mSelectDialog: Dialog? = null

    /**
     * The top action "编辑" reopens this activity with the loaded item's fields as extras, and the
     * bottom action "删除" asks for confirmation first. Both rely on mData already being loaded.
     */
    private fun showSelectDialog() {
        ChoosePictureVedioDialog(this@OpinionReviewDetailActivity)
                .setTop("编辑")
                .setBottom("删除")
                .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        // The new instance's initView reads auditId and consensusId with
                        // getIntExtra.
                        val intent = Intent(this@OpinionReviewDetailActivity, OpinionReviewDetailActivity::class.java)
                        intent.putExtra("auditId", auditId.toInt())
                        intent.putExtra("title", mData!!.title)
                        intent.putExtra("content", mData!!.content)
                        intent.putExtra("attachment", mData!!.attachment)
                        intent.putExtra("level", mData!!.level)
                        intent.putExtra("consensusId", mData!!.consensusId)
                        Log.e("test", "$mData")
                        startActivity(intent)
                    }

                    override fun onClickVedio() {
                        showDeletDialog()
                    }

                    override fun onClickCancel() {
                    }
                }).show()
    }

    private fun showDeletDialog() {
        BaseTwoDialog(this).setTitle("确认要删除吗？")
                .setLeft("取消")
                .setRight("确认")
                .setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    // Only the right-hand confirm action deletes; the left one does nothing.
                    override fun onClickContinue() {
                        postDelet()
                    }

                    override fun onClickChoose() {
                    }
                })
                .show()
    }

    /**
     * Uses the consensusId from the loaded detail rather than the one from the Intent; a 200 reply
     * to DELETE_PUBLIC closes the screen.
     */
    private fun postDelet() {
        val params = LinkedHashMap<String, Any>()
        params["auditId"] = auditId
        params["consensusId"] = mData!!.consensusId
        MyOkHttpUtil(this).doPost(HttpUrl.DELETE_PUBLIC, params, this)
    }


    // 请求舆情详情详细信息回调
    override fun onResponse(json: String, url: String) {
        // A reply is matched by checking whether its URL contains each endpoint in this order, and
        // the first matching branch wins.
        if (url.contains(HttpUrl.PUBLICREVIEDETAILLIST)) {
            model = Gson().fromJson<PublicOpinionDetailModel2>(json, PublicOpinionDetailModel2::class.java)
            // Only a resultCode of "200" updates the screen; any other reply to the detail request
            // is ignored.
            if (model.resultInfo!!.resultCode == "200") {
                mData = model.data!!

                tv_opinion_detail_title.text = "${mData!!.title}" // 标题
                tv_opinion_detail_addTime.text = "${mData!!.addTime}" // 时间
                tv_opinion_detail_authorName.text = "${mData!!.authorName}" // 作者
                // The source link row appears only when the item has a non-empty url.
                if (mData!!.url != null && mData!!.url.isNotEmpty()) {
                    llUreCopy.visibility = View.VISIBLE
                    tvUrl.text = mData!!.url.toString()
                } else {
                    llUreCopy.visibility = View.GONE
                }

                title_right_ll.visibility = View.GONE

                content = "${mData!!.content}" // 内容
                tv_opinion_webView_content.text = content

                // Levels 1 and 2 get a label and a color; any other level leaves the view as laid
                // out.
                if (mData!!.level == 1) {
                    tv_opinion_detail_veryState.text = "一般紧急"
                    tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FF943E"))
                } else if (mData!!.level == 2) {
                    tv_opinion_detail_veryState.text = "非常紧急"
                    tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FA4B5A"))
                }

                var auditList = mData!!.auditList
                // A new adapter is made on each detail reply, so refreshed audit records replace
                // the old ones.
                mLyricRecordAdapter = LyricRecordAdapter(0, mData!!.status, consensusId)
                ord_rlv_audit_record.layoutManager = LinearLayoutManager(this)
                ord_rlv_audit_record.adapter = mLyricRecordAdapter
                mLyricRecordAdapter?.setNewData(auditList)
                // *******************************************************************附件集合
                var attachment = mData!!.attachment
                if (attachment != null && attachment.isNotEmpty()) {
                    // Attachments arrive as one comma-separated string, and each part is one image
                    // or video url.
                    var imageArray = attachment.split(",")
                    if (imageArray.isNotEmpty()) {
                        imageAdapter.setNewData(imageArray.toList())
                        ll_listImage.visibility = View.VISIBLE
                        val photos = ArrayList<ImageItem>()
                        // Empty parts are skipped in the preview list, while the grid still holds
                        // every part.
                        imageArray.forEach {
                            if (it == "") {
                                return@forEach
                            }
                            val imageItem = ImageItem()
                            imageItem.path = it
                            photos.add(imageItem)
                        }
                        // A url containing ".mp4" plays in VideoActivity; any other url opens the
                        // photo preview at the tapped position.
                        imageAdapter.setOnItemClickListener { adapter, view, position ->
                            if (imageArray[position].contains(".mp4")) {
                                val intent = Intent(this@OpinionReviewDetailActivity, VideoActivity::class.java)
                                intent.putExtra("URL", imageArray[position])
                                ActivityUtils.startActivity(intent)
                            } else {
                                val intent = Intent(this@OpinionReviewDetailActivity, MyImagePreviewActivity::class.java)
                                intent.putExtra("extra_image_items", photos)
                                intent.putExtra("selected_image_position", position)
                                intent.putExtra("extra_from_items", true)
                                ActivityUtils.startActivity(intent)
                            }
                        }
                    }
                }

                // The middle sections are filled before the buttons, and both read model.data with
                // !!.
                setMiddleData(model)
                initButtonView(model) // 设置底部按钮

            }
        } else if (url.contains(HttpUrl.PUBLICREPORT)) {
            // Report reply: on 200 the detail is fetched again. With type "1" the audit list is
            // refreshed for area types "1" and "2"; otherwise the screen closes.
            var model = Gson().fromJson<PublicReportModel>(json, PublicReportModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                getopinionDetail()
                if (type == "1") {
                    if (areaType == "1" || areaType == "2") {
                        mLyricRecordAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    ord_ll_audit_record.visibility = View.VISIBLE
                    finish()
                }
            }
        } else if (url.contains(HttpUrl.DELETE_PUBLIC) || url.contains(HttpUrl.PUBLICREPORTSAVE)) {
            // Delete and save replies both close the screen on 200 and leave it open otherwise.
            var model = Gson().fromJson<PublicReportModel>(json, PublicReportModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                finish()
            }
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {
            // The first data entry of the upload reply is the new file; it is inserted just before
            // the placeholder, which sits last.
            var model = Gson().fromJson<FileModel>(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // Sizes: 1 (placeholder only) inserts at 0, and 2 (one file plus placeholder)
                // inserts at 1. Size 3 (two files plus placeholder) inserts at 2 and then removes
                // index 3, the placeholder, leaving three files and no add tile.
                if (listImg.size == 1) {
                    listImg.add(0, model.data!![0])
                } else if (listImg.size == 2) {
                    listImg.add(1, model.data!![0])
                } else if (listImg.size == 3) {
                    listImg.add(2, model.data!![0])
                    listImg.removeAt(3)
                }
                adapterImg.notifyDataSetChanged()

            }
            // The server message is shown and the loading dialog closed whatever the result code.
            toast(model.resultInfo!!.resultMsg.toString())
            uploading?.dismiss()
        }


    }

    /**
     * Each of the three history sections shows only when its list is non-null and non-empty; the
     * lists are cast to MutableList for the adapters.
     */
    private fun setMiddleData(modle: PublicOpinionDetailModel2) {

        if (modle.data!!.handleFinishSendList != null && modle.data!!.handleFinishSendList!!.size > 0) {
            clRisk.visibility = View.VISIBLE
            adapterRisk!!.setNewData(modle.data!!.handleFinishSendList as MutableList<HandleFinishSendList>)
        } else {
            clRisk.visibility = View.GONE
        }

        if (modle.data!!.handleFinishReplyList != null && modle.data!!.handleFinishReplyList!!.size > 0) {
            clTake.visibility = View.VISIBLE
            adapterTake!!.setNewData(modle.data!!.handleFinishReplyList as MutableList<HandleFinishSendList>)
        } else {
            clTake.visibility = View.GONE
        }

        if (modle.data!!.handleFinishHandleList != null && modle.data!!.handleFinishHandleList!!.size > 0) {
            clRiskOver.visibility = View.VISIBLE
            adapterRiskOver!!.setNewData(modle.data!!.handleFinishHandleList as MutableList<HandleFinishSendList>)
        } else {
            clRiskOver.visibility = View.GONE
        }

        // The whole middle block hides when all three sections are hidden.
        if (clRisk.visibility == View.GONE && clTake.visibility == View.GONE && clRiskOver.visibility == View.GONE) {
            middleLL.visibility = View.GONE
        } else {
            middleLL.visibility = View.VISIBLE
        }


    }


    /**
     * Posts the chosen type and the comment, as remark, for this auditId to PUBLICREPORT; its
     * reply is handled in onResponse.
     */
    private fun getCommit() {
        val params = LinkedHashMap<String, Any>()
        params["type"] = type
        params["remark"] = et_manuscript_review_comments.text.toString() // 上报备注
        params["auditId"] = auditId
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREPORT, params, this)
    }

    /**
     * Builds the save request from the current button selection, the comment text and the upload
     * list.
     */
    private fun postMiddle() {
        var params = LinkedHashMap<String, Any>()
        // Single selection means at most one button matches; if none is selected, the type key is
        // left out.
        for (i in 0 until listButton.size) {
            if (listButton[i].isSelect) {
                params["type"] = listButton[i].bottonType
                continue
            }
        }

        var builder = StringBuilder()
        // The placeholder has an empty url, so only uploaded files are joined, each followed by a
        // comma.
        for (i in 0 until listImg.size) {
            if (listImg[i].url!!.isNotEmpty()) {
                builder.append(listImg[i].url)
                builder.append(",")
            }
        }
        var attachment = ""
        // The trailing comma is cut off: "a.jpg,b.jpg," becomes "a.jpg,b.jpg". With no files the
        // builder is empty and attachment stays "".
        if (builder.length > 1) {
            attachment = builder.toString().substring(0, builder.length - 1)
        }

        params["handleContent"] = et_manuscript_review_comments.text.toString()
        params["consensusId"] = consensusId
        params["attachment"] = attachment
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREPORTSAVE, params, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A refused permission leads to no further action, so the picker does not open.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    /**
     * The rerun of cameraTask after a grant comes from its AfterPermissionGranted annotation, not
     * from this callback.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }
}
