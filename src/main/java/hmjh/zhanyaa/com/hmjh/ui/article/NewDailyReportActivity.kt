/*
 * Builds a form screen that submits a new daily report or edits an existing one, posting through
 * MyOkHttpUtil with this activity as the callback. initData wires the listeners. When the intent
 * carries isEdit, it requests the record's detail, and setData fills the form from the reply.
 * onResponse handles every server reply by matching its url against HttpUrl constants, then fills
 * the form, updates the image strip or opens a category picker. Attachments go from cameraTask
 * through the system content chooser to onActivityResult, which uploads the file; the upload reply
 * inserts the returned FileModel ahead of the trailing empty "add" slot in listImg.
 * saveLyricMessage validates the fields, fills paramsMap and posts either an update or an add,
 * depending on type.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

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
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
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
import hmjh.zhanyaa.com.hmjh.model.YuQingFenLieiModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.ContentUriUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseSpecialDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_new_lyric_report.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class NewDailyReportActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private var pvOptions: OptionsPickerView<String>? = null
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    /**
     * sno of the category picked in setFeiLeiSelector; 0 means none picked, and then
     * saveLyricMessage leaves "sort" out of the request.
     */
    private var sortId = 0
    /**
     * With contentFilled, decides in btnEnabled whether the submit button is enabled; both are set
     * by the TextWatchers and forced true by setData.
     */
    var titleFilled = false
    var contentFilled = false
    var emergencyLevelIsChoose = false
    private var imgFilled = false
    var isEdit = false
    var isChooseFile = false
    /**
     * Loading dialog created lazily in onActivityResult, reused for later uploads and dismissed
     * when any upload reply arrives.
     */
    var uploading:Dialog ?= null
    /**
     * consensusId comes from the intent and auditId from the stored user id, both only in edit
     * mode; both are sent for the detail and delete requests.
     */
    private var consensusId = ""
    private var auditId = ""
    private var str = ""
    /**
     * Set to 1 by setData, so saveLyricMessage posts UPDATE_PUBLIC; otherwise it stays 0 and
     * ADDDAILYPUBLIC is used.
     */
    private var type: Int = 0
    var menu: List<String>? = null
    val list: List<String> = listOf("一般紧急", "非常紧急")
    /**
     * Lives as long as the activity, so keys put by setData or an earlier submit (such as "url" or
     * "sort") stay in later posts.
     */
    private val paramsMap = linkedMapOf<String, Any>()
    var mData: PublicOpinionDetailModel? = null

    /**
     * 0 until a nature is picked; the picker sets 2 for the option containing "正面" and 1
     * otherwise, and edit mode copies mData.level. saveLyricMessage rejects 0 and requires a
     * category only for 1.
     */
    private var XinZhisortId = 0

    var todaytitle = ""

    /**
     * True only when saveLyricMessage passed its local checks; it does not wait for the server
     * reply.
     */
    private var saveAccepted = false

    /**
     * Uploaded images followed by at most one placeholder with an empty url; kept at no more than
     * three entries.
     */
    private var listImg: MutableList<FileModel> = ArrayList()

    /**
     * A placeholder row shows the add icon with delete hidden; deleting a real image removes it,
     * and updateTrainImg restores the placeholder if needed.
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {

        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url == null || item.url!!.isEmpty()) {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {
                Utils.glideLoadImg(this@NewDailyReportActivity, R.mipmap.music_default, item.url, helper.getView(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            }
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }

    val RC_CAMERA_PERM = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_lyric_report)
        initData()

    }

    /**
     * Sets up the daily report layout: the today title and nature picker are shown, and the
     * category row stays hidden until a non-"正面" nature is chosen. In edit mode, setImgData is
     * deferred until the detail reply, so the strip is built once with the attachments ahead of
     * the placeholder.
     */
    private fun initData() {
        common_title_back_iv.setOnClickListener { finish() }
        btn_lyric_report.setOnClickListener(this)
        tvYuQingFenLei.setOnClickListener(this)
        emptyVerification(edit_new_lyric_title)
        edit_new_lyric_today_title.visibility = View.VISIBLE
        tv_dailureprot.visibility = View.VISIBLE
        xinzhiKey.visibility = View.VISIBLE
        tvXinZhiFenLei.visibility = View.VISIBLE
        yuqingKey.visibility = View.GONE
        tvYuQingFenLei.visibility = View.GONE
        yuqingKey.text = "领域分类"
        tvXinZhiFenLei.setOnClickListener(this)
        emptyVerification(edit_new_lyric_content)
        initSelector()

        // Filled when the "save and new" path in onClick restarts this activity, so the next
        // report starts with the same today title.
        todaytitle = intent.getStringExtra("todaytitle") ?: ""
        if(todaytitle != ""){
            edit_new_lyric_today_title.setText(todaytitle)
        }
        isEdit = intent.getBooleanExtra("isEdit",false)
        if(isEdit){
            consensusId = intent.getStringExtra("consensusId")
            auditId = getUserInfoInt("userId").toString()
            getopinionDetail()
        }else{
            common_title_tv.text = "日常上报"
            setImgData()
        }
    }

    /**
     * Appends the placeholder only when there are fewer than three entries. For example, editing a
     * record with two attachments gives three entries, while three attachments leave no add slot.
     * It also attaches the item click listener.
     */
    private fun setImgData() {
        if (listImg.size < 3) {
            listImg.add(FileModel(0, ""))
        }
        recycler.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg
        adapterOnItemClick()
    }

    private fun getopinionDetail() {
        val params = linkedMapOf<String, Any>().apply {
            put("auditId", auditId)
            put("consensusId", consensusId)
        }
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREVIEDETAILLIST, params, this)
    }

    /**
     * Builds the two-option nature picker once; a selection updates XinZhisortId and toggles the
     * category row, as described on the field.
     */
    fun initSelector() {
        var menuData: MutableList<String> = arrayListOf("正面", "负面")
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (menuData!!.size > 0) {
                emergencyLevelIsChoose = true
                tvXinZhiFenLei.text = menuData!![options1]
                if (tvXinZhiFenLei.text.contains("正面")) {
                    XinZhisortId = 2
                    yuqingKey.visibility = View.GONE
                    tvYuQingFenLei.visibility = View.GONE
                } else {
                    XinZhisortId = 1
                    yuqingKey.visibility = View.VISIBLE
                    tvYuQingFenLei.visibility = View.VISIBLE
                }
                // Keeps the chosen index selected the next time the picker opens.
                pvOptions!!.setSelectOptions(options1)
            }

        })
                .setOptionsSelectChangeListener { _, _, _ -> }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build()
        pvOptions!!.setPicker(menuData)
    }

    /**
     * Builds a new picker from menu on each call; a selection only marks the level as chosen and
     * refreshes the button.
     */
    private fun getState() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (menu!!.size > 0) {
                emergencyLevelIsChoose = true
                btnEnabled()
            }

        })
                .setOptionsSelectChangeListener { _, _, _ -> }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptions.setPicker(menu)
        pvOptions.show()
    }

    /**
     * 添加点击事件
     */
    private fun adapterOnItemClick() {
        // Tapping the placeholder starts file picking; tapping an image opens the preview with all
        // non-empty urls. Real images always come before the trailing placeholder, so the tapped
        // position matches the same image's index in imageItemList.
        adapterImg.setOnItemClickListener { _, _, position ->
            if (listImg[position].url == null || listImg[position].url!!.isEmpty())
                cameraTask();
            else {
                val imageItemList = ArrayList<ImageItem>()
                listImg.forEach {
                    if (it.url == "")
                        return@forEach
                    val item = ImageItem()
                    item.path = it.url
                    imageItemList.add(item)
                }
                val intent = Intent(this, MyImagePreviewActivity::class.java)
                intent.putExtra("extra_image_items", imageItemList as Serializable)
                intent.putExtra("selected_image_position", position)
                intent.putExtra("extra_from_items", true)
                startActivity(intent)
            }
        }
    }
    /**
     * Sends the local file path; the reply is handled by the FILEUPLOAD branch of onResponse.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }
    /**
     * 信息分类
     */
    private fun getYuQingFeiLei() {
        // Posts with no parameters; a successful reply opens the category picker through
        // setFeiLeiSelector.
        val params = linkedMapOf<String, Any>()
        MyOkHttpUtil(this).doPost( HttpUrl.GETYUQINGFENLEI, params, this)
    }

    /**
     * The detail and category branches compare the url exactly, while the update, delete and
     * upload branches only check that it contains the constant.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contentEquals(HttpUrl.PUBLICREVIEDETAILLIST)) {
            val moudle = Gson().fromJson(json, PublicOpinionDetailModel::class.java)
            if (moudle.resultInfo!!.resultCode == "200") {
                mData = moudle.data!!
                setData()
            }
        } else if (url.contentEquals(HttpUrl.ADDDAILYPUBLIC) || url.contains(HttpUrl.UPDATE_PUBLIC) || url.contains(HttpUrl.DELETE_PUBLIC)) {
            val model = Gson().fromJson(json, BaseModel::class.java)
            toast(model.resultInfo!!.resultMsg.toString())
            if (model.resultInfo!!.resultCode == "200") {

            }
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // Inserts the new image before the placeholder. With size 1 ([placeholder]) it
                // goes to 0, giving [img, placeholder]. With size 2 it goes to 1. With size 3 it
                // goes to 2, and removeAt(3) then drops the placeholder, leaving three images.
                if( listImg.size == 1){
                    listImg.add(0, model.data!!.get(0))
                } else if (listImg.size== 2) {
                    listImg.add(1, model.data!!.get(0))
                } else if (listImg.size== 3) {
                    listImg.add(2, model.data!!.get(0))
                    listImg.removeAt(3)
                }

                adapterImg.notifyDataSetChanged()
                btnEnabled()
            }
            toast(model.resultInfo!!.resultMsg.toString())

            // The local copy is read from the field; the dialog is dismissed whether or not the
            // upload succeeded.
            var uploading = this.uploading
            if (uploading != null) {
                uploading!!.dismiss()
            }
        } else if (url.contentEquals(HttpUrl.GETYUQINGFENLEI)) {
            val model = Gson().fromJson(json, YuQingFenLieiModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                setFeiLeiSelector(model.data)
            }else{
                ToastUtils.showLong(model.resultInfo!!.resultMsg)
            }
        }
        // Runs after every reply, so the button reflects the current title and content flags.
        btnEnabled()
    }

    /**
     * Fills the form from mData and sets type to 1 so the next submit is an update. sortId stays
     * 0, so "sort" is sent only if a category is picked again.
     */
    private fun setData() {
        tvYuQingFenLei.text = mData!!.sortName
        val path = mData!!.attachment
        val level = mData!!.level
        XinZhisortId = level
        type = 1
        if (path != null) {
            if (path.isNotEmpty()) {
                // The attachment string is comma-separated: "a,b" yields two entries, and
                // setImgData then appends the placeholder for a third.
                path.split(",").forEach {
                    listImg.add(FileModel(0, it))
                }
            }
        }
        if (mData!!.url != null) {
            editComeFromUrl.setText(mData!!.url)
        }
        common_title_tv.text = "修改信息"
        edit_new_lyric_title.setText(mData!!.title)
        edit_new_lyric_content.setText(mData!!.content)
        btn_lyric_report.text = "确认修改"
        btn_lyric_report.isEnabled = true
        btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        // Put once here; identifies the record in every later UPDATE_PUBLIC post from this screen.
        paramsMap.put("consensusId", consensusId)
        titleFilled = true
        emergencyLevelIsChoose = true
        contentFilled = true
        // The delete icon is made visible and clickable only in edit mode.
        iv_common_icon.setImageResource(R.drawable.ic_vector_delete)
        title_right_ll.visibility = View.VISIBLE
        iv_common_icon.setOnClickListener(this)
        setImgData()
    }


    /**
     * On each change, sets the flag that matches the EditText's id to whether it has text, then
     * refreshes the submit button.
     */
    private fun emptyVerification(edit: EditText) {
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The flag is true when the field has text.
                val has = s.toString().isNotEmpty()
                when (edit.id) {
                    R.id.edit_new_lyric_title -> {
                        titleFilled = has
                    }
                    R.id.edit_new_lyric_content -> {
                        contentFilled = has
                    }
                    R.id.menuselect -> {
                        emergencyLevelIsChoose = has
                    }
                }
                btnEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Enables the button only when both title and content have text; the other flags are not read
     * here.
     */
    fun btnEnabled() {
        if (titleFilled && contentFilled ) {
            btn_lyric_report.isEnabled = true
            btn_lyric_report.setBackgroundResource(R.drawable.bg_all_red)
        } else {
            btn_lyric_report.isEnabled = false
            btn_lyric_report.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    override fun onClick(v: View?) {
        if (null != v)
            when (v.id) {
                R.id.btn_lyric_report -> {//提交
                    // The first choice saves and, if the local checks passed, opens a fresh
                    // instance of this screen carrying the today title, then finishes. The second
                    // choice saves and just finishes. Both can finish before the post's reply
                    // arrives.
                    var dialog2 = ChooseSpecialDialog(this@NewDailyReportActivity, View.OnClickListener {
                        saveLyricMessage()
                        if (saveAccepted) {
                            startActivity(Intent(this, NewDailyReportActivity::class.java)
                                    .putExtra("todaytitle",todaytitle))
                            finish()
                        }
                    }, View.OnClickListener  {
                        saveLyricMessage()
                        if (saveAccepted) finish()

                    })
                    dialog2.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog2.show()
                }
                R.id.iv_common_icon ->{//删除
                    // Posts the same auditId and consensusId pair used for the detail request.
                    val params = linkedMapOf<String, Any>()
                    params.put("auditId",auditId)
                    params.put("consensusId",consensusId)
                    MyOkHttpUtil(this).doPost(HttpUrl.DELETE_PUBLIC,params,this)
                }
                R.id.tvXinZhiFenLei -> {
                    pvOptions!!.show()
                }
                R.id.tvYuQingFenLei -> {// 获取分类
                    getYuQingFeiLei()
                }
                R.id.menuselect -> {
                    getState()
                }
            }
    }

    /**
     * Rebuilds the picker from the server list on every call. menuData is built in the list's
     * order, so options1 indexes both the shown sname and the matching sno.
     */
    private fun setFeiLeiSelector(datas:List<YuQingFenLieiModel>?) {
        if(datas == null || datas.size == 0){
            ToastUtils.showShort("未获取到信息分类")
            return
        }
        val menuData = mutableListOf<String>()
        var size = datas?.size
        for (i in 0 until size!!) {
            menuData.add(datas[i].sname!!)
        }

        pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (menuData!!.size > 0) {
                sortId = datas!!.get(options1).sno
                tvYuQingFenLei.text = menuData!![options1]
                pvOptionsFenLei!!.setSelectOptions(options1)
            }

        })
                .setOptionsSelectChangeListener { options1, options2, options3 -> }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build()
        pvOptionsFenLei!!.setPicker(menuData)
        pvOptionsFenLei!!.show()
    }

    /**
     * Checks run in a fixed order, and the first failure toasts and returns with saveAccepted
     * false: category (only when XinZhisortId is 1), today title, nature, then content. The title
     * is not checked here; only the button state depends on it.
     */
    private fun saveLyricMessage() {
        val title = edit_new_lyric_title.text.toString()
        val content = edit_new_lyric_content.text.toString()
        val todayTitle = edit_new_lyric_today_title.text.toString()
        saveAccepted = false

        var fenlei = tvYuQingFenLei.text.toString().length

        if(fenlei == 0 && XinZhisortId == 1){
            toast("请进行领域分类")
            return
        }

        if(todayTitle.length == 0){
            toast("请输入今日标题")
            return
        }
        if(XinZhisortId == 0){
            toast("请进行性质分类")
            return
        }

        if(content.length == 0){
            toast("请输入信息内容")
            return
        }

        todaytitle = todayTitle
        saveAccepted = true

        // Joins non-empty urls, each followed by a comma, and then strips the last character. For
        // example, ["a", "b", ""] builds "a,b," and becomes "a,b"; with no images, paths stays "".
        var imgpaths = StringBuilder()
        for(i in 0 until listImg!!.size) {
            if(listImg!![i].url!!.length > 0){
                imgpaths.append(listImg!!.get(i).url + ",")
            }
        }
        var  paths = ""
        if(imgpaths.length > 1){
            paths = imgpaths.toString().substring(0,imgpaths.length - 1)
        }

        paramsMap.put("reportTitle",todayTitle)
        paramsMap.put("attachment",paths)
        paramsMap.put("content",content)
        paramsMap.put("level",XinZhisortId)
        paramsMap.put("title",title)
        // "url" is put only when the source field has text.
        if(editComeFromUrl.text == null || editComeFromUrl.text!!.length == 0 ){
        }else{
            paramsMap.put("url",editComeFromUrl.text.toString())
        }

        if(sortId != 0){
            paramsMap.put("sort",sortId)
        }
        if (type == 1) {
            MyOkHttpUtil(this).doPost(HttpUrl.UPDATE_PUBLIC, paramsMap, this)
        } else {
            MyOkHttpUtil(this).doPost(HttpUrl.ADDDAILYPUBLIC, paramsMap, this)
        }
    }

    /**
     * After a deletion, appends a placeholder when below three entries and contains reports none.
     * imgFilled is true when more than one entry remains.
     */
    fun updateTrainImg() {//更新adapter
        if (listImg.size < 3 && !listImg.contains(FileModel(0, ""))) listImg.add(FileModel(0, ""))
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }

    /**
     * 123 equals RC_CAMERA_PERM, so EasyPermissions calls this method again once the storage
     * permission is granted.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Opens the system chooser for any openable file type, with request code 1.
            var intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            startActivityForResult(intent,1);
            isChooseFile = true
        } else {
            EasyPermissions.requestPermissions(this, "打开文件权限", RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Forwards the result to EasyPermissions so its callbacks and the AfterPermissionGranted
     * method run.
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
     * Handles any request code with RESULT_OK. It shows the loading dialog, resolves the returned
     * content uri to a file path with ContentUriUtil and uploads that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if(uploading == null){
                uploading = QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("上传中...")
                        .create();
            }
            uploading!!.show()
            val path = data!!.data
            LogUtils.dTag("zp","路径是：data:"+data.toString())
            val file = File(ContentUriUtil.getPath(this, path));
            var uri = Uri.fromFile(file)


            // Uri.fromFile followed by path yields the file's path again as a string for
            // uploadFile.
            var filePath = uri.path
            uploadFile(filePath)
        }
    }
}
