/*
 * Lets the user append extra text and up to three attached files to an item whose id arrives in
 * the launching intent, then posts both to the supplement endpoint. Each picked file is uploaded
 * as soon as it is chosen. The picker result goes to uploadFile, and onResponse inserts the
 * returned entry into listImg, which the horizontal adapter renders. listImg keeps an empty
 * placeholder as its last entry while it holds fewer than three files, and tapping that entry
 * opens the picker. The submit button is enabled only while the content field has text, and
 * saveLyricMessage joins the uploaded URLs into one comma-separated string.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.Manifest
import android.app.Activity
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
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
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
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_audit_bohui_fujia.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is its own HTTP callback, click listener and permission callback, so every request
 * it sends reports back to onResponse, which tells them apart by URL.
 */
class BuChongActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private var auditId: String = ""  //审核Id
    private var consensusId: String = ""  //舆情日常上报ID
    var titleFilled: Boolean = false
    var emergencyLevelIsChoose: Boolean = false
    /**
     * This is the only flag btnEnabled reads; the watcher added in emptyVerification keeps it in
     * step with the content field.
     */
    var contentFilled: Boolean = false
    var isEdit = false
    var isChooseFile = false
    /**
     * updateTrainImg sets this to whether listImg holds more than one entry.
     */
    private var imgFilled: Boolean = false
    var mData: PublicOpinionDetailModel? = null
    private var type: Int = 0
    /**
     * The loading dialog is shown while a picked file uploads and hidden when the upload reply or
     * its error arrives.
     */
    var uploading: Dialog? = null
    var menu: List<String>? = null

    /**
     * The same list object backs adapterImg, so changes here appear once the adapter is notified.
     */
    internal var listImg: MutableList<FileModel> = ArrayList()//图片数据集合
    val list: List<String> = listOf("普通日常上报", "紧急日常上报")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_bohui_fujia)
        initData()
    }

    private fun initData() {
        common_title_back_iv.setOnClickListener {
            finish()

        }
        btn_lyric_report.setOnClickListener(this)
        //内容为空的监听
        emptyVerification(edit_new_lyric_content)

        // The launching intent must carry an "itemId" string; it is sent as itemId on submit.
        isEdit = intent.getBooleanExtra("isEdit", false)
        consensusId = intent.getStringExtra("itemId")
        common_title_tv.text = "补充"
        setImgData()
    }

    /**
     * Adds the trailing empty slot when there are fewer than three entries, then attaches
     * adapterImg in a horizontal list and wires its item clicks.
     */
    private fun setImgData() {
        if (listImg.size < 3) {
            listImg.add(FileModel(0, ""))
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = linearLayoutManager
        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg
        adapterOnItemClick()
    }

    private fun getState() {
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置

                if (menu!!.size > 0) {
                    tv_new_lyric_level.text = menu!![options1]
                    emergencyLevelIsChoose = true
                    btnEnabled()
                }
            }
        }).setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
            override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                //返回的分别是三个级别的选中位置
            }
        }).isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .setSubmitColor(resources.getColor(R.color.app_color))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.cancle_color))//取消按钮文字颜色
                .build<String>()

        pvOptions.setPicker(menu)
        pvOptions.show()
    }

    /**
     * item的点击事件
     */
    private fun adapterOnItemClick() {
        // Positions in listImg and in the preview list match because the only empty entry sits at
        // the end, so skipping it shifts no earlier index. For example, tapping index 1 of [a, b,
        // empty] previews b.
        adapterImg.setOnItemClickListener { _, _, position ->
            val fileModel = listImg[position]
            if (fileModel.url != null && fileModel.url!!.isNotEmpty())
            {
                val imageItems = java.util.ArrayList<com.lzy.imagepicker.bean.ImageItem>()
                for (i in listImg) {
                    if (i.url == "") {
                        continue
                    } else {
                        val imageItem = com.lzy.imagepicker.bean.ImageItem()
                        imageItem.path = i.url
                        imageItems.add(imageItem)
                    }
                }


                val intent2 = Intent(this, MyImagePreviewActivity::class.java)
                intent2.putExtra("extra_image_items", imageItems as java.io.Serializable)
                intent2.putExtra("selected_image_position", position)
                intent2.putExtra("extra_from_items", true)
                startActivity(intent2)
            } else {
                // An empty entry is the add slot, so tapping it starts the permission check and
                // the file picker.
                cameraTask()
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadFile(fileUrl: String) {
        // The error callback only hides the loading dialog, so a failed upload leaves listImg
        // unchanged.
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this, OkCallBack.ToastingError { uploading?.dismiss() })

    }

    override fun onResponse(json: String, url: String) {
        // Every reply is first read as BaseModel and its message is shown. The branches below run
        // only for result code "200" and are chosen by which endpoint the URL contains.
        val model = Gson().fromJson(json, BaseModel::class.java)
        toast(model.resultInfo!!.resultMsg.toString())
        if (model.resultInfo!!.resultCode == "200") {
            when {
            //图片返回结果
                url.contains(HttpUrl.FILEUPLOAD) -> {
                    // The upload reply is parsed again as FileModel, and only its first data entry
                    // is used.
                    val fileModel = Gson().fromJson(json, FileModel::class.java)
                    if (fileModel.resultInfo!!.resultCode == "200") {
                        // Inserts the new file just before the trailing placeholder. [empty]
                        // becomes [f1, empty], and [f1, empty] becomes [f1, f2, empty]. At size 3,
                        // inserting gives [f1, f2, f3, empty], then removeAt(3) drops the
                        // placeholder, so the list stops at three files with no add slot.
                        if (this.listImg.size == 1) {
                            this.listImg.add(0, fileModel.data!![0])
                        } else if (this.listImg.size == 2) {
                            this.listImg.add(1, fileModel.data!![0])
                        } else if (this.listImg.size == 3) {
                            this.listImg.add(2, fileModel.data!![0])
                            this.listImg.removeAt(3)
                        }
                        adapterImg.notifyDataSetChanged()
                    }

                    toast(fileModel.resultInfo!!.resultMsg.toString())
                    uploading?.dismiss()
                }

                url.contains(HttpUrl.ADDBOHUI_BUCHONG) -> {
                    ToastUtils.showLong("补充成功")
                    finish()
                }
            }
        }

    }


    private fun setData() {
        if (mData!!.attachment != null && mData!!.attachment!!.isNotEmpty()) {
            for (i in mData!!.attachment!!.split(",")) {
                listImg.add(FileModel(0, i))
            }
        }
        val level = mData!!.level
        type = 1
        if (mData!!.url != null) {
            editComeFromUrl.setText(mData!!.url)
        }
        common_title_tv.text = "修改日常上报"
        edit_new_lyric_title.setText(mData!!.title)
        if (level != 0) {
            tv_new_lyric_level.text = list[level - 1]
        }
        edit_new_lyric_content.setText(mData!!.content)
        btn_lyric_report.text = "确认修改"
        btn_lyric_report.isEnabled = true
        btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        paramsMap["consensusId"] = consensusId
        titleFilled = true
        emergencyLevelIsChoose = true
        contentFilled = true
        iv_common_icon.setImageResource(R.drawable.ic_vector_delete)
        title_right_ll.visibility = View.VISIBLE
        iv_common_icon.setOnClickListener(this)
        setImgData()

    }

    /**
     * Only the content field has a branch here; another EditText passed in would still call
     * btnEnabled but change no flag.
     */
    private fun emptyVerification(edit: EditText) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // True when the field has text.
                val filled = "$s".isNotEmpty()
                when (edit.id) {
                    R.id.edit_new_lyric_content -> {
                        contentFilled = filled
                    }
                }
                btnEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    /**
     * Sets the submit button's state and background from contentFilled alone; attachments never
     * affect it.
     */
    fun btnEnabled() {
        if (contentFilled) {
            btn_lyric_report.isEnabled = true
            btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        } else {
            btn_lyric_report.isEnabled = false
            btn_lyric_report.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_lyric_report -> {
                saveLyricMessage()
            }
            R.id.iv_common_icon -> {
                val paramsMap: MutableMap<String, Any> = mutableMapOf()
                paramsMap["auditId"] = auditId
                paramsMap["consensusId"] = consensusId
                MyOkHttpUtil(this).doPost(HttpUrl.DELETE_PUBLIC_DAY, paramsMap, this)
            }
            R.id.tv_new_lyric_level -> {
                getState()
            }
        }
    }




    /**
     * Because this map is a field, keys from one submit stay for the next; each submit overwrites
     * the three keys it sends.
     */
    private val paramsMap = mutableMapOf<String, Any>()

    private fun saveLyricMessage() {
        val content = edit_new_lyric_content.text.toString()

        if (content.isEmpty()) {
            toast("请输入日常上报内容")
            return
        }

        // Appends each non-empty URL followed by a comma, which skips the placeholder; for
        // example, a and b give "a,b,".
        var imgStr = StringBuilder()
        for (i in 0 until listImg.size) {
            if (listImg[i].url!!.isNotEmpty()) {
                imgStr.append(listImg[i].url)
                imgStr.append(",")
            }
        }
        // Drops the trailing comma: "a,b," has length 4 and becomes substring(0, 3) = "a,b". With
        // no files the builder is empty, and an empty string is sent.
        imgStr = if (imgStr.length > 1) {
            StringBuilder(imgStr.toString().substring(0, imgStr.length - 1))
        } else {
            StringBuilder("")
        }
        paramsMap["itemId"] = consensusId
        paramsMap["appendContent"] = content
        paramsMap["appendFiles"] = imgStr.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.ADDBOHUI_BUCHONG, paramsMap, this)
    }

    /**
     * Called after a delete. It restores the add slot when there is room and no entry equal to
     * FileModel(0, "") remains, then refreshes the adapter and the button state.
     */
    fun updateTrainImg() {
        if (listImg.size < 3 && !listImg.contains(FileModel(0, ""))) {
            listImg.add(FileModel(0, ""))
        }
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }

    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        // An entry with a URL shows its loaded image and a delete icon. The empty add slot shows
        // the add icon with its delete icon hidden.
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url != null && item.url!!.isNotEmpty()) {
                Utils.glideLoadImg(this@BuChongActivity, R.mipmap.music_default, item.url, helper.getView<ImageView>(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            } else {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            }
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                // Removing the tapped entry can leave fewer than three items, which lets
                // updateTrainImg bring back the add slot.
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }

    /**
     * EasyPermissions calls this method again once a request with code 123, the value of
     * RC_CAMERA_PERM, is granted, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Opens the system picker for any openable file type; the chosen file comes back to
            // onActivityResult.
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "*/*"
            i.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(i, 1)
            isChooseFile = true
        } else {
            EasyPermissions.requestPermissions(this, "打开文件权限", RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    val RC_CAMERA_PERM = 123
    /**
     * Forwards the result to EasyPermissions so it can rerun the annotated cameraTask and call the
     * granted or denied callbacks.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    /**
     * Acts on any OK result without checking the request code; the only activity started for a
     * result here is the picker, with code 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The dialog is built on first use and reused for later uploads.
            if (uploading == null) {
                uploading = QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("上传中...")
                        .create()
            }
            uploading!!.show()
            val uri = data!!.data
            LogUtils.dTag("zp", "路径是：" + "data:" + data.toString())

            // Resolves the returned content Uri to a file path, wraps it as a file Uri and reads
            // its path back for uploadFile.
            val path: String = ContentUriUtil.getPath(this, uri)
            val fromFile = Uri.fromFile(File(path))
            uploadFile(fromFile.path)
        }
    }
}
