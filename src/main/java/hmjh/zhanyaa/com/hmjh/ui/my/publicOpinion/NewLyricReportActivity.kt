/*
 * Runs a form for filing a new information report or editing an existing one, with title, content,
 * emergency level, category, source category, an optional link and up to three uploaded images.
 * onCreate calls initData, which in edit mode posts for the report detail and otherwise builds the
 * image strip right away. Every server reply arrives in onResponse, which routes by request URL to
 * fill the form, build a picker, insert an uploaded image or close the screen. The fields
 * titleFilled, emergencyLevelIsChoose and contentFilled are written by text watchers, pickers and
 * setData, and btnEnabled reads them to gate the submit button. Image adding runs cameraTask, then
 * the system file chooser, then onActivityResult, uploadFile and onResponse in that order.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import hmjh.zhanyaa.com.hmjh.model.LaiYuanLeiBieModel
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionDetailModel
import hmjh.zhanyaa.com.hmjh.model.YuQingFenLieiModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.ContentUriUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.File
import java.io.Serializable

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 用途：新信息上报
 */
class NewLyricReportActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set by the title watcher and by setData; one of the conditions btnEnabled requires.
     */
    var titleFilled = false
    /**
     * Set to true when a level is picked in getState or when setData loads an existing report.
     */
    var emergencyLevelIsChoose = false
    var contentFilled = false
    private var imgFilled = false
    /**
     * Loading dialog, created on the first file choice and reused after that; it is shown before
     * an upload and dismissed when the upload reply arrives, whatever its result code.
     */
    var uploading: Dialog? = null
    var isChooseFile: Boolean = false //是否调用了文件选取
    /**
     * Detail of the report being edited, filled by the detail reply and read only by setData.
     */
    var mData: PublicOpinionDetailModel ? = null
    //紧急程度
   var menu: MutableList<String>? = null
    //信息分类
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    //来源类别
    private var pvOptionsLaiYUAN: OptionsPickerView<String>? = null
    //信息分类编号
   private var sortId:Int = 0
   /**
    * Selected source category id; 0 means none, and saveLyricMessage then leaves it out of the
    * request.
    */
   private var sourceCategory = 0
   /**
    * Becomes 1 once setData loads an existing report, which makes saveLyricMessage post to the
    * update endpoint instead of the add endpoint.
    */
   private var type:Int = 0
   /**
    * In edit mode, the logged-in user's userId as a string; it is sent with the detail and delete
    * requests.
    */
   private var auditId = ""
    /**
     * Id of the report being edited, taken from the launching intent; it is sent with the detail,
     * delete and update requests.
     */
    private var consensusId = ""
    var isEdit:Boolean = false
    private var str = ""
    /**
     * Backing list of adapterImg: uploaded files first, then at most one placeholder whose url is
     * empty, which the adapter draws as the add button.
     */
    private var listImg: MutableList<FileModel> = mutableListOf()
    /**
     * Labels indexed by level minus one, so server level 1 maps to the first label and 2 to the
     * second; saveLyricMessage maps these labels back the same way.
     */
    val list: List<String> = listOf("一般紧急","非常紧急")
    /**
     * Request body shared by the add and update calls; entries are put or overwritten but never
     * removed between submits.
     */
    private val paramsMap: MutableMap<String, Any> = mutableMapOf()
    /**
     * An empty url draws the add icon and hides the delete badge; any other url loads the image
     * through Glide and shows the badge.
     */
    private var adapterImg: BaseQuickAdapter<FileModel, BaseViewHolder> = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url.isNullOrEmpty()) {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {
                Utils.glideLoadImg(this@NewLyricReportActivity, R.mipmap.music_default, item.url, helper.getView(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            }
            // Deleting drops the item and lets updateTrainImg put the placeholder back. The
            // listener is attached on the placeholder row too, where the badge is hidden.
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_lyric_report)
        initData()
    }
    /**
     * Configures the form for this screen: it hides the free-text source fields, shows the source
     * category and level rows, wires clicks and watchers, and seeds the level choices.
     */
    private fun initData() {
        findViewById<TextView>(R.id.comeKey).visibility = View.GONE
        findViewById<EditText>(R.id.editCome).visibility = View.GONE
        findViewById<TextView>(R.id.laiyuanleibieKey).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvLaiyuanleibie).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvLaiyuanleibie).setOnClickListener(this)
        findViewById<TextView>(R.id.level).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_new_lyric_level).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_new_lyric_level).setOnClickListener(this)
        findViewById<ImageView>(R.id.common_title_back_iv).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_lyric_report).setOnClickListener(this)
        findViewById<TextView>(R.id.tvYuQingFenLei).setOnClickListener(this)
        val editTitle = findViewById<EditText>(R.id.edit_new_lyric_title)
        emptyVerification(editTitle)
        val editContent = findViewById<EditText>(R.id.edit_new_lyric_content)
        emptyVerification(editContent)
        findViewById<EditText>(R.id.edit_new_lyric_today_title).visibility = View.GONE
        findViewById<TextView>(R.id.tv_dailureprot).visibility = View.GONE
        menu = mutableListOf<String>()
        menu!!.add("一般紧急")
        menu!!.add("非常紧急")
        // Edit mode needs a consensusId extra (the !! throws without one). The image strip is then
        // built later, by setData once the detail arrives.
        isEdit = intent.getBooleanExtra("isEdit",false)
        if (isEdit){
            consensusId = intent.getStringExtra("consensusId")!!
            // The stored int user id is converted to a string for the request map.
            auditId = getUserInfoInt("userId").toString()
            getopinionDetail()
        }else{
            findViewById<TextView>(R.id.common_title_tv).text = "信息上报"
            setImgData()
        }

    }
    /**
     * Adds the placeholder only while fewer than three items exist. A new report gets
     * [placeholder]. An edit with two attachments gets [a, b, placeholder]. An edit with three
     * attachments gets no add slot.
     */
    private fun setImgData(){
        if (listImg.size < 3) listImg.add(FileModel(0,""))
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        adapterImg.setNewData(listImg)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapterImg
        adapterOnItemClick()
    }
    /**
     * The reply is handled by the PUBLICREVIEDETAILLIST branch of onResponse, which calls setData
     * on a "200" result.
     */
    private fun getopinionDetail(){
        val setMap = mutableMapOf<String, Any>()
        setMap["auditId"] = auditId
        setMap["consensusId"] = consensusId
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREVIEDETAILLIST,setMap,this)
    }
    /**
     * Shows a picker over the menu labels; the chosen index options1 picks the label, marks the
     * level as chosen and re-evaluates the button.
     */
    private fun getState() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener(function = { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (menu!!.size > 0){
                findViewById<TextView>(R.id.tv_new_lyric_level).text = menu!![options1]
                emergencyLevelIsChoose =true
                btnEnabled()
            }
        }))
                .setOptionsSelectChangeListener { options1, options2, options3 -> }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptions.setPicker(menu)
        pvOptions.show()

    }
    /**
     * Tapping the placeholder starts file choosing. Tapping an image opens the preview with every
     * non-empty url. Because the placeholder is always last, the tapped position i also indexes
     * the preview list.
     */
    private fun adapterOnItemClick() {
        adapterImg.setOnItemClickListener { adapter, view, i ->
            val model = listImg[i]
            if (model.url.isNullOrEmpty()) {//添加文件
                cameraTask()
            } else {
                val imageList = java.util.ArrayList<ImageItem>()
                listImg.forEach {
                    if (it.url != "") {
                        val imageItem = ImageItem()
                        imageItem.path = it.url
                        imageList.add(imageItem)
                    }
                }
                val intent = Intent(this@NewLyricReportActivity, MyImagePreviewActivity::class.java)
                intent.putExtra("extra_image_items", imageList as Serializable)
                intent.putExtra("selected_image_position", i)
                intent.putExtra("extra_from_items", true)
                this.startActivity(intent)
            }
        }
    }

    /**
     * The reply is handled by the FILEUPLOAD branch of onResponse.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    /**
     * Posts an empty map; on a "200" reply, onResponse builds the source category picker from the
     * result.
     */
    private fun getLaiYuanLeiBie(){
        val map = mutableMapOf<String,Any>()
        MyOkHttpUtil(this).doPost(HttpUrl.GETLAIYUANLEIBIELIST,map, this)
    }
    /**
     * Posts an empty map; on a "200" reply, onResponse builds the category picker from the result.
     */
    private fun getYuQingFeiLei(){
        val map = mutableMapOf<String,Any>()
        MyOkHttpUtil(this).doPost(HttpUrl.GETYUQINGFENLEI,map, this)
    }

    /**
     * Routes each reply by request URL. Detail, category and source category URLs must match
     * exactly, while upload, update and delete URLs are matched with contains.
     */
    override fun onResponse(json: String, url: String) {
        when {
            //请求上报详情
            url.contentEquals(HttpUrl.PUBLICREVIEDETAILLIST) -> {
                val data = Gson().fromJson(json, PublicOpinionDetailModel::class.java)
                if (data.resultInfo!!.resultCode == "200"){
                    // The parsed body's data is cast to the same model type and kept for setData.
                    mData = data.data!! as PublicOpinionDetailModel
                    setData()
                }
            }
            // Add, update and delete replies share one path: toast the server message and close
            // the screen only when the code is "200".
            url.contentEquals(HttpUrl.ADDPUBLIC) || url.contains(HttpUrl.UPDATE_PUBLIC) || url.contains(HttpUrl.DELETE_PUBLIC) ->{//报送 修改 删除
                val data = Gson().fromJson(json, BaseModel::class.java)
                toast("${data.resultInfo!!.resultMsg}")
                if (data.resultInfo!!.resultCode == "200") {
                    finish()
                }
            }
            // Inserts the new file before the placeholder. For example, [P] becomes [A, P] and [A,
            // P] becomes [A, B, P]. [A, B, P] becomes [A, B, C, P], and removeAt(3) then drops the
            // placeholder, leaving [A, B, C]. A list of four or more items gets no insert.
            url.contains(HttpUrl.FILEUPLOAD) -> {
                val data = Gson().fromJson(json, FileModel::class.java)
                if (data.resultInfo!!.resultCode == "200") {
                    if (listImg.size == 1) {
                        listImg.add(0,data.data!![0])
                    } else if (listImg.size == 2) {
                        listImg.add(1,data.data!![0])
                    } else if (listImg.size == 3) {
                        listImg.add(2,data.data!![0])
                        listImg.removeAt(3)
                    }
                    adapterImg.notifyDataSetChanged()
                    btnEnabled()
                }
                toast("${data.resultInfo!!.resultMsg}")
                uploading?.dismiss()
            }
            //获取舆情分类
            url.contentEquals(HttpUrl.GETYUQINGFENLEI) -> {
                val data = Gson().fromJson(json, YuQingFenLieiModel::class.java)
                if (data.resultInfo!!.resultCode == "200") {
                    setFeiLeiSelector(data.data)
                }else{
                    ToastUtils.showLong("${data.resultInfo!!.resultMsg}")
                }
            }
            //获取我的信源类别
            url.contentEquals(HttpUrl.GETLAIYUANLEIBIELIST) -> {
                val data = Gson().fromJson(json, LaiYuanLeiBieModel::class.java)
                if (data.resultInfo!!.resultCode == "200") {
                    setLaiYUANSelector(data.data)
                }else{
                    ToastUtils.showLong("${data.resultInfo!!.resultMsg}")
                }
            }

        }
        // Runs after every reply, whichever branch matched.
        btnEnabled()
    }
    /**
     * Fills the form from mData for editing. It sets type to 1 so submitting updates, marks all
     * three flags as filled, shows the delete icon, and only then builds the image strip.
     */
    private fun setData(){
        findViewById<TextView>(R.id.tvYuQingFenLei).text = mData!!.sortName
        val attachment = mData!!.attachment
        val level = mData!!.level
        type = 1
        //图片附件
        if (attachment != null && attachment.isNotEmpty()){
            // The attachment field is a comma-separated url list, and each url becomes one image
            // entry.
            val array = attachment.split(",")
            for (s in array){
                listImg.add(FileModel(0,s))
            }
        }
        if (mData!!.url != null){
            findViewById<EditText>(R.id.editComeFromUrl).setText(mData!!.url)
        }
        if (mData!!.sourceCategoryName != null){
            findViewById<TextView>(R.id.tvLaiyuanleibie).text = mData!!.sourceCategoryName
        }
        // sourceCategory must be present in the detail (the !! throws otherwise); its text is
        // parsed to the int id.
        sourceCategory = mData!!.sourceCategory!!.toInt()
        findViewById<TextView>(R.id.common_title_tv).text = "修改信息"
        findViewById<EditText>(R.id.edit_new_lyric_title).setText(mData!!.title)
        // Level 0 leaves the label empty; 1 and 2 index list as level minus one.
        if (level != 0){
            findViewById<TextView>(R.id.tv_new_lyric_level).text = list[level - 1]
        }
        findViewById<EditText>(R.id.edit_new_lyric_content).setText(mData!!.content)
        findViewById<Button>(R.id.btn_lyric_report).text = "确认修改"
        // The button is enabled directly here, but the btnEnabled call that follows any reply also
        // requires a non-empty source category text.
        findViewById<Button>(R.id.btn_lyric_report).isEnabled = true
        findViewById<Button>(R.id.btn_lyric_report).setBackgroundResource(R.drawable.bg_all_red)
        // Puts the report id into the shared request map so the update call carries it.
        paramsMap["consensusId"] = consensusId
        titleFilled = true
        emergencyLevelIsChoose = true
        contentFilled = true
        findViewById<ImageView>(R.id.iv_common_icon).setImageResource(R.drawable.ic_vector_delete)
        findViewById<LinearLayout>(R.id.title_right_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_common_icon).setOnClickListener(this)
        setImgData()
    }
    /**
     * 判断输入框的内容是否为空
     *
     */
    private fun emptyVerification(edit: EditText) {
        // After each change, records whether the field is non-empty in the flag chosen by the
        // field's id, then re-evaluates the button.
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // True means the field has text.
                val filled = s.toString().isNotEmpty()
                // initData registers this watcher only on the title and content fields.
                when (edit.id) {
                    R.id.edit_new_lyric_title -> {
                        titleFilled = filled
                    }
                    R.id.tv_new_lyric_level -> {
                        emergencyLevelIsChoose = filled
                    }
                    R.id.edit_new_lyric_content -> {
                        contentFilled = filled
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
     * 让输入框漏了都不为空得时候button可以点击
     */
     fun btnEnabled() {
        // All three flags must be true and the source category text must be non-empty. The
        // category is not checked here; saveLyricMessage checks it instead.
        if (titleFilled && emergencyLevelIsChoose && contentFilled && findViewById<TextView>(R.id.tvLaiyuanleibie).text.isNotEmpty()) {
            findViewById<Button>(R.id.btn_lyric_report).isEnabled = true
            findViewById<Button>(R.id.btn_lyric_report).setBackgroundResource(R.drawable.bg_all_red)
        } else {
            findViewById<Button>(R.id.btn_lyric_report).isEnabled = false
            findViewById<Button>(R.id.btn_lyric_report).setBackgroundResource(R.drawable.btn_un_bg)
        }

    }

    /**
     * Dispatches taps: submit, level picker, category and source category fetches, and delete.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_lyric_report -> {//上报
                saveLyricMessage()
            }
            R.id.tv_new_lyric_level -> {//选择紧急程度
                getState()
            }
            R.id.tvYuQingFenLei -> {
                //舆情分类信息
                getYuQingFeiLei()
            }
            R.id.tvLaiyuanleibie -> {
                //获取来源类别
                getLaiYuanLeiBie()
            }
            //右上角删除
            R.id.iv_common_icon -> {
                // Delete uses the same auditId and consensusId as the detail request. Its icon is
                // shown only by setData, and a "200" reply closes the screen.
                val getMap = mutableMapOf<String, Any>()
                getMap["auditId"] = this.auditId
                getMap["consensusId"] = this.consensusId
                MyOkHttpUtil(this).doPost(HttpUrl.DELETE_PUBLIC,getMap,this)
            }
        }
    }
    //设置信息分类
    private fun setFeiLeiSelector(data: MutableList<YuQingFenLieiModel> ?){
        // A null or empty list shows a toast and opens no picker.
        if (null == data || data.size == 0){
            ToastUtils.showShort("未获取到信息分类")
            return
        }
        // Labels come from sname, which must be non-null for every entry.
        val menu = ArrayList<String>()
        for (i in data.indices) {
            menu.add(data[i].sname!!)
        }
        //条件选择器
        pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener(function = { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (menu.size > 0) {
                 // The picker is rebuilt from a fresh fetch on each tap, and the chosen index maps
                 // back to that fetch's sno.
                 sortId = data[options1].sno
                findViewById<TextView>(R.id.tvYuQingFenLei).text = menu[options1].toString()
                pvOptionsFenLei!!.setSelectOptions(options1)
            }
        }))
                .setOptionsSelectChangeListener { options1, options2, options3 ->
                    //滚动选择回调
                }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptionsFenLei!!.setPicker(menu)
        pvOptionsFenLei!!.show()
    }
    //我的信源类别
    private fun setLaiYUANSelector(data: MutableList<LaiYuanLeiBieModel> ?){
        // A null or empty list shows a toast and opens no picker.
        if (null == data || data.size == 0){
            ToastUtils.showShort("未获取到信源类别")
            return
        }
        val menu = ArrayList<String>()
        for (i in data.indices) {
            menu.add(data[i].sourceCategoryName!!)
        }
        //条件选择器
        pvOptionsLaiYUAN = OptionsPickerBuilder(this, OnOptionsSelectListener(function = { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (menu.size > 0) {
                 // Stores the chosen entry's typeId, which saveLyricMessage sends when it is
                 // non-zero.
                 sourceCategory = data[options1].typeId
                findViewById<TextView>(R.id.tvLaiyuanleibie).text = menu[options1].toString()
                pvOptionsLaiYUAN!!.setSelectOptions(options1)
                // The source category text is part of the button condition, so the button is
                // re-evaluated here.
                btnEnabled()
            }
        }))
                .setOptionsSelectChangeListener { options1, options2, options3 ->
                    //滚动选择回调
                }
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptionsLaiYUAN!!.setPicker(menu)
        pvOptionsLaiYUAN!!.show()

    }
    //上报网标信息
    private fun saveLyricMessage() {
        //紧急程度
        val level = findViewById<TextView>(R.id.tv_new_lyric_level).text.toString()
        // The title is read but not validated here; only the button gate requires it.
        val title = findViewById<EditText>(R.id.edit_new_lyric_title).text.toString()
        val content = findViewById<EditText>(R.id.edit_new_lyric_content).text.toString()
        val todayTitle = findViewById<EditText>(R.id.edit_new_lyric_today_title).text.toString()
        // A category counts as chosen when its label text is non-empty, which covers both a picker
        // choice and a label loaded by setData.
        val yuQingFenLei = findViewById<TextView>(R.id.tvYuQingFenLei).text.toString().length
        if (yuQingFenLei == 0){
            toast("请进行分类")
            return
        }
        if (level.isEmpty()) {
            toast("请选择等级")
            return
        }
        //输入信息内容
        if(content.isEmpty()){
            toast("请输入信息内容")
            return
        }
        // Maps the level label back to its number; any other text falls back to 1.
        var levelInt:Int
        when(level){
            "一般紧急" -> levelInt = 1
            "非常紧急" -> levelInt = 2
            else -> levelInt = 1}
        // Joins the urls that are not empty, skipping the placeholder. For example, [a, b,
        // placeholder] gives "a,b,", and the substring then trims the trailing comma to give
        // "a,b". Every item's url must be non-null because of the !!.
        val fileImg = StringBuilder()
        for (i in listImg.indices) {
            if (listImg[i].url!!.isNotEmpty()) {
                fileImg.append(listImg[i].url).append(",")
            }
        }
        val stringImageExcle = if (fileImg.length > 1) {
            fileImg.toString().substring(0, fileImg.length - 1)
        } else {
            ""
        }
        paramsMap["attachment"] = stringImageExcle
        paramsMap["content"] = content
        paramsMap["level"] = levelInt
        paramsMap["title"] = title
        // The link is sent only when the field has text.
        if (findViewById<EditText>(R.id.editComeFromUrl).text != null && findViewById<EditText>(R.id.editComeFromUrl).text.isNotEmpty()){
            paramsMap["url"] = findViewById<EditText>(R.id.editComeFromUrl).text.toString()
        }
        // setData shows the category name but leaves sortId at 0, so an edit sends sort only if a
        // category is picked again.
        if (sortId != 0){
            paramsMap["sort"] = sortId
        }
        if (sourceCategory != 0){
            paramsMap["sourceCategory"] = sourceCategory
        }

        // type is 1 only after setData has run in edit mode.
        if (type == 1){
            MyOkHttpUtil(this).doPost(HttpUrl.UPDATE_PUBLIC, paramsMap, this)
        }else{
           MyOkHttpUtil(this).doPost(HttpUrl.ADDPUBLIC, paramsMap, this)
        }
    }
    /**
     * Called after a delete; it restores an add slot when there are fewer than three items and
     * contains finds no placeholder. For example, deleting B from [A, B, C] gives [A, C] and then
     * [A, C, placeholder].
     */
    fun updateTrainImg() {
        if (listImg.size < 3 && !listImg.contains(FileModel(0,"")))
            listImg.add(FileModel(0,""))
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }

    /**
     * Must equal the value in the AfterPermissionGranted annotation so EasyPermissions re-runs
     * cameraTask once the permission is granted.
     */
    val RC_CAMERA_PERM = 123

    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // With storage read permission, opens the system chooser for any openable file with
        // request code 1; without it, asks for the permission first.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"//无类型限制
            intent.addCategory(Intent.CATEGORY_OPENABLE)//只列出可打开的
            startActivityForResult(intent, 1)
            isChooseFile = true
        } else {
            EasyPermissions.requestPermissions(this, "打开文件权限", RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Forwarding the result to EasyPermissions is what triggers its callbacks and the annotated
     * re-run of cameraTask.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    /**
     * Any RESULT_OK is treated as a file choice, whatever the request code. The content Uri is
     * resolved to a filesystem path through ContentUriUtil and uploaded while the loading dialog
     * shows; data and its Uri must be non-null because of the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (null == uploading) {
                uploading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("上传中...").create()
            }
            uploading!!.show()
            val selectedFile = data!!.data!!
            LogUtils.dTag("zp", "路径是：data:" + data.toString())
            val filename = Uri.fromFile(File(ContentUriUtil.getPath(this, selectedFile))).path!!
            uploadFile(filename)
        }
    }
}
