/*
 * Drives a screen for creating or editing a daily report with a title, content, a level picked
 * from two options, an optional source URL and attached files. In edit mode it fetches the
 * existing report, fills the form in setData and shows a delete icon; otherwise it starts empty.
 * Attaching goes from a tap on the placeholder, through cameraTask's permission check and the
 * system chooser, to onActivityResult, which uploads the file; onResponse then splices the
 * returned entry into listImg ahead of the placeholder. Every network reply comes through
 * onResponse, which dispatches by URL, and add, update or delete replies with code "200" close the
 * screen. The submit button is enabled only while titleFilled, contentFilled and
 * emergencyLevelIsChoose are all true, as btnEnabled rechecks after each change.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.dailyreport

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionDetailModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.ContentUriUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.daily_report_new.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

//新建日常上报
class DailyReportAddActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Read from the "isEdit" extra; when true, initData fetches the existing report instead of
     * showing an empty form.
     */
    var isEdit: Boolean = false
    var mData: PublicOpinionDetailModel? = null
    /**
     * 0 makes saveLyricMessage post to the add endpoint; setData sets it to 1 so the same submit
     * posts to the update endpoint.
     */
    private var type: Int = 0

    /**
     * Picker entries; the confirmed entry's text is shown, and saveLyricMessage maps that text
     * back to level 1 or 2.
     */
    var menu: MutableList<String>? = null
    //等级是否选了
    var emergencyLevelIsChoose = false
    //内容是否为空
    var contentFilled = false
    //主题是否为空
    var titleFilled = false
    //图片是否为空
    private var imgFilled = false
    /**
     * Set only in edit mode, from the stored user id, and sent with both the detail and delete
     * requests.
     */
    private var auditId: String = ""
    private var consensusId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daily_report_new)
        initData()
    }

    private fun initData() {
        common_title_back_iv.setOnClickListener { finish() }
        tv_new_lyric_level.setOnClickListener(this)
        btn_lyric_report.setOnClickListener(this)
        tv_new_lyric_level.setOnClickListener(this)
        // Each watcher updates the flag for its own field and rechecks the button on every edit.
        emptyVerification(edit_new_lyric_title)
        emptyVerification(edit_new_lyric_content)
        menu = ArrayList()
        menu!!.add("普通日常上报")
        menu!!.add("紧急日常上报")
        //接收判断是不是追取(编辑)
        isEdit = intent.getBooleanExtra("isEdit", false)
        if (isEdit) {
            // Edit mode requires a "consensusId" extra; the !! throws if it is absent.
            consensusId = intent.getStringExtra("consensusId")!!
            auditId = getUserInfoInt("userId").toString()
            getopinionDetail()
        } else {
            common_title_tv.text = "新建日常上报"
            setImgData()
        }

    }


    /**
     * Server level 1 shows the first entry and level 2 the second, via list[level - 1] in setData.
     */
    val list = listOf("普通日常上报", "紧急日常上报")
    private fun setImgData() {
        // An entry with an empty url is the add placeholder. Example: an edit with two attachments
        // has size 2, so a placeholder is appended, giving three entries.
        if (listImg.size < 3) {//如果没达到3张，添加个图片占位
            listImg.add(FileModel(0, ""))
        }
        val linearLayoutManager = LinearLayoutManager(this@DailyReportAddActivity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = linearLayoutManager

        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg

        adapterOnItemClick()
    }

    /**
     * The reply is parsed in onResponse and, on code "200", stored in mData before setData fills
     * the form.
     */
    private fun getopinionDetail() {
        val params = LinkedHashMap<String, Any?>()

        params["auditId"] = auditId//审核人

        params["consensusId"] = consensusId

        MyOkHttpUtil(this)
                .doPost(HttpUrl.PUBLICREVIEDETAILLIST_DAY, params, this)
    }

    private fun getState() {
        // On confirm, options1 indexes menu, so choosing the second row shows the urgent text and
        // marks the level as chosen.
        val detailsDialog = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            if (menu!!.size > 0) {
                tv_new_lyric_level.text = menu!!.get(options1)
                emergencyLevelIsChoose = true
                btnEnabled()
            }
        }).setOptionsSelectChangeListener { options1, option2, options3 ->
        }.isRestoreItem(true).setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        detailsDialog!!.setPicker(menu)
        detailsDialog.show()
    }

    val RC_CAMERA_PERM = 123
    var uploading: Dialog? = null
    var isChooseFile = false
    private fun adapterOnItemClick() {
        // The placeholder always sits last, so a filled entry's position equals its index among
        // the collected images passed to the preview.
        adapterImg.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val fileModel = listImg[position]
            if (fileModel.url != null && fileModel.url!!.length != 0) {//如果有图片，打开预览
                val imageItems = ArrayList<ImageItem>()
                for (model in listImg) {
                    if (model.url == "") continue
                    val temp = ImageItem()
                    temp.path = model.url
                    imageItems.add(temp)
                }
                val intent = Intent(this@DailyReportAddActivity, MyImagePreviewActivity::class.java)
                intent.putExtra("extra_image_items", imageItems as Serializable)
                intent.putExtra("selected_image_position", position)
                intent.putExtra("extra_from_items", true)
                startActivity(intent)
            } else {
                //添加图片
                cameraTask()
            }
        }
    }

    //文件上传
    private fun uploadFile(fileUrl: String) {
        //fileUrl本地图片的路径
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    //http响应回调
    override fun onResponse(json: String, url: String) {
        // Replies are told apart by the URL they were sent to.
        if (url.contentEquals(HttpUrl.PUBLICREVIEDETAILLIST_DAY)) {//获取当前状态详情
            val mainModel = Gson().fromJson(json, PublicOpinionDetailModel::class.java)
            if (mainModel.resultInfo!!.resultCode.equals("200")) {
                mData = mainModel.data!!
                setData()
            }
        } else if (url.contentEquals(HttpUrl.ADDPUBLIC_DAY) || url.contains(HttpUrl.UPDATE_PUBLIC_DAY) || url.contains(HttpUrl.DELETE_PUBLIC_DAY)) {//其中一个
            // Add, update and delete replies all toast the server message; only code "200" closes
            // the screen.
            val model = Gson().fromJson(json, BaseModel::class.java) as BaseModel
            toast(model.resultInfo!!.resultMsg.toString())
            if (model.resultInfo!!.resultCode.equals("200")) {
                finish()
            }
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {//上传回调
            // The uploaded file is inserted just before the trailing placeholder.
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                when {
                    // Example: [placeholder] becomes [new, placeholder].
                    listImg.size == 1 -> {
                        listImg.add(0, model.data!![0])
                    }
                    listImg.size == 2 -> {
                        listImg.add(1, model.data!![0])
                    }
                    // Example: [a, b, placeholder] becomes [a, b, new, placeholder], and removing
                    // index 3 drops the placeholder, keeping three entries.
                    listImg.size == 3 -> {
                        listImg.add(2, model.data!![0])
                        listImg.removeAt(3)
                    }
                }
                adapterImg.notifyDataSetChanged()
                btnEnabled()
            }
            toast(model.resultInfo!!.resultMsg.toString())
            // The loading dialog is dismissed whether or not the upload succeeded.
            if (uploading != null) uploading!!.dismiss()
        }
        // Runs for every reply, including ones that match no branch.
        btnEnabled()
    }

    private fun setData() {
        val imgUrl = mData!!.attachment
        val level = mData!!.level
        // From here on, submit sends an update instead of an add.
        type = 1//设置为更改
        // Attachments arrive comma-separated; "a,b" yields two entries, and setImgData later
        // appends the placeholder.
        if (imgUrl != null && imgUrl.isNotEmpty() && imgUrl.length > 0) {
            val split = imgUrl.split(",")
            split.forEachIndexed { index, s ->
                listImg.add(FileModel(0, s))
            }
        }
        if (mData!!.url != null) {
            editComeFromUrl.setText(mData!!.url)
        }
        common_title_tv!!.text = "修改日常上报"
        edit_new_lyric_title.setText(mData!!.title)
        // Level 0 leaves the level text empty, although the level flag is still set true below.
        if (level != 0) {
            tv_new_lyric_level.text = list[level - 1]
        }
        edit_new_lyric_content.setText(mData!!.content)
        btn_lyric_report.text = "确认修改"
        // The fields are filled from the server, so the button is enabled directly rather than
        // waiting for watcher events.
        btn_lyric_report!!.isEnabled = true
        btn_lyric_report!!.setBackgroundResource(R.drawable.bg_all_red)

        // paramsMap is reused by saveLyricMessage, so the update request carries this id.
        paramsMap["consensusId"] = consensusId//修改必传
        titleFilled = true
        emergencyLevelIsChoose = true//等级
        contentFilled = true//主体
        // The delete icon appears only in edit mode; its click is handled in onClick.
        iv_common_icon.setImageResource(R.drawable.ic_vector_delete)
        title_right_ll!!.visibility = View.VISIBLE
        iv_common_icon!!.setOnClickListener(this)
        setImgData()
    }


    // 提交参数
    private val paramsMap = LinkedHashMap<String, Any>()

    // 图片集合
    internal var listImg: MutableList<FileModel> = ArrayList()
    /**
     * Bound to listImg itself, so edits to that list show up after a notify or setNewData.
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            // The placeholder shows the add icon with no delete button; a filled entry loads its
            // image and shows delete.
            if (item.url == null || item.url!!.length == 0) {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {
                Utils.glideLoadImg(this@DailyReportAddActivity, R.mipmap.music_default, item.url, helper.getView<ImageView>(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            }
            // Deleting removes the entry, then updateTrainImg restores the placeholder if needed.
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }

    private fun emptyVerification(edit: EditText) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text, whitespace included, counts as filled.
                val b: Boolean = s.toString().length > 0
                when (edit.id) {
                    R.id.edit_new_lyric_title -> titleFilled = b
                    R.id.edit_new_lyric_content -> contentFilled = b
                    // This branch applies only if a watcher is attached to the level view;
                    // initData attaches watchers to the two EditTexts.
                    R.id.tv_new_lyric_level -> emergencyLevelIsChoose = b
                }
                btnEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun btnEnabled() {
        // Button colour follows the enabled state: red when all three flags hold, the disabled
        // background otherwise.
        if (titleFilled && emergencyLevelIsChoose && contentFilled) {
            btn_lyric_report!!.isEnabled = true
            btn_lyric_report!!.setBackgroundResource(R.drawable.bg_all_red)
        } else {
            btn_lyric_report!!.isEnabled = false
            btn_lyric_report!!.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_new_lyric_level -> getState()
            R.id.btn_lyric_report -> saveLyricMessage()
        //删除
            R.id.iv_common_icon -> {
                // Deletes the report by consensusId; a "200" reply in onResponse closes the
                // screen.
                val params = LinkedHashMap<String, Any?>()

                params["auditId"] = auditId

                params["consensusId"] = consensusId

                MyOkHttpUtil(this)
                        .doPost(HttpUrl.DELETE_PUBLIC_DAY, params, this)
            }
        }
    }


    //添加日常上报
    private fun saveLyricMessage() {
        val lyricTitle = edit_new_lyric_title!!.text.toString()
        val lyricLevel = tv_new_lyric_level!!.text.toString()
        val lyricContent = edit_new_lyric_content!!.text.toString()

        // Fields are checked in order, and the first empty one shows a toast and stops the submit.
        if (lyricTitle.length == 0) {
            toast("请输入日常上报主题")
            return
        } else if (lyricLevel.length == 0) {
            toast("请选择等级")
            return
        } else if (lyricContent.length == 0) {
            toast("请输入日常上报内容")
            return
        }
        // Text that matches neither option also maps to 1.
        val lyricLevelInt: Int = (if (lyricLevel == "普通日常上报") 1 else if (lyricLevel == "紧急日常上报") 2 else 1)

        val attachment = StringBuilder()

        for (i in listImg!!.indices) {
            // The placeholder's empty url is skipped, so only uploaded files are joined.
            if (listImg[i].url!!.length > 0) {
                attachment.append(listImg[i].url)
                attachment.append(",")
            }
        }
        // Drops the trailing comma: "a,b," becomes "a,b"; with no files the attachment is "".
        val imgUrl = if (attachment.length > 1) attachment.toString().substring(0, attachment.length - 1) else ""//去掉最后的,

        paramsMap["attachment"] = imgUrl
        paramsMap["content"] = lyricContent
        paramsMap["level"] = lyricLevelInt
        paramsMap["title"] = lyricTitle
        // The URL key is added only when the field has text.
        if (!editComeFromUrl.text.isNullOrEmpty()) {
            paramsMap["url"] = editComeFromUrl.text.toString()
        }
        if (type == 1) {//更改
            MyOkHttpUtil(this).doPost(HttpUrl.UPDATE_PUBLIC_DAY, paramsMap, this)
        } else {//新增
            MyOkHttpUtil(this).doPost(HttpUrl.ADDPUBLIC_DAY, paramsMap, this)
        }
    }


    /**
     * 刷新图片
     */
    fun updateTrainImg() {
        // The placeholder is re-added when there are fewer than three entries and none equals
        // FileModel(0, ""). Example: deleting c from [a, b, c] gives [a, b], which becomes [a, b,
        // placeholder].
        if (!(listImg.size >= 3 || listImg.contains(FileModel(0, "")))) listImg.add(FileModel(0, ""))//去重
        imgFilled = if (listImg.size > 1) true else false

        adapterImg!!.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }


    /**
     * 123 equals RC_CAMERA_PERM, so EasyPermissions calls cameraTask again once the permission is
     * granted.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        //检查权限
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //打开文件浏览器
            val intent2 = Intent(Intent.ACTION_GET_CONTENT)//"android.intent.action.GET_CONTENT"
            // Any MIME type may be picked.
            intent2.type = "*/*"//设置类型，我这里是任意类型，任意后缀的可以这样写。
            intent2.addCategory(Intent.CATEGORY_OPENABLE)
            // Request code 1; onActivityResult does not check it and reacts only to the result
            // code.
            startActivityForResult(intent2, 1)
            isChooseFile = true
        } else {
            EasyPermissions.requestPermissions(this@DailyReportAddActivity, "打开文件权限", RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded to EasyPermissions so that the annotated method is rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {}

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so a cancelled chooser uploads nothing.
        if (resultCode == -1) {
            // The dialog is built once and reused; the upload branch of onResponse dismisses it.
            if (uploading == null) uploading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("上传中...").create()
            uploading!!.show()
            val dataUri: Uri = data!!.data
            LogUtils.dTag("zp", "路径是：data:" + data.toString())
            //取全路径
            val file = File(ContentUriUtil.getPath(this, dataUri))
            val imageUri = Uri.fromFile(file)//图片路径全称
            //上传
            uploadFile(imageUri.path)
        }

    }
}
