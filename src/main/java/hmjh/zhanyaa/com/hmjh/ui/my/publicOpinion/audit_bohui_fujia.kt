/*
 * Lets the user append text and up to three files to an existing item named by the "itemId" extra,
 * then posts the supplement. Tapping the add tile checks the storage permission and opens the
 * system file chooser. The picked file is uploaded, and the server's FileModel is put into
 * listImg, which the horizontal image row shows. onResponse receives every network reply and tells
 * them apart by URL. The submit button follows only whether the content field has text, and the
 * submit sends the content with a comma-joined list of the uploaded file urls.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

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
import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_audit_bohui_fujia.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class audit_bohui_fujia : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Set by the content watcher and read by btnEnabled; it alone decides whether the submit
     * button is enabled.
     */
    var contentFilled = false
    var emergencyLevelIsChoose = false
    private var imgFilled   = false  //校验是否上传图片
    /**
     * Set to true each time the file chooser is launched.
     */
    var isChooseFile = false
    var isEdit = false
    var mData: PublicOpinionDetailModel? = null
    var menu: List<String>? = null
    var titleFilled = false
    private var type = 0
    var uploading: Dialog? = null


    private var auditId = ""

    /**
     * Id of the item being supplemented, read from the "itemId" extra; the submit sends it under
     * the key "itemId".
     */
    private var consensusId = ""

    /**
     * Backing list for adapterImg: uploaded files in order, followed by one FileModel(0, "") add
     * tile while fewer than three files are present.
     */
    private var listImg: MutableList<FileModel> = ArrayList()

    val list = listOf("普通日常上报","紧急日常上报")

    /**
     * A field, so it keeps its keys across submits and sends them again with later requests.
     */
    private val paramsMap = LinkedHashMap<String, Any>()

    /**
     * 上传的图片的adapter
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        // An empty or null url marks the add tile, which shows the add icon and hides the delete
        // badge; any other item has its url loaded into the tile through Utils.glideLoadImg.
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url == null || item.url!!.isEmpty()) {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {
                Utils.glideLoadImg(this@audit_bohui_fujia, R.mipmap.music_default, item.url, helper.getView<ImageView>(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            }

            // The listener is set on every bind and captures this row's item, so removal is by
            // object, not by position. Example: removing f2 from [f1, f2, f3] gives [f1, f3], and
            // updateTrainImg then appends the add tile to give [f1, f3, tile].
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }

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
        emptyVerification(edit_new_lyric_content)
        isEdit = intent.getBooleanExtra("isEdit", false)
        consensusId = intent.getStringExtra("itemId")
        // UI相关
        common_title_tv.text = "补充"
        setImgData()


    }
    /**
     * 初始化图片数据
     */
    private fun setImgData() {
        // The list starts empty, so this yields [tile] and the row first shows only the add icon.
        if (listImg.size < 3) {
            listImg.add(FileModel(0, ""))
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = layoutManager
        // The adapter was built with listImg and is given it again here; updateTrainImg refreshes
        // the row after each later change.
        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg
        adapterOnItemClick()
    }

    private fun getState() {
        val pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { position, option2, option3, v ->
                    if(menu!!.size>0){
                        val tx = menu!![position]
                        tv_new_lyric_level.text=tx
                        emergencyLevelIsChoose=true
                        btnEnabled()
                    }
                }).setOptionsSelectChangeListener(object :OnOptionsSelectChangeListener {
                    override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {

                    }
                }).isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptions.setPicker(menu)
        pvOptions.show()
    }


    /**
     * RecyclerView的Item的点击
     */
    private fun adapterOnItemClick() {
        adapterImg.setOnItemClickListener { adapter, view, position ->
            val img = listImg[position]
            // A tap on the add tile opens the file chooser, and a tap on a file opens the preview.
            if (img.url == null || img.url!!.isEmpty()) {
                this.cameraTask()
            } else {
                val images = java.util.ArrayList<ImageItem>()
                // Skips the add tile. Because the tile is always last, the tapped position still
                // matches the index in images: with [f1, f2, tile], tapping f2 passes position 1
                // with images [f1, f2].
                for(i in this.listImg){
					if(i.url.equals("")){
						continue
					}
                    val imageItem = ImageItem()
                    imageItem.path = i.url
                    images.add(imageItem)
                }
                val intent = Intent(this, MyImagePreviewActivity::class.java)
                intent.putExtra("extra_image_items", images as Serializable)
                intent.putExtra("selected_image_position", position)
                intent.putExtra("extra_from_items", true)
                startActivity(intent)
            }
        }
    }

    private fun uploadFile(fileUrl: String) {
        // Posts the file at this path and sends the reply to onResponse; on error the callback
        // only dismisses the loading dialog.
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this, OkCallBack.ToastingError { uploading?.dismiss() })
    }

    /**
     * Every request made here (file upload, delete and supplement submit) reports back to this one
     * callback. An uploaded file goes just before the add tile, which is dropped at three files;
     * any other response whose resultCode is "200" shows its message and closes the screen.
     */
    override fun onResponse(json: String, url: String) {
        // The ?. covers replies that arrive before any upload has created the dialog.
        uploading?.dismiss()
        val data = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
        toast(data.resultInfo!!.resultMsg.toString())
        if (url.contains(HttpUrl.FILEUPLOAD)) {
            // Inserting at size - 1 puts the new file ahead of the add tile. Example: [f1, tile]
            // becomes [f1, f2, tile]; from [f1, f2, tile] it becomes [f1, f2, f3, tile], size 4,
            // so the tile is removed by equality with a new FileModel(0, "").
            listImg.add(listImg.size - 1, Gson().fromJson(json, FileModel::class.java).data!![0])
            if (listImg.size > 3) listImg.remove(FileModel(0, ""))
            updateTrainImg()
        } else if(data.resultInfo!!.resultCode.equals("200")){
            finish()
        }
    }
    /**
     * 显示出来
     */
    private fun setData() {

        //set img
        val filePathStr = mData!!.attachment
        val level = mData!!.level
        type = 1
        if(filePathStr!=null){
            if(filePathStr.isNotEmpty()){
                val filePathArray = filePathStr.split(",")
                for(filePath in filePathArray ){
                    listImg.add(FileModel(0, filePath))
                }
            }
        }

        if(mData!!.url!=null){
            this.editComeFromUrl.setText(mData!!.url)
        }
        common_title_tv.text="修改日常上报"
        edit_new_lyric_title.setText(mData!!.title)
        if (level != 0) {
            tv_new_lyric_level.text = list[level - 1]
        }
        edit_new_lyric_content.setText(mData!!.content)
        btn_lyric_report.text = "确认修改"
        btn_lyric_report.isEnabled=true
        btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        paramsMap["consensusId"] = consensusId
        titleFilled = true
        emergencyLevelIsChoose = true
        contentFilled =true
        iv_common_icon.setImageResource(R.drawable.ic_vector_delete)
        title_right_ll.visibility = View.VISIBLE
        iv_common_icon.setOnClickListener(this)
        setImgData()
    }

    /**
     * 监听EditText是否为空
     */
    private fun emptyVerification(edit: EditText) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // True when the field has text. Only the content field is watched.
                val check = s.toString().length > 0
                when (edit.id) {
					R.id.edit_new_lyric_content -> {
						contentFilled = check
					}
                }
                // Runs after every edit, so the button follows the current text, including when
                // the field is cleared.
                btnEnabled()
            }
        })
    }

    /**
     * Only contentFilled is checked; titleFilled, emergencyLevelIsChoose and imgFilled play no
     * part in the button state here.
     */
    fun btnEnabled() {
        if (contentFilled) {
            btn_lyric_report.isEnabled=true
            btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        } else {
            btn_lyric_report.isEnabled=false
            btn_lyric_report.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
             R.id.btn_lyric_report -> {
                saveLyricMessage()
            }
            R.id.iv_common_icon -> {
                val map = LinkedHashMap<String, Any>()
                map["auditId"] = auditId
                map["consensusId"] = consensusId
                MyOkHttpUtil(this@audit_bohui_fujia).doPost(HttpUrl.DELETE_PUBLIC_DAY, map, this@audit_bohui_fujia)
            }
            R.id.tv_new_lyric_level->{
                getState()
            }
        }
    }

    /**
     * 点击确定之后发布
     */
    private fun saveLyricMessage() {
        // Checks the text again here, so empty content only shows a toast and no request is sent.
        val content = edit_new_lyric_content.text.toString()
        if(content.length==0){
            toast("请输入日常上报内容")
        }else{
            var img_str = ""
            val strBuulder = StringBuilder()
            // Joins the non-empty urls, each followed by a comma, and skips the add tile. Example:
            // [a, b, tile] builds "a,b,", and the trim below gives "a,b". With no files the
            // builder stays empty and img_str stays "".
            for(i in 0 until listImg.size){
                if(listImg[i].url!!.length>0){
                    strBuulder.append(listImg[i]!!.url)
                    strBuulder.append(",")
                }
            }
            // Any non-empty build ends with a comma, so this cuts only that trailing comma.
            if(strBuulder.length>1){
                img_str = strBuulder.toString().substring(0,strBuulder.length-1)
            }
            // 数据拼装
            paramsMap["itemId"] = consensusId
            paramsMap["appendContent"] = content
            paramsMap["appendFiles"] = img_str

			// The reply goes to onResponse, which closes this screen when resultCode is "200".
			MyOkHttpUtil(this@audit_bohui_fujia).doPost(HttpUrl.ADDBOHUI_BUCHONG, paramsMap, this@audit_bohui_fujia)
        }
    }
    fun updateTrainImg() {
        // Appends the add tile only when there is room and no tile is present, so at most one tile
        // exists.
        if (listImg.size < 3 && !listImg.contains(FileModel(0, ""))) {
            listImg.add(FileModel(0, ""))
        }
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }



    /**
     * EasyPermissions runs this method again once the permission for request code 123 is granted.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Opens the system chooser for any openable content; the pick returns in
            // onActivityResult.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"//无类型限制
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 1)
            isChooseFile = true
        } else {
            EasyPermissions.requestPermissions(this, "打开文件权限", RC_CAMERA_PERM, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what runs cameraTask again through
        // @AfterPermissionGranted and calls the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any successful result is handled as a picked file.
        if (resultCode == RESULT_OK) {
            // The dialog is built once and reused for later uploads; onResponse or the upload
            // error callback dismisses it.
            if (uploading == null) uploading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("上传中...")
                    .create()
            uploading!!.show()
            val MPath = data!!.data
            LogUtils.dTag("zp", "路径是："+"data:${data.toString()}")
            // ContentUriUtil turns the chooser's content Uri into a file path, and
            // Uri.fromFile(file).path hands that path to uploadFile.
            val file = File(ContentUriUtil.getPath(this, MPath))
            val uri = Uri.fromFile(file)// 传输也就是流文件Uri

            //调用上传文件的方法
            uploadFile(uri.path)
        }
    }

    val RC_CAMERA_PERM = 123
}
