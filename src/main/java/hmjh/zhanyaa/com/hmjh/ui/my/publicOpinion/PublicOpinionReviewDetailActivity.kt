/*
 * Loads one item for review by auditId and consensusId, shows its text, attachments, audit history
 * and three follow-up lists, and lets the user pick an action and submit it. onCreate reads the
 * intent ids, then getopinionDetail posts them, and every server reply comes back through
 * onResponse, which dispatches on the URL to fill views, open pickers, store an uploaded file or
 * finish. The action chosen in the button picker sets typeMy; postData turns it into a server type
 * and sends it either through postMiddle or through getCommit. A successful submit sets clicked
 * and reloads the detail, and that reload posts an EventBus refresh and closes the screen.
 * Attachments live in listImg with a trailing empty placeholder, and chosen departments travel to
 * and from the department screen through the shared "selectedList" preference and request code
 * 444.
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
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.bean.ImageItem
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.LyricRecordAdapter
import hmjh.zhanyaa.com.hmjh.adapter.MiddleAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BottonModle
import hmjh.zhanyaa.com.hmjh.model.ChangeDepartmentModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.HandleFinishSendList
import hmjh.zhanyaa.com.hmjh.model.LaiYuanLeiBieModel
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionDetailModel2
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.model.XinXiCheckListEvent
import hmjh.zhanyaa.com.hmjh.model.YuQingFenLieiModel
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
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
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_public_opinion_review_detail.*

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class PublicOpinionReviewDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, EasyPermissions.PermissionCallbacks {
    /**
     * Area selection handed back by the department screen on request 444; it is sent to that
     * screen again as an extra only when it is non-empty.
     */
    internal var selectedListArea:String?=null

    /**
     * Set only after a report or save reply succeeds, so the detail reload that follows posts a
     * refresh event and closes the screen instead of just redrawing it.
     */
    private var clicked = false

    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    /**
     * sno of the chosen classification; 0 means nothing was chosen, and getCommit then leaves
     * "sort" out of the request.
     */
    private var sortId: Int = 0

    private var pvOptionsLaiYUAN: OptionsPickerView<String>? = null
    /**
     * typeId of the chosen source category; 0 means nothing was chosen, and both submit paths then
     * leave "sourceCategory" out.
     */
    private var sourceCategory: Int = 0

    private var pvOptionsBotton: OptionsPickerView<String>? = null
    private var mSelectDialog: Dialog? = null
    lateinit var model: PublicOpinionDetailModel2
    private var isExpand = false
    private var typeMy = 0  //所选处理方式对应的按钮类型

    /**
     * Set by updateTrainImg to whether listImg holds more than one entry.
     */
    private var imgFilled: Boolean = false

    private var isTake = false
    private var isBootonSelected = false         //底部按钮未被选中为false
    private var isReport = false       //已选上报,需要出现确定上报的对话框

    /**
     * The ids and statuses below are stored as strings built from int intent extras, so a missing
     * extra becomes "0".
     */
    private var consensusId = ""
    private var reporter = ""
    private var reportStatus = ""
    private var consensusStatus = ""
    private var auditId = ""
    private var content = ""

    /**
     * Loading dialog built the first time a file is picked and reused afterwards; it is dismissed
     * when the upload reply arrives.
     */
    var uploading: Dialog? = null
    private var isChanged = true
    val RC_CAMERA_PERM = 123

    private var areaType = ""

    /**
     * The layout must be set before initView touches the synthetic views, and initView must run
     * before getopinionDetail because it reads auditId and consensusId from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_opinion_review_detail)
        initView()
        getopinionDetail()
    }

    private fun initView() {
        // Clears any department selection stored by an earlier screen, so the department picker
        // starts empty.
        SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "selectedList", "")
        // Only user type 1 gets a click handler on the source-category row; for other users the
        // row is display only.
        if (getUserType() == 1) {
            clLaiYuanLeiBie.setOnClickListener(this)
        }
        chosseDeptCl.setOnClickListener(this)
        chooseButtonLL.setOnClickListener(this)
        common_title_back_iv.setOnClickListener { finish() }
        common_title_tv.text = "信息审核详情"

        areaType = getUserInfo("areaType")
        // Area type 5 never sees the report-to-superior button, whatever the statuses below say.
        if (areaType == "5") {
            btn_upToMaster.visibility = View.GONE
        }
        consensusId = intent.getIntExtra("consensusId", 0).toString()
        auditId = intent.getIntExtra("auditId", 0).toString()
        reportStatus = intent.getIntExtra("reportStatus", 0).toString()
        consensusStatus = intent.getIntExtra("consensusStatus", 0).toString()
        reporter = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "name", "")
        btn_commit.setOnClickListener(this)
        title_right_ll.setOnClickListener(this)
        mrd_rl_expand_collapse.setOnClickListener(this)
        btn_upToMaster.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        tvUrl.setOnClickListener(this)
        clYuQingFenLei.setOnClickListener(this)



        // consensusStatus and reportStatus decide the first visibility state, e.g. status "1",
        // report "0", area "2" hides the upload button and shows the audit record. onResponse
        // later overrides the report area again from examineAble.
        when (consensusStatus) {
            "1" -> {
                when (reportStatus) {
                    "2" ->
                    {
                        //隐藏上报按钮
                        btn_upToMaster.visibility = View.GONE

                    }
                    "0" -> {
                        //区域类型为1、2、5时隐藏上报按钮
                        if (areaType == "1" || areaType == "2" || areaType == "5") {
                            btn_upToMaster.visibility = View.GONE
                        }
                        findViewById<LinearLayout>(R.id.ord_ll_audit_record).visibility = View.VISIBLE
                    }
                    else -> {
                        //显示审核过程,隐藏上报区域
                        findViewById<LinearLayout>(R.id.ord_ll_audit_record).visibility = View.VISIBLE
                        ll_opinion_review_report.visibility = View.GONE

                    }
                }
            }
            "0" -> {
                ll_opinion_review_report.visibility = View.VISIBLE
            }
        }

        // Server attachments are shown in a three-column grid with spacing; imageAdapter is filled
        // in onResponse.
        ord_rlv_images.layoutManager = GridLayoutManager(this, 3)
        ord_rlv_images.addItemDecoration(SpaceItemDecoration(3, 8))
        ord_rlv_images.adapter = imageAdapter

        // Every edit to the remark re-runs clearBackground; the submit button depends only on
        // whether an action was picked, not on the text.
        et_manuscript_review_comments.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                clearBackground()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        initMiddleView()
        initChuliImage()
    }

    /**
     * recyclerCheckFile first gets a grid with imageAdapter, but setImgData then swaps in a
     * horizontal layout manager and adapterImg, so the user's own uploads end up in a horizontal
     * list.
     */
    private fun initChuliImage() {

        recyclerCheckFile.layoutManager = GridLayoutManager(this, 3)
        recyclerCheckFile.addItemDecoration(SpaceItemDecoration(3, 8))
        recyclerCheckFile.adapter = imageAdapter
        setImgData()
    }

    /**
     * Three collapsible follow-up lists, each with its own MiddleAdapter; setMiddleData
     * dereferences these adapters with !!, so this must run before the first detail reply.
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

    /**
     * Rebuilds listButton from the server's flags: each flag equal to 1 adds one entry with a
     * fixed bottonType from 1 to 8, in this order. For example, btnHandle=1 and btnFinish=1 give
     * [type 2, type 5], so picker row 1 means type 5. If the detail has no consensusAuditBtnModel
     * it returns before any picker is shown.
     */
    private fun initButtonView(model: PublicOpinionDetailModel2) {
        listButton.clear()
        val data = model.data as PublicOpinionDetailModel2
        val consensusAuditBtnModel = data.consensusAuditBtnModel ?: return
        if (consensusAuditBtnModel.btnReport == 1) {
            val button = BottonModle()
            button.bottonName = "上报"
            button.bottonType = 1
            listButton.add(button)
        }
        if (consensusAuditBtnModel.btnHandle == 1) {
            val button = BottonModle()
            button.bottonName = "处理"
            button.bottonType = 2
            listButton.add(button)
        }
        if (consensusAuditBtnModel.btnReturn == 1) {
            val button = BottonModle()
            button.bottonName = "驳回"
            button.bottonType = 3
            listButton.add(button)
        }
        if (consensusAuditBtnModel.btnHandover == 1) {
            val button = BottonModle()
            button.bottonName = "抄告"
            button.bottonType = 4
            listButton.add(button)
        }

        if (consensusAuditBtnModel.btnFinish == 1) {
            val button = BottonModle()
            button.bottonName = "有效"
            button.bottonType = 5
            listButton.add(button)
        }
        if (consensusAuditBtnModel.btnReply == 1) {
            val button = BottonModle()
            button.bottonName = "回复"
            button.bottonType = 6
            listButton.add(button)
        }
        if (consensusAuditBtnModel.btnHandleFinishReply == 1) {
            val button = BottonModle()
            button.bottonName = "应对情况"
            button.bottonType = 7
            listButton.add(button)
        }

        if (consensusAuditBtnModel.btnHandleFinishHandle == 1) {
            val button = BottonModle()
            button.bottonName = "风险化解"
            button.bottonType = 8
            listButton.add(button)
        }
        setBottonSelector(listButton)
    }

    /**
     * Builds a fresh single-column picker from the button names and shows it; an empty list only
     * shows a toast. On confirm it stores the chosen bottonType in typeMy, shows the department
     * row only for type 4 (other types drop any chosen departments), sets the label and marks an
     * action as chosen, then refreshes the submit button.
     */
    private fun setBottonSelector(data: MutableList<BottonModle>?) {
        if (listButton.size == 0) {
            ToastUtils.showShort("未获取到处理方式")
            return
        }
        val menu = java.util.ArrayList<String>()
        for (i in 0 until data!!.size) {
            menu.add(data[i].bottonName!!)
        }

        pvOptionsBotton = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                if (menu.size > 0) {
                    // options1 indexes data directly, because menu was built from data in the same
                    // order.
                    typeMy = data[options1].bottonType

                    if (typeMy == 1) isReport = true
                    when (typeMy) {
                        1 -> {
                            chosseDeptCl.visibility = View.GONE
                            selectedList.clear()
                            changeDeptAdapter.setNewData(selectedList)
                        }
                        4 -> {
                            chosseDeptCl.visibility = View.VISIBLE

                        }
                        else -> {
                            chosseDeptCl.visibility = View.GONE
                            selectedList.clear()
                            changeDeptAdapter.setNewData(selectedList)
                        }
                    }
                    tvChuLiFangShi.text = menu[options1]

                    // Keeps the picker on the chosen row.
                    pvOptionsBotton!!.setSelectOptions(options1)
                    isBootonSelected = true
                }
                clearBackground()
            }
        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> }).isRestoreItem(true).setSubmitColor(resources.getColor(R.color.app_color)).setCancelColor(resources.getColor(R.color.cancle_color)).build()

        pvOptionsBotton!!.setPicker(menu)
        pvOptionsBotton!!.show()
    }

    /**
     * Sets isSelect true on every entry whose bottonType equals select and false on all the
     * others.
     */
    fun makeOtherGray(select: Int) {
        val size = listButton.size
        for (i in 0 until size) {
            if (listButton[i].bottonType != select) {
                listButton[i].isSelect = false
            } else {
                listButton[i].isSelect = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The reply is handled in the PUBLICREVIEDETAILLIST branch of onResponse; this is called again
     * after a successful submit.
     */
    private fun getopinionDetail() {
        val map = LinkedHashMap<String, Any>()
        map["auditId"] = auditId
        map["consensusId"] = consensusId
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREVIEDETAILLIST, map, this)
    }

    /**
     * Recreated on every detail reply with that reply's status and this screen's consensusId.
     */
    private var mAuditRecordAdapter: LyricRecordAdapter? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            // After a report action was picked, the confirmation dialog comes first and its
            // confirm button calls postData; otherwise postData runs at once.
            R.id.btn_commit -> {
                if (this.isReport) {
                    showReportDialog()
                } else {
                    postData()
                }
            }
            R.id.tvCopy -> {
                MyUtils.copyText(this@PublicOpinionReviewDetailActivity, tvUrl.text.toString())
                ToastUtils.showShort("复制成功")
            }
            R.id.tvUrl -> {
                Utils.goToUrl(this@PublicOpinionReviewDetailActivity, tvUrl.text.toString().trim())
            }
            // The three toggles below work the same way: hiding a visible list shows the expand
            // label and icon, showing it shows the collapse label.
            R.id.tvExpendRisk -> {
                if (recyclerRisk.visibility == View.VISIBLE) {
                    recyclerRisk.visibility = View.GONE
                    setExpend(tvExpendRisk, true)
                } else {
                    recyclerRisk.visibility = View.VISIBLE
                    setExpend(tvExpendRisk, false)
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
            R.id.tvExpendTake -> {
                if (recyclerTake.visibility == View.VISIBLE) {
                    recyclerTake.visibility = View.GONE
                    setExpend(tvExpendTake, true)
                } else {
                    recyclerTake.visibility = View.VISIBLE
                    setExpend(tvExpendTake, false)
                }


            }
            // Sends type "2" with auditId to PUBLICREPORT and closes the screen at once, without
            // waiting for the reply.
            R.id.btn_upToMaster -> {
                val map = LinkedHashMap<String, Any>()
                map["type"] = "2"
                map["auditId"] = auditId
                MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREPORT, map, this)
                finish()
            }
            R.id.chooseButtonLL -> {
                // mData is set only by a successful detail reply, so the picker can open only once
                // the detail has loaded.
                if (mData != null) initButtonView(model)
            }

            R.id.title_right_ll -> {
                showDeletDialog()
            }

            // Saves the current selection as JSON under "selectedList" so the department screen
            // can read it. The launch intent is reused through setClass, so its original extras go
            // along as well; the result returns with request code 444.
            R.id.chosseDeptCl -> {

                if (selectedList.size > 0) {

                    SharedPrefsUtil().putValue(this@PublicOpinionReviewDetailActivity, AppConfigUtil.USERINFO, "selectedList", Gson().toJson(selectedList))

                }
                if (!selectedListArea.isNullOrEmpty() && selectedListArea!!.isNotEmpty()){
                    intent.putExtra("selectedListArea",selectedListArea)
                }
                startActivityForResult(intent.setClass(this@PublicOpinionReviewDetailActivity, ChangePartmentListActivity::class.java), 444)
            }
            R.id.clLaiYuanLeiBie -> {
                getLaiYuanLeiBie()
            }
            R.id.clYuQingFenLei -> {
                getYuQingFeiLei()

            }
            // Collapsed state caps the content at high_500dp and adds a top margin to the toggle
            // row; expanded state lets the content wrap. isExpand is flipped last, so it always
            // describes the state just applied.
            R.id.mrd_rl_expand_collapse -> {
                val params = mrd_rl_expand_collapse.layoutParams
                val lp = LinearLayout.LayoutParams(params)
                val tvParams = tv_opinion_webView_content.layoutParams
                val rotation: Float
                val expandCollapse: String
                if (isExpand) {
                    tvParams.height = resources.getDimension(R.dimen.high_500dp).toInt()
                    lp.topMargin = resources.getDimension(R.dimen.margin_57dp).toInt()
                    expandCollapse = "展开"
                    rotation = 0f
                } else {
                    tvParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    lp.topMargin = 0
                    rotation = resources.getDimension(R.dimen.high_180dp)
                    expandCollapse = "收起"
                }
                mrd_tv_expand.text = expandCollapse
                mrd_iv_expand.rotation = rotation
                tv_opinion_webView_content.layoutParams = tvParams
                mrd_rl_expand_collapse.layoutParams = lp
                isExpand = !isExpand
            }
            else -> {
            }
        }
    }

    /**
     * expend true means the list was just hidden, so the label and icon invite expanding.
     * setCompoundDrawables uses the drawable's bounds as set, so setBounds is needed or the icon
     * would not be sized.
     */
    private fun setExpend(tvExpendRisk: TextView?, expend: Boolean) {
        if (expend) {
            tvExpendRisk!!.text = "展开"
            val drawable06 = resources.getDrawable(R.mipmap.node_collapse)
            drawable06.setBounds(0, 0, resources.getDimension(R.dimen.middle_with).toInt(), resources.getDimension(R.dimen.middle_high).toInt())
            tvExpendRisk.setCompoundDrawables(drawable06, null, null, null)
            tvExpendRisk.compoundDrawablePadding = resources.getDimension(R.dimen.middle_pedding).toInt()
        } else {
            tvExpendRisk!!.text = "收起"
            val drawable06 = resources.getDrawable(R.mipmap.shou)
            drawable06.setBounds(0, 0, resources.getDimension(R.dimen.middle_with).toInt(), resources.getDimension(R.dimen.middle_high).toInt())
            tvExpendRisk.setCompoundDrawables(drawable06, null, null, null)
            tvExpendRisk.compoundDrawablePadding = resources.getDimension(R.dimen.middle_pedding).toInt()
        }
    }

    /**
     * After a page loads, caps the view's height to high_500dp when the content is taller than
     * that.
     */
    private val mClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view!!.contentHeight > resources.getDimension(R.dimen.high_500dp).toInt()) {
                val layoutParams = tv_opinion_webView_content.layoutParams
                layoutParams.height = resources.getDimension(R.dimen.high_500dp).toInt()
                tv_opinion_webView_content.layoutParams = layoutParams
            }
        }
    }

    /**
     * Posts an empty body; the reply opens the classification picker through onResponse.
     */
    private fun getYuQingFeiLei() {
        val map = LinkedHashMap<String, Any>()
        MyOkHttpUtil(this).doPost(HttpUrl.GETYUQINGFENLEI, map, this)
    }

    /**
     * Posts an empty body; the reply opens the source-category picker through onResponse.
     */
    private fun getLaiYuanLeiBie() {
        val map = LinkedHashMap<String, Any>()
        MyOkHttpUtil(this).doPost(HttpUrl.GETLAIYUANLEIBIELIST, map, this)
    }

    /**
     * A picker is built for each fetch; confirming row i stores data[i].sno in sortId and shows
     * its name. An empty or null list only shows a toast.
     */
    private fun setFeiLeiSelector(data: List<YuQingFenLieiModel>?) {
        if (data == null || data.isEmpty()) {
            ToastUtils.showShort("未获取到信息分类")
            return
        }
        val options1 = ArrayList<String>()
        for (i in data.indices) {
            options1.add(data[i].sname!!)
        }
        pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (options1.size > 0) {
                sortId = data[option1].sno
                tvYuQingFenLie.text = options1[option1]

                pvOptionsFenLei!!.setSelectOptions(option1)
            }
        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> }).isRestoreItem(true).setSubmitColor(resources.getColor(R.color.app_color)).setCancelColor(resources.getColor(R.color.cancle_color)).build()

        pvOptionsFenLei!!.setPicker(options1)
        pvOptionsFenLei!!.show()
    }


    /**
     * Same pattern as the classification picker: confirming row i stores data[i].typeId in
     * sourceCategory and shows its name.
     */
    private fun setLaiYUANSelector(data: List<LaiYuanLeiBieModel>?) {
        if (data == null || data.isEmpty()) {
            ToastUtils.showShort("未获取到信源类别")
            return
        }
        val options1 = ArrayList<String>()
        for (i in data.indices) {
            options1.add(data[i].sourceCategoryName!!)
        }
        pvOptionsLaiYUAN = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (options1.size > 0) {
                sourceCategory = data[option1].typeId
                tvLaiYuanLeiBie.text = options1[option1]

                pvOptionsLaiYUAN!!.setSelectOptions(option1)
            }
        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> }).isRestoreItem(true).setSubmitColor(resources.getColor(R.color.app_color)).setCancelColor(resources.getColor(R.color.cancle_color)).build()

        pvOptionsLaiYUAN!!.setPicker(options1)
        pvOptionsLaiYUAN!!.show()
    }


    /**
     * Server action code derived from typeMy in postData; a typeMy outside 1 to 8 leaves it
     * unchanged.
     */
    private var type: String = ""
    private fun postData() {

        // Maps the picker's bottonType to the code the server expects, e.g. picker type 3 sends
        // "4" and type 7 becomes "200".
        when (typeMy) {
            1 -> type = "2"
            2 -> type = "1"
            3 -> type = "4"
            4 -> type = "5"
            5 -> type = "8"
            6 -> type = "6"
            7 -> type = "200"
            8 -> type = "300"


        }
        // "200" and "300" only pick the postMiddle route; postMiddle sends them as "2" and "3".
        if (type == "200" || type == "300") {
            postMiddle()
        } else {
            getCommit()

        }

    }

    /**
     * Posts the follow-up entry to PUBLICREPORTSAVE with the remark as handleContent, keyed by
     * consensusId rather than auditId; the reply shares the submit branch in onResponse.
     */
    private fun postMiddle() {

        val map = LinkedHashMap<String, Any>()
        if (type == "200") {
            map["type"] = "2"
        } else if (type == "300") {
            map["type"] = "3"
        }
        // Placeholder entries with empty URLs are skipped and the trailing comma is cut, e.g. urls
        // "a", "b", "" build "a,b," and send "a,b".
        val imgStr = StringBuilder()
        for (element in listImg!!) {
            if (element.url!!.isNotEmpty()) {
                imgStr.append(element.url).append(",")
            }
        }
        val imgStrs = if (imgStr.length > 1) imgStr.toString().substring(0, imgStr.length - 1) else ""
        map["handleContent"] = et_manuscript_review_comments.text.toString()
        map["consensusId"] = consensusId
        map["attachment"] = imgStrs
        if (sourceCategory != 0) {
            map["sourceCategory"] = sourceCategory
        }
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREPORTSAVE, map, this)
    }

    /**
     * Confirm runs postData; cancel only refreshes the submit button state.
     */
    private fun showReportDialog() {
        BaseTwoDialog(this).setTitle("确认要上报吗？(确认后将上报至上级部门,请谨慎操作)").setLeft("取消").setRight("确认").setRightColor(resources.getColor(R.color.color_red)).setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
            override fun onClickContinue() {
                postData()
            }

            override fun onClickChoose() {
                clearBackground()
            }
        }).show()
    }

    /**
     * Only the confirm button does anything; it sends the delete request.
     */
    private fun showDeletDialog() {
        BaseTwoDialog(this).setTitle("确认要删除吗？").setLeft("取消").setRight("确认").setRightColor(resources.getColor(R.color.color_red)).setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
            override fun onClickChoose() {}

            override fun onClickContinue() {
                postDelet()
            }
        }).show()
    }

    /**
     * Uses the consensusId from the loaded detail, so this needs a successful detail reply first.
     */
    private fun postDelet() {
        val map = LinkedHashMap<String, Any>()
        map["auditId"] = this.auditId
        map["consensusId"] = mData!!.consensusId
        MyOkHttpUtil(this).doPost(HttpUrl.DELETE_PUBLIC, map, this)
    }

    /**
     * Detail of the last successful load; null until then.
     */
    private var mData: PublicOpinionDetailModel2? = null

    /**
     * PUBLICREVIEDETAILLIST is tested first, so a URL containing it never reaches the later
     * branches. Report, save, delete and upload URLs are matched with contains, while the two list
     * URLs must equal their constants exactly.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.PUBLICREVIEDETAILLIST)) {
            model = Gson().fromJson(json, PublicOpinionDetailModel2::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // A reload after a successful submit posts a refresh with the new status name and
                // finishes; the drawing below still runs on the closing screen.
                if (clicked) {
                    val model1 = model.data as PublicOpinionDetailModel2
                    if (model1!!.reportStatusName != null)
                        postRefresh("checked_xinxi", model1!!.reportStatusName!!)
                    finish()
                    ToastUtils.showLong("处理成功")
                }

                mData = model.data as PublicOpinionDetailModel2
                tv_opinion_detail_title.text = mData!!.title.toString()
                tv_opinion_detail_addTime.text = mData!!.addTime.toString()
                tv_opinion_detail_authorName.text = mData!!.authorName.toString()

                if (mData!!.sourceCategoryName != null) {
                    tvLaiYuanLeiBie.text = mData!!.sourceCategoryName
                }
                if (mData!!.sortName != null) {
                    tvYuQingFenLie.text = mData!!.sortName
                }

                // The link row, with its copy and open actions, is hidden when the detail has no
                // URL.
                if (mData!!.url == null || mData!!.url!!.isEmpty()) {
                    llUreCopy.visibility = View.GONE
                } else {
                    llUreCopy.visibility = View.VISIBLE
                    tvUrl.text = mData!!.url.toString()
                }
                // Turns the title's right-hand slot into a delete action.
                title_right_ll.visibility = View.VISIBLE
                tv_common_dataRight.text = "删除"
                iv_common_icon.visibility = View.GONE
                iv_common_add.setImageResource(R.mipmap.right_delete)

                content = mData!!.content.toString()
                tv_opinion_webView_content.text = mData!!.content
                // Only levels 1 and 2 set an urgency label; any other level leaves the view as it
                // was.
                if (mData!!.level == 1) {
                    tv_opinion_detail_veryState.text = "一般紧急"
                    tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FF943E"))
                } else if (mData!!.level == 2) {
                    tv_opinion_detail_veryState.text = "非常紧急"
                    tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FA4B5A"))
                }
                val auditList = mData!!.auditList
                //审核记录
                mAuditRecordAdapter = LyricRecordAdapter(0, mData!!.status, consensusId)
                ord_rlv_audit_record.layoutManager = LinearLayoutManager(this@PublicOpinionReviewDetailActivity)
                ord_rlv_audit_record.adapter = mAuditRecordAdapter
                mAuditRecordAdapter?.setNewData(auditList)
                val attachment = mData!!.attachment
                if (attachment != null) {


                    // Every comma-separated entry goes to imageAdapter, videos included, but only
                    // non-empty non-.mp4 entries go into the preview list. A click on a .mp4 plays
                    // it; any other click opens the preview.
                    if (attachment.isNotEmpty()) {
                        val split = attachment.split(",")
                        if (split.isNotEmpty()) {
                            imageAdapter.setNewData(split.toList())
                            ll_listImage.visibility = View.VISIBLE
                            val images = java.util.ArrayList<ImageItem>()
                            for (i in split.indices) {
                                if (split[i] != "" && !split[i].contains(".mp4")) {
                                    val imageItem = ImageItem()
                                    imageItem.path = split[i]
                                    images.add(imageItem)
                                }
                            }
                            imageAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                                //是视频点击播放视频
                                if (split[position].contains(".mp4")) {
                                    val intent = Intent(this, VideoActivity::class.java)
                                    intent.putExtra("URL", split[position])
                                    ActivityUtils.startActivity(intent)
                                    return@OnItemClickListener
                                }
                                //不是视频点击显示大图
                                val intent = Intent(this@PublicOpinionReviewDetailActivity, MyImagePreviewActivity::class.java)
                                intent.putExtra("extra_image_items", images as Serializable)
                                // Converts the adapter position into an index into images by
                                // counting the image entries before it, e.g. "a.mp4,b.jpg,c.jpg"
                                // clicked at 2 counts 1 and opens c.jpg.
                                intent.putExtra("selected_image_position", split.subList(0, position).count { it != "" && !it.contains(".mp4") })
                                intent.putExtra("extra_from_items", true)
                                ActivityUtils.startActivity(intent)
                            }
                        }
                    }
                }


                // examineAble true hides the report area, overriding the visibility set in
                // initView.
                val examineAble = mData!!.examineAble!!
                if (examineAble) {
                    ll_opinion_review_report.visibility = View.GONE
                } else {
                    ll_opinion_review_report.visibility = View.VISIBLE
                }


            }
            // Refreshes the three follow-up lists for every detail reply.
            setMiddleData(model)

        } else if (url.contains(HttpUrl.PUBLICREPORT) || url.contains(HttpUrl.PUBLICREPORTSAVE)) {
            // A successful report or save sets clicked and reloads the detail, which then closes
            // the screen; a failure shows the server message.
            val model = Gson().fromJson(json, PublicReportModel::class.java)
            if (model!!.resultInfo!!.resultCode == "200") {
                clicked = true
                getopinionDetail()
            } else {
                ToastUtils.showLong(model.resultInfo!!.resultMsg)
            }
        } else if (url.contains(HttpUrl.DELETE_PUBLIC)) {


            // A successful delete tells listeners to refresh and closes the screen.
            val model = Gson().fromJson(json, PublicReportModel::class.java)
            if (model!!.resultInfo!!.resultCode == "200") {
                postRefresh("delete_xinxi", "")
                finish()
            }
        } else if (url.contentEquals(HttpUrl.GETYUQINGFENLEI)) {
            val model = Gson().fromJson(json, YuQingFenLieiModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                setFeiLeiSelector(model.data as List<YuQingFenLieiModel>?)
            }
        } else if (url.contentEquals(HttpUrl.GETLAIYUANLEIBIELIST)) {
            val model = Gson().fromJson(json, LaiYuanLeiBieModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                setLaiYUANSelector(model.data as List<LaiYuanLeiBieModel>?)
            } else {
                ToastUtils.showLong(model.resultInfo!!.resultMsg)
            }
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {
            // listImg holds uploaded files followed by the placeholder, and each new file is
            // placed just before it. Size 1 gives [f1, ph], size 2 gives [f1, f2, ph], size 3
            // inserts at 2 then removes index 3, leaving [f1, f2, f3]. With no placeholder left
            // the file is ignored, and the server message and dismissal happen either way.
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                when (listImg.size) {
                    1 -> {
                        listImg.add(0, model.data!![0])
                    }
                    2 -> {
                        listImg.add(1, model.data!![0])
                    }
                    3 -> {
                        listImg.add(2, model.data!![0])
                        listImg.removeAt(3)
                    }
                    else -> {
                    }
                }
                adapterImg.notifyDataSetChanged()
            }
            toast(model.resultInfo!!.resultMsg.toString())
            uploading?.dismiss()
        }
    }

    /**
     * Broadcasts an XinXiCheckListEvent over the default EventBus carrying the tag and status
     * name.
     */
    private fun postRefresh(tag: String, statusName: String) {
        val event = XinXiCheckListEvent()
        event.tag = tag
        event.statusName = statusName
        EventBus.getDefault().post(event)
    }

    /**
     * Each follow-up section is visible only when its list is non-null and non-empty, and the
     * outer container is hidden only when all three sections are hidden. All three lists are cast
     * to MutableList<HandleFinishSendList> for MiddleAdapter.
     */
    private fun setMiddleData(modle: PublicOpinionDetailModel2) {
        val detailData = modle.data as PublicOpinionDetailModel2
        val handleFinishSendList = detailData!!.handleFinishSendList
        if (handleFinishSendList != null) {
            if (handleFinishSendList.size > 0) {
                clRisk.visibility = View.VISIBLE
                adapterRisk!!.setNewData(handleFinishSendList as MutableList<HandleFinishSendList>)
            } else {
                clRisk.visibility = View.GONE
            }
        } else {
            clRisk.visibility = View.GONE
        }
        val handleFinishReplyList = detailData!!.handleFinishReplyList
        if (handleFinishReplyList != null) {
            if (handleFinishReplyList.size > 0) {
                clTake.visibility = View.VISIBLE
                adapterTake!!.setNewData(handleFinishReplyList as MutableList<HandleFinishSendList>)
            } else {
                clTake.visibility = View.GONE
            }
        } else {
            clTake.visibility = View.GONE
        }

        val handleFinishHandleList = detailData!!.handleFinishHandleList
        if (handleFinishHandleList != null) {
            if (handleFinishHandleList.size > 0) {
                clRiskOver.visibility = View.VISIBLE
                adapterRiskOver!!.setNewData(handleFinishHandleList as MutableList<HandleFinishSendList>)
            } else {
                clRiskOver.visibility = View.GONE
            }
        } else {
            clRiskOver.visibility = View.GONE
        }

        if (clRisk.visibility==View.GONE&&clTake.visibility==View.GONE&&clRiskOver.visibility==View.GONE){
            middleLL.visibility=View.GONE
        }else{
            middleLL.visibility=View.VISIBLE
        }
    }




    /**
     * Enables the submit button with the red background once an action has been picked, otherwise
     * disables it and turns it gray. It is called after text edits, picker confirms, dialog
     * cancels and department results.
     */
    fun clearBackground() {
        if (isBootonSelected) {
            btn_commit.isEnabled = true
            btn_commit.setBackgroundResource(R.drawable.radius_rect_red)
        } else {
            btn_commit.isEnabled = false
            btn_commit.setBackgroundResource(R.drawable.radius_tv_bg_gray)
        }
    }


    /**
     * Posts the chosen action to PUBLICREPORT with the remark, auditId, optional sort and source,
     * the joined uploaded file URLs, and, when departments were chosen, their dataIds as deptId,
     * e.g. departments 7 and 9 send [7, 9].
     */
    private fun getCommit() {

        val map = LinkedHashMap<String, Any>()
        map["type"] = type
        map["remark"] = et_manuscript_review_comments.text.toString()
        map["auditId"] = auditId
        if (sortId != 0) {
            map["sort"] = sortId
        }
        if (sourceCategory != 0) {
            map["sourceCategory"] = sourceCategory
        }

        val imgStr = StringBuilder()
        for (element in listImg!!) {
            if (element.url!!.isNotEmpty()) {
                imgStr.append(element.url).append(",")
            }
        }
        val imgStrs = if (imgStr.length > 1) imgStr.toString().substring(0, imgStr.length - 1) else ""
        map["files"] = imgStrs
        if (selectedList.size > 0) {
            val idList = mutableListOf<Int>()
            for (index in 0 until selectedList.size) {
                idList.add(selectedList[index].dataId)
            }
            map["deptId"] = idList
        }

        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREPORT, map, this)
    }

override fun onDestroy() {
    super.onDestroy()
}

override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
}

override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
}


/**
 * Marks the type 4 entry in listButton as selected and refreshes adapterBotton; it does nothing to
 * the picker itself.
 */
private fun afterTellClick() {  //已选部门时选中抄告(类型4)
    if (selectedList.size > 0) {
        makeOtherGray(4)
        adapterBotton.notifyDataSetChanged()
    }
}


/**
 * Resets the form: drops chosen departments, clears attachments (setImgData adds a fresh
 * placeholder), empties the remark, then refreshes the submit button.
 */
private fun clearChange() {
    if (selectedList.size > 0) {
        selectedList.clear()
        changeDeptAdapter.setNewData(selectedList)
    }
    if (listImg.size > 0) {
        listImg.clear()
        setImgData()
    }
    et_manuscript_review_comments.setText("")
    clearBackground()
}


/**
 * Shows the detail's own attachments from onResponse.
 */
private val imageAdapter = ImageAdapter(R.layout.item_image)

/**
 * Shows the chosen departments in a horizontal list after result 444, and is emptied whenever a
 * non-type-4 action is picked.
 */
private val changeDeptAdapter = ChangeDeptAdapter(this, R.layout.item_change_dept_text)



    /**
     * Created in initMiddleView and filled in setMiddleData.
     */
    private var adapterRisk: MiddleAdapter? = null
    private var adapterTake: MiddleAdapter? = null
    private var adapterRiskOver: MiddleAdapter? = null

    //选择的图片
    internal var listImg: MutableList<FileModel> = ArrayList()
    /**
     * Rebuilt from the server flags each time the action picker is opened.
     */
    internal var listButton: MutableList<BottonModle> = ArrayList()
    /**
     * Replaced by the list deserialized from the "selectedList" preference when the department
     * screen returns.
     */
    internal var selectedList: MutableList<ChangeDepartmentModel> = ArrayList()


    /**
     * Its convert binds nothing; it is only notified from afterTellClick.
     */
    var adapterBotton: BaseQuickAdapter<BottonModle, BaseViewHolder> =
            (object : BaseQuickAdapter<BottonModle, BaseViewHolder>(R.layout.layout_button_item) {
                override fun convert(helper: BaseViewHolder, item: BottonModle?) {
                }
            }

                    )


    /**
     * Adds the placeholder while fewer than three entries exist, then rebinds recyclerCheckFile to
     * a horizontal adapterImg and reattaches its click handling.
     */
    private fun setImgData() {
        if (listImg.size < 3) {
            listImg.add(FileModel(0, ""))
        }
        val manager = LinearLayoutManager(this)//线性布局管理器
        manager.orientation = RecyclerView.HORIZONTAL//水平方向
        recyclerCheckFile.layoutManager = manager//设置布局管理器
        adapterImg.setNewData(listImg)
        recyclerCheckFile.adapter = adapterImg
        adapterOnItemClick()
    }
    /**
     * Created with the listImg list object it displays; setImgData and updateTrainImg hand it that
     * same list again.
     */
    private val adapterImg = TrainImgAdapter(this, R.layout.adapter_train_img_item, listImg)
    /**
     * A click on the empty placeholder opens the file chooser, a .mp4 entry plays in
     * VideoActivity, and any other entry opens the preview of all non-empty entries at the clicked
     * adapter position.
     */
    private fun adapterOnItemClick() {
        adapterImg.setOnItemClickListener { adapter, view, position ->
            val url = listImg[position].url
            if (url==null||url.isEmpty()) {
                cameraTask()
                return@setOnItemClickListener
            }

            if (listImg[position].url!!.endsWith(".mp4")) {
                val intent = Intent(this, VideoActivity::class.java)
                intent.putExtra("URL", listImg[position].url)
                ActivityUtils.startActivity(intent)
                return@setOnItemClickListener
            }
            //显示所有添加的图片
            val images = java.util.ArrayList<ImageItem>()
            for (i in listImg.indices) {
                if (listImg[i].url == "") {
                    continue
                }
                val imageItem = ImageItem()
                imageItem.path = listImg[i].url
                images.add(imageItem)
            }
            //初始化图片预览
            val intent = Intent(this, MyImagePreviewActivity::class.java)
            intent.putExtra("extra_image_items", images)
            intent.putExtra("selected_image_position", position)
            intent.putExtra("extra_from_items", true)
            startActivity(intent)
        }
    }

    /**
     * With read-storage permission, opens the system chooser for any openable file with request
     * code 1; without it, asks for the permission, and the annotation runs this again after a
     * grant.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
        ) { // Have permission, do the thing!
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "*/*"
            i.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(i, 1)
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    this,
                    "打开文件权限",
                    RC_CAMERA_PERM,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this
        )
    }

    /**
     * Branches are tested on resultCode first: every RESULT_OK reply with data is treated as a
     * picked file, whatever request code it carries, and the 444 branch runs only for other result
     * codes. A null data intent is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {//文件选择
                if (uploading == null) {
                    uploading = QMUITipDialog.Builder(this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord("上传中...")
                            .create()
                }
                uploading!!.show()
                val uri1 = data.data

                LogUtils.dTag("zp", "路径是：data:$data")
                // Turns the content URI into a file path through ContentUriUtil before uploading;
                // the reply is handled in the FILEUPLOAD branch of onResponse.
                val i = Uri.fromFile(File(ContentUriUtil.getPath(this, uri1)))
                uploadFile(i.path!!)
            } else if (requestCode == 444) {
                // Reads the selection the department screen wrote under the shared "selectedList"
                // key rather than from the result intent, then shows it and marks type 4 as
                // selected.
                var selectedString = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "selectedList", "")
                selectedListArea = data.getStringExtra("selectedListArea")
                selectedList = Gson().fromJson<MutableList<ChangeDepartmentModel>>(selectedString, object : TypeToken<MutableList<ChangeDepartmentModel>>() {
                }.type)
                var manager = LinearLayoutManager(this)//线性布局管理器
                manager.orientation = RecyclerView.HORIZONTAL//水平方向
                changeDept.layoutManager = manager//设置布局管理器
                changeDept.adapter = changeDeptAdapter
                changeDeptAdapter.setNewData(selectedList)

                clearBackground()
                afterTellClick()
            }
        }
    }

    /**
     * The multipart reply arrives in onResponse, which inserts the returned file into listImg.
     */
    private fun uploadFile(path: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, path, this)
    }

    /**
     * Adds a placeholder only while fewer than three entries exist and none is present yet,
     * records whether listImg holds more than one entry, and redraws the upload list.
     */
    fun updateTrainImg() {
        val size = this.listImg.size
        if (size < 3 && !this.listImg.contains(FileModel(0, ""))) {
            this.listImg.add(FileModel(0, ""))
        }
        imgFilled = listImg.size > 1

        adapterImg.setNewData(this.listImg)
        adapterImg.notifyDataSetChanged()
    }


}
