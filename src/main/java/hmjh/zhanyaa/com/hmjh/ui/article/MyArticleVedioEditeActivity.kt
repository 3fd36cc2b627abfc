/*
 * Lets a user edit an existing video article: on creation it requests the stored article, then
 * fills in the title, the rich-text body, the cover, the column and a thumbnail of the video. The
 * Next button is enabled only when the title, body, category and at least one tag are all set.
 * Every network reply comes back through one of two onResponse overloads, and the URL-keyed one
 * dispatches on the endpoint. The shared imgType field decides whether an uploaded image becomes
 * the cover or is inserted into the body. Video thumbnails are extracted on a worker thread and
 * handed to the main-thread handler through the baos field. Body images from a fixed host are
 * downloaded and re-uploaded, matched back to their original URL by index.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.model.TakeVedioEvent
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.ColorPickerView
import hmjh.zhanyaa.com.hmjh.view.RichEditor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 * Passes itself as the listener to MyOkHttpUtil and EasyPermissions, so replies, download results
 * and permission results all arrive as overrides on this activity.
 */
class MyArticleVedioEditeActivity : BaseActivity(),  View.OnClickListener, OkCallBack.MyCallBack, OkCallBack.MyCallBackIndex,
    MyOkHttpUtil.WXPicLoadListener, EasyPermissions.PermissionCallbacks {

    /**
     * The annotation makes EasyPermissions call this method again when request code 123 is
     * granted, so a successful request ends in takeVedio without extra code. The check covers
     * camera and write-storage only.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            takeVedio()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "打开相册权限",
                RC_CAMERA_PERM,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    private lateinit var crame: CrameUtils
    private var exit: Boolean = false
    /**
     * Holds the PNG bytes of the latest thumbnail. goVedioThumb writes it on a worker thread, and
     * the handler reads it on the main thread after message 0.
     */
    var baos: ByteArrayOutputStream? = null
    /**
     * Null until the stored-article reply arrives. The text listeners use safe calls and store
     * nothing before then, while most other handlers dereference it with !!.
     */
    var model: VedioArtificle? = null

    /**
     * Set by the body and title listeners. They gate checkBotton and decide whether leaving asks
     * for confirmation.
     */
    var isContent = false
    var isTitle = false
    /**
     * Maximum shooting time from the server's time-limit reply, passed to the camera.
     */
    var length = 0
    var bitmap: Bitmap? = null

    /**
     * These flags only choose which icon each format button shows. Each click flips its flag, so
     * they mirror clicks rather than the editor's actual formatting.
     */
    private var isClickBold = false
    private var isAlignLeft = false
    private var isAlignRight = false
    private var isAlignCenter = false
    private var isIndent = false
    private var isOutdent = false
    private var isTextLean = false
    private var isItalic = false
    private var isStrikethrough = false
    private var isBlockquote = false

    private var isSubscript = false

    private var isSuperscript = false

    private var isListOl = false

    private var isListUL = false
    /**
     * Natural height of the colour panel, measured once in initMenu. It is the target height of
     * the open animation.
     */
    private var mFoldedViewMeasureHeight: Int = 0
    /**
     * True while the colour panel animates. It is cleared in onAnimationEnd, so taps during an
     * animation are ignored.
     */
    internal var isAnimating = false
    /**
     * Read from the intent. When true, back exits with no prompt, and the flag is forwarded to the
     * publish screen.
     */
    private var isEdit: Boolean = false
    private var pvOptionsColumn: OptionsPickerView<String>? = null
    private var pvOptionsFenLei: OptionsPickerView<String>? = null

    /**
     * The sno of the category chosen in the picker, sent on as contentTypeId.
     */
    private var sortId = 0
    /**
     * Next index handed to a download. It is recorded before it is incremented, so it always
     * equals the URL's position in listWxPicUrl.
     */
    private var wxPicIndex = 0
    private var columnList: MutableList<SpecialSectionModel> = ArrayList()

    private fun takeVedio() {
        SelectPictureUtil.vedioCamera(this, length)
    }

    private var listImg: MutableList<Any> = ArrayList()

    /**
     * imgType picks the flow. A value of 2 means a body image and is taken uncropped. Any other
     * value means a cover, cropped to a 940 by 630 box. Both album paths allow one item.
     */
    private fun choicePicture() {
        ChoosePictureVedioDialog(this)
            .setTop("拍照")
            .setBottom("相册")
            .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                override fun onClickPicture() {
                    if (imgType == 2) {
                        SelectPictureUtil.pictureCamera(this@MyArticleVedioEditeActivity)
                    } else {
                        SelectPictureUtil.pictureCameraCrop(this@MyArticleVedioEditeActivity, 940, 630)
                    }
                }

                override fun onClickVedio() {
                    if (imgType == 2) {
                        SelectPictureUtil.pictureAlbum(this@MyArticleVedioEditeActivity,1)
                    } else {
                        SelectPictureUtil.pictureAlbumCrop(this@MyArticleVedioEditeActivity,1, 940, 630)
                    }
                }

                override fun onClickCancel() {

                }
            }).show()
    }

    /**
     * 1 means cover and 2 means body image. It is set before choicePicture and read again when the
     * FILEUPLOAD reply arrives, so its value at reply time decides where the image goes.
     */
    private var imgType = 1

    /**
     * In edit mode back simply closes. Otherwise a confirmation sheet appears only when both title
     * and body are non-empty, and only its first item finishes.
     */
    private fun bootomSheet() {
        if (isEdit) {
            finish()
        } else {
            if (isTitle && isContent) {
                QMUIBottomSheet.BottomListSheetBuilder(this)
                    .addItem("放弃并退出")
                    .addItem("取消")
                    .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                        dialog.dismiss()
                        if (position == 0) {
                            finish()
                        }
                    }
                    .build()
                    .show()
            } else {
                finish()
            }
        }
    }


    /**
     * Original image URLs in download order, indexed by the index passed to each download.
     */
    private var listWxPicUrl: MutableList<String> = ArrayList()

    /**
     * Handler() with no looper binds to the thread that builds the activity, so message 0 from the
     * thumbnail thread is handled on the main thread.
     */
    var handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg!!.what == 0) {
                // The thumbnail can finish after the screen is closed; Glide.with on a destroyed
                // activity is skipped here.
                if (!this@MyArticleVedioEditeActivity.isDestroyed) {
                    Glide.with(this@MyArticleVedioEditeActivity).load(baos!!.toByteArray())
                        .into(findViewById<ImageView>(R.id.vedio))
                    val layout = findViewById<LinearLayout>(R.id.time_ll)
                    layout.visibility=View.VISIBLE
                    // A remote video's duration is taken as seconds and a picked video's duration
                    // as milliseconds. For example, 90 from the server becomes 90000 ms, the same
                    // value a locally picked 90-second clip already carries.
                    if (isNet) {
                        findViewById<TextView>(R.id.time).text = DateUtil.changeDurationHour(model!!.duration * 1000L)
                    } else {
                        findViewById<TextView>(R.id.time).text = DateUtil.changeDurationHour(model!!.duration.toLong())
                    }
                    // For a newly picked local video the cover is cleared and the placeholder
                    // restored, so addArticle will demand a new cover.
                    if (!isNet) {
                        Glide.with(this@MyArticleVedioEditeActivity).load(R.mipmap.choose_vedio_img)
                            .into(findViewById<ImageView>(R.id.vedio_img))
                        val layout1 = findViewById<LinearLayout>(R.id.vedio_img_tip)
                        layout1.visibility=View.GONE
                        model!!.cover = null
                    }
                    findViewById<ImageView>(R.id.ios_loading).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs on the worker thread started by setVedioThumb. PNG is lossless, so the quality argument
     * of 50 has no effect. On failure the spinner is hidden on the UI thread and no message is
     * sent, so the preview is left unchanged.
     */
    private fun goVedioThumb(path: String, isNet: Boolean) {
        baos = ByteArrayOutputStream()
        try {
            getVideoThumb(path, isNet).compress(Bitmap.CompressFormat.PNG, 50, baos)
        } catch (e: Exception) {
            runOnUiThread { findViewById<ImageView>(R.id.ios_loading).visibility = View.GONE }
            return
        }
        handler.sendEmptyMessage(0)
    }


    val RC_CAMERA_PERM = 123

    /**
     * goInit attaches the text listeners before getArticleDetail is sent. When the reply fills the
     * fields, those listeners fire and copy the values into the freshly loaded model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_vedio_add_new)
        AndroidBug5497Workaround.assistActivity(this)
        goInit()
        getArticleDetail()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Wires the editor, colour panel, format buttons and title listener. It then reads isEdit and
     * sets up the column, category and tag rows.
     */
    private fun goInit() {
        crame = CrameUtils()
        initEditor()
        initColorPicker()
        initMenu()
        initClickListener()
        edtTitle()
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
        isEdit = intent.getBooleanExtra("isEdit", false)
        initView()
    }

    /**
     * Columns chosen for the article. The stored-article reply or the column picker replaces it,
     * and it is passed to the publish screen as JSON.
     */
    private var listColumn: ArrayList<SpecialSectionModel> = ArrayList()
    private var specialName: String = ""


    /**
     * Any columns parsed from specialName are marked selected. The method then registers the row
     * clicks, sets a horizontal tag list, and requests the column list whose reply builds the
     * column picker.
     */
    private fun initView() {
        listColumn.clear()
        if (!StringUtils.isEmpty(specialName)){
            val data: List<SpecialSectionModel> = GsonUtils.fromJson(specialName,
                object: TypeToken<List<SpecialSectionModel>>() {}.type)
            data.forEach {
                it.isSelected = true
                listColumn.add(it)
            }
        }

        findViewById<ConstraintLayout>(R.id.chosseClassCl).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.chosseTagCl).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.tagRecyclerView).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.tagRecyclerView).adapter = adapterTag
        findViewById<ConstraintLayout>(R.id.clSpecail).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.contentLl).setOnClickListener(this)

        getSpecail()

    }

    /**
     * Each body change updates model.content and isContent, re-checks the Next button, then scans
     * the html for images to re-host.
     */
    private fun initEditor() {
        findViewById<RichEditor>(R.id.re_main_editor).setEditorFontSize(14)
        findViewById<RichEditor>(R.id.re_main_editor).setEditorFontColor(resources.getColor(R.color.text1))
        findViewById<RichEditor>(R.id.re_main_editor).setEditorBackgroundColor( Color.WHITE)
        findViewById<RichEditor>(R.id.re_main_editor).setPadding(16, 10, 16, 10)
        findViewById<RichEditor>(R.id.re_main_editor).setPlaceholder("请输入正文")
        findViewById<RichEditor>(R.id.re_main_editor).setOnTextChangeListener(object :
            RichEditor.OnTextChangeListener ,jp.wasabeef.richeditor.RichEditor.OnTextChangeListener{
            override fun onTextChange(text: String?) {
                // A change that comes before model is loaded is not stored in model.
                model?.content = text.toString()
                isContent = text.toString().trim() != ""
                checkBotton()
                if (text != null) {
                    checkContent(text)
                }
            }
        })
    }

    // Finds WeChat-hosted images in the html and downloads them for re-upload
    fun checkContent(content: String?) {
        // Walks the html one src attribute per call. Each call recurses on the text after that
        // attribute's closing quote, so every src is visited once per scan.
        if (content!!.contains(" src=\"")) {
            // 6 is the length of ` src="`. firstSt therefore starts at the URL itself, and
            // secondSt is the URL's length up to its closing quote.
            val firstSt = content.substring(content.indexOf(" src=\"") + 6)
            val secondSt = firstSt.indexOf("\"")
            val firstStNext = firstSt.substring(0, secondSt)
            // Only URLs with this host prefix are downloaded. The URL is stored at the index the
            // download was given, so the later reply can find it.
            if (firstStNext.startsWith("https://mmbiz.qpic.cn/")) {
                MyOkHttpUtil(this).downLoadWXPic(firstStNext, this, wxPicIndex)
                listWxPicUrl.add(firstStNext)
                wxPicIndex++
            }
            val secondStNext = firstSt.indexOf("\"")
            checkContent(firstSt.substring(secondStNext))
        }
    }



    /**
     * Reply to an upload started in onSuccess, carrying that download's index. On success the
     * original URL in the html is replaced with the uploaded URL and the html is stored in the
     * model.
     */
    override fun onResponse(json: String, index: Int) {
        val model = Gson().fromJson(json, FileModel::class.java)
        if (model.resultInfo!!.resultCode.equals("200")) {
            val editor = findViewById<RichEditor>(R.id.re_main_editor)
            editor.html = editor.html.replace(listWxPicUrl[index],model.data!![0].url!!)
            this.model?.content = editor.html
        } else {
            toast(model.resultInfo!!.resultMsg.toString())
        }
    }

    /**
     * True when the current thumbnail comes from the remote media URL. The handler reads it to
     * choose the duration unit and whether to reset the cover.
     */
    var isNet = false
    /**
     * Dispatches on the request URL. The first three branches use contains and the last two need
     * an exact match.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.FILEUPLOAD)) {
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                // Uses the imgType in force when the reply arrives: 1 sets the cover, anything
                // else inserts the image at the editor's focus.
                if (imgType == 1) {
                    this.model!!.cover = model.data!![0].url
                    Glide.with(this).load(model.data!![0].url).into(findViewById<ImageView>(R.id.vedio_img))
                    val layout = findViewById<LinearLayout>(R.id.vedio_img_tip)
                    layout.visibility=View.VISIBLE
                } else {
                    findViewById<RichEditor>(R.id.re_main_editor).focusEditor()
                    findViewById<RichEditor>(R.id.re_main_editor)
                        .insertImage(model.data!![0].url, "dachshund")
                }
            } else {
                toast(model.resultInfo!!.resultMsg.toString())
            }
        } else if (url.contains(HttpUrl.VEDIOLENGTH)) {
            val base = Gson().fromJson(json, BaseModel::class.java)
            if (base.resultInfo!!.resultCode.equals("200")) {
                // Gson turns JSON numbers in an untyped map into Double, hence the cast through
                // Number. For example, 15.0 becomes 15. Camera permission is requested only after
                // the limit is known.
                var data: Map<String, Any> = base.data!! as Map<String, Any>
                length = (data["videoShootingTimeLimit"]!! as Number).toDouble().toInt()
                cameraTask()
            }
        } else if (url.contains(HttpUrl.GETCONTENTDRAFTINFO)) {
            // Replaces the model. The setText and html calls that follow trigger the listeners,
            // which copy the title and body back into this model.
            model = Gson().fromJson(json, VedioArtificle::class.java)!!.data
            findViewById<EditText>(R.id.edtContentTitle).setText(model!!.title)
            findViewById<RichEditor>(R.id.re_main_editor).html = model!!.content
            Glide.with(this).load(model!!.cover).into(findViewById<ImageView>(R.id.vedio_img))
            val layout = findViewById<LinearLayout>(R.id.vedio_img_tip)
            layout.visibility=View.VISIBLE
            findViewById<ImageView>(R.id.vedio).visibility = View.VISIBLE

            // Thumbnail extraction from the remote URL runs on the worker thread and also reveals
            // the duration row.
            setVedioThumb(model!!.mediaUrl!!,true)

            // Only the first column's name is shown, though the whole list is kept.
            if (model!!.columnList != null && model!!.columnList!!.size > 0) {
                listColumn = model!!.columnList as ArrayList<SpecialSectionModel>
                findViewById<TextView>(R.id.tvSpecil).text = listColumn[0].columnName
            }

            // Enables Next here only if the category text and the tag list are already filled.
            if (model!!.content != ""){
                if (model!!.title != ""){
                    if (findViewById<TextView>(R.id.valueChooseClass).text.length>0 && selectedYanPanList.size>0){
                        findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.bg_all_red)
                        findViewById<Button>(R.id.btnNext).isEnabled = true
                        isTitle = true
                        isContent = true
                    }
                }
            }
        } else if (url.contentEquals(HttpUrl.GETCONTENTTYPELIST)) {
            val type = Gson().fromJson(json, FenLieiModel::class.java)
            if (type.resultInfo!!.resultCode.equals("200")) {
                setFeiLeiSelector(type.data)
            }
        } else if (url.contentEquals(HttpUrl.LISTCOLUMNINFO)) {
            val type = Gson().fromJson(json, SpecialSectionModel::class.java)
            if (type.resultInfo!!.resultCode.equals("200")) {
                setColumnSelector(type.data)
            }
        }
    }

    /**
     * contentId falls back to 0 when the intent has no such extra.
     */
    private fun getArticleDetail() {
        val map: MutableMap<String, String> = linkedMapOf()
        map["contentId"] = intent.getIntExtra("contentId", 0).toString()
        map["state"] = "1"
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTDRAFTINFO, map, this)
    }

    /**
     * Builds and shows a new category picker on each fetch. With an empty or null list it only
     * shows a toast. A selection stores the sno, shows the name and re-checks the Next button.
     */
    private fun setFeiLeiSelector(list: List<FenLieiModel>?) {
        if (null == list || list.size == 0) {
            toast("未获取到分类")
        } else {
            val optionItems: MutableList<String> = ArrayList()

            for (i in list.indices) {
                optionItems.add(list[i].sname!!)
            }

            pvOptionsFenLei = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    if (optionItems.size > 0) {
                        sortId = list[options1].sno
                        findViewById<TextView>(R.id.valueChooseClass).text = optionItems[options1]
                        pvOptionsFenLei!!.setSelectOptions(options1)
                        checkBotton()
                    }
                }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build()
            pvOptionsFenLei!!.setPicker(optionItems)
            pvOptionsFenLei!!.show()
        }

    }

    /**
     * Next is enabled only when body, title, category text and at least one tag are all present.
     * Otherwise it is disabled and greyed.
     */
    private fun checkBotton() {
        if (isContent && isTitle && findViewById<TextView>(R.id.valueChooseClass).text.length>0 && selectedYanPanList.size>0) {
            findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.bg_all_red)
            findViewById<Button>(R.id.btnNext).isEnabled = true
        } else {
            findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_un_bg)
            findViewById<Button>(R.id.btnNext).isEnabled = false
        }
    }

    /**
     * Called with the local path of a downloaded body image. The same index is passed to the
     * upload so the reply lands in onResponse(json, index).
     */
    override fun onSuccess(path: String, index: Int) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, path, this, index)
    }

    override fun onFailed() {
        toast("转载失败")
    }

    /**
     * Stores the trimmed title in the model and updates isTitle on every change.
     */
    private fun edtTitle() {
        findViewById<EditText>(R.id.edtContentTitle)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    model?.title = s.toString().trim()
                    isTitle = s.toString().trim() != ""
                    checkBotton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
    }

    var listSpecial: ArrayList<Int> = ArrayList()


    /**
     * Every colour change is applied both to the swatch button and to the editor's text colour.
     */
    private fun initColorPicker() {
        findViewById<ColorPickerView>(R.id.cpv_main_color)
            .setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                override fun onColorChanged(picker: ColorPickerView, color: Int) {
                    findViewById<TextView>(R.id.button_text_color).setBackgroundColor(color)
                    findViewById<RichEditor>(R.id.re_main_editor).setTextColor(color)
                }

                override fun onStartTrackingTouch(picker: ColorPickerView) {

                }

                override fun onStopTrackingTouch(picker: ColorPickerView) {

                }
            })
    }

    private fun initMenu() {
        getViewMeasureHeight()
    }

    private fun initClickListener() {
        findViewById<ImageView>(R.id.button_bold).setOnClickListener(this)
        findViewById<TextView>(R.id.button_text_color).setOnClickListener(this)
        findViewById<TextView>(R.id.button_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_list_ol).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_list_ul).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_underline).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_italic).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_align_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_align_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_align_center).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_indent).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_outdent).setOnClickListener(this)
        findViewById<ImageView>(R.id.action_blockquote).setOnClickListener(this)
        findViewById<ImageView>(R.id.action_strikethrough).setOnClickListener(this)
        findViewById<ImageView>(R.id.action_superscript).setOnClickListener(this)
        findViewById<ImageView>(R.id.action_subscript).setOnClickListener(this)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.vedio_frame).setOnClickListener(this)
        findViewById<ImageView>(R.id.vedio_img).setOnClickListener(this)
    }

    /**
     * UNSPECIFIED specs let the panel report its natural height even while hidden, which the open
     * animation needs as its target.
     */
    private fun getViewMeasureHeight() {
        val width: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        val hight: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        findViewById<LinearLayout>(R.id.ll_main_color).measure(width, hight);
        mFoldedViewMeasureHeight =
            findViewById<LinearLayout>(R.id.ll_main_color).getMeasuredHeight();
    }

    /**
     * The view must be visible before its height grows, otherwise the animation would not be seen.
     */
    private fun animateOpen(view: LinearLayout) {
        view.visibility = View.VISIBLE
        val animator = createDropAnimator(view, 0, mFoldedViewMeasureHeight)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }
        })
        animator.start()
    }

    /**
     * Shrinks from the current height to 0, then hides the view. The view is left at height 0,
     * which the next open starts from anyway.
     */
    private fun animateClose(view: LinearLayout) {
        var origHeight = view.height
        val animator = createDropAnimator(view, origHeight, 0)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                isAnimating = false
            }
        })
        animator.start()
    }

    /**
     * Remote sources use the overload that takes headers, here an empty map. A source that cannot
     * be read, or a null frame, throws into goVedioThumb's catch.
     */
    private fun getVideoThumb(path: String, isNet: Boolean): Bitmap {
        val media = MediaMetadataRetriever()
        if (isNet) {
            media.setDataSource(path, HashMap());
        } else {
            media.setDataSource(path)
        }
        return media.frameAtTime
    }

    /**
     * Handles the camera result event. The recorded file is copied to the external storage root
     * under its own file name. Only if the copy succeeds does vedioWhere point at the copy and the
     * preview load from event.imgurl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: TakeVedioEvent) {
        if (event.tag.equals("take_vedio")) {
            model!!.vedioWhere = event.fileUrl
            var file = File(
                Environment.getExternalStorageDirectory(),
                model!!.vedioWhere.substring(model!!.vedioWhere.lastIndexOf("/") + 1)
            )
            if (FileUtils.copy((model!!.vedioWhere), file.absolutePath)) {
                model!!.vedioWhere = file.absolutePath
                Glide.with(this).load(event.imgurl).into(findViewById<ImageView>(R.id.vedio))
            }
        }
    }

    /**
     * Checks run in order: cover, then the title field, then the model's content. Each failure
     * shows one toast and stops there.
     */
    private fun addArticle() {
        if (null == model!!.cover) {
            toast("请选择封面图")
        } else {
            if (findViewById<EditText>(R.id.edtContentTitle).text.toString() == "") {
                toast("请填写标题")
            } else if (model!!.content == "") {
                toast("请填写内容")
            } else {

                // With no local video path the first publish screen gets the model, category and
                // tags. Otherwise the second one gets isEdit, the model and the columns. Both
                // reuse this activity's intent, so extras put on it earlier travel along.
                if (null == model!!.vedioWhere || model!!.vedioWhere!!.length==0) {
                    startActivity(
                        intent.setClass(
                            this,
                            MyArticleVedioEditPublishActivity::class.java
                        ).putExtra("model", GsonUtils.toJson(model))
                            .putExtra("contentTypeName", findViewById<TextView>(R.id.valueChooseClass).text.toString())
                            .putExtra("contentTypeId", sortId.toString())
                            .putExtra("labelStrList", GsonUtils.toJson(selectedYanPanList))
                    )
                } else {
                    startActivity(
                        intent.setClass(
                            this,
                            MyArticleVedioPublishActivity::class.java
                        ).putExtra("isEdit", isEdit).putExtra("item", GsonUtils.toJson(model)).putExtra("listColumn", GsonUtils.toJson(listColumn))
                    )
                }
            }
        }
    }

    /**
     * Sends an empty parameter map. The reply builds the column picker through setColumnSelector.
     */
    private fun getSpecail() {
        val map: MutableMap<String, String> = LinkedHashMap()

        MyOkHttpUtil(this).doPost(HttpUrl.LISTCOLUMNINFO, map, this)
    }

    /**
     * Hides the column row when there are no columns. Otherwise it builds a picker that is shown
     * only when the row is tapped, and a selection replaces listColumn with that single column.
     */
    private fun setColumnSelector(list: List<SpecialSectionModel>?) {
        if (null == list || list.size == 0) {
            findViewById<ConstraintLayout>(R.id.clSpecail).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.clSpecail).visibility = View.VISIBLE
            val optionItems: MutableList<String> = ArrayList()

            for (i in list.indices) {
                optionItems.add(list[i].columnName!!)
            }

            pvOptionsColumn = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    if (optionItems.size > 0) {
                        listColumn.clear()
                        listColumn.add(list[options1])
                        findViewById<TextView>(R.id.tvSpecil).text = optionItems[options1]
                        pvOptionsColumn!!.setSelectOptions(options1)
                        checkBotton()
                    }
                }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))
                .setCancelColor(resources.getColor(R.color.cancle_color))
                .build()
            pvOptionsColumn!!.setPicker(optionItems)
        }
    }

    /**
     * Each animation frame writes the current value into the view's layout height, which drives
     * both open and close.
     */
    private fun createDropAnimator(
        view: View,
        start: Int,
        end: Int
    ): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }
        return animator
    }

    /**
     * Uses the overload with no index, so the reply goes to onResponse(json, url) under
     * FILEUPLOAD.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    private fun getFeiLei() {
        val map: MutableMap<String, String> = LinkedHashMap()
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTTYPELIST, map, this)
    }

    /**
     * Each format button shows the plain icon when its flag is already true and the variant ending
     * in an underscore when it is false. It then flips the flag and sends the matching command to
     * the editor.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.chosseClassCl -> {
                getFeiLei()
            }
            R.id.button_bold -> {
                if (isClickBold) {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold)
                } else {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold_)
                }
                isClickBold = !isClickBold
                findViewById<RichEditor>(R.id.re_main_editor).setBold()
            }
            R.id.button_align_left -> {
                if (isAlignLeft) {
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left)
                } else {
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left_)
                }
                isAlignLeft = !isAlignLeft
                findViewById<RichEditor>(R.id.re_main_editor).setAlignLeft()
            }
            R.id.button_align_center -> {
                if (isAlignCenter) {
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center)
                } else {
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center_)
                }
                isAlignCenter = !isAlignCenter
                findViewById<RichEditor>(R.id.re_main_editor).setAlignCenter()
            }
            R.id.button_align_right -> {
                if (isAlignRight) {
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right)
                } else {
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right_)
                }
                isAlignRight = !isAlignRight
                findViewById<RichEditor>(R.id.re_main_editor).setAlignRight()
            }
            R.id.button_indent -> {
                if (isIndent) {
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent)
                } else {
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent_)
                }
                isIndent = !isIndent
                findViewById<RichEditor>(R.id.re_main_editor).setIndent()
            }
            R.id.button_outdent -> {
                if (isOutdent) {
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent)
                } else {
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent_)
                }
                isOutdent = !isOutdent
                findViewById<RichEditor>(R.id.re_main_editor).setOutdent()
            }
            R.id.button_italic -> {
                if (isItalic) {
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean)
                } else {
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean_)
                }
                isItalic = !isItalic
                findViewById<RichEditor>(R.id.re_main_editor).setItalic()
            }
            R.id.button_underline -> {
                if (isTextLean) {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline)
                } else {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline_)
                }
                isTextLean = !isTextLean
                findViewById<RichEditor>(R.id.re_main_editor).setUnderline()
            }
            R.id.action_blockquote -> {
                if (isBlockquote) {
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote)
                } else {
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote_)
                }
                isBlockquote = !isBlockquote
                findViewById<RichEditor>(R.id.re_main_editor).setBlockquote()
            }
            R.id.action_strikethrough -> {
                if (isStrikethrough) {
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough)
                } else {
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough_)
                }
                isStrikethrough = !isStrikethrough
                findViewById<RichEditor>(R.id.re_main_editor).setStrikeThrough()
            }
            R.id.action_superscript -> {
                if (isSuperscript) {
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript)
                } else {
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript_)
                }
                isSuperscript = !isSuperscript
                findViewById<RichEditor>(R.id.re_main_editor).setSuperscript()
            }
            R.id.action_subscript -> {
                if (isSubscript) {
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript)
                } else {
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript_)
                }
                isSubscript = !isSubscript
                findViewById<RichEditor>(R.id.re_main_editor).setSubscript()
            }
            R.id.button_list_ol -> {
                if (isListOl) {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol)
                } else {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol_)
                }
                isListOl = !isListOl
                findViewById<RichEditor>(R.id.re_main_editor).setNumbers()
            }
            R.id.button_list_ul -> {
                if (isListUL) {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul)
                } else {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul_)
                }
                isListUL = !isListUL
                findViewById<RichEditor>(R.id.re_main_editor).setBullets()
            }
            R.id.button_image -> {
                imgType = 2
                choicePicture()
            }
            R.id.button_text_color -> {

                // A second tap while the panel animates is dropped, so open and close animations
                // never overlap.
                if (isAnimating) {
                    return
                }
                isAnimating = true
                val view = findViewById<LinearLayout>(R.id.ll_main_color)
                val layout = findViewById<LinearLayout>(R.id.ll_main_color)
                if (view.visibility == View.GONE) {
                    animateOpen(layout)
                } else {
                    animateClose(layout)
                }
            }
            R.id.title_back_iv -> {
                bootomSheet()
            }
            R.id.btnNext -> {
                addArticle()
            }
            // A cover can be picked only after a video path is set.
            R.id.vedio_img -> {
                if (StringUtils.isEmpty(model!!.vedioWhere)) {
                    ToastUtils.showShort("请先选择要上传的视频")
                } else {
                    imgType = 1
                    choicePicture()
                }
            }
            // Shooting first asks the server for the time limit, then checks permissions. The
            // album goes straight to the picker.
            R.id.vedio_frame -> {
                    showDialog()
            }
            R.id.clSpecail -> {
                pvOptionsColumn?.show()
            }
            R.id.contentLl -> {
                findViewById<RichEditor>(R.id.re_main_editor).focusEditor()
                val imeManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imeManager.showSoftInput(findViewById<RichEditor>(R.id.re_main_editor), 0)
            }
            // Passes the current tags so the tag screen can preselect them. The result comes back
            // under request code 555.
            R.id.chosseTagCl, R.id.chooseTAgIv -> {
                if (selectedYanPanList.size > 0) {
                    intent.putExtra("selectedList", GsonUtils.toJson(selectedYanPanList))
                }
                startActivityForResult(intent.setClass(this, ChooseTagActivity::class.java), 555)
            }
        }
    }

    /**
     * Shows only tag names. onActivityResult replaces its data with the chosen list.
     */
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> =
        object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle) {
            override fun convert(helper: BaseViewHolder?, item: LabelStrList?) {
                helper!!.setText(R.id.tv1, item!!.tagName)
            }

        }

    /**
     * Tags chosen on the tag screen. At least one is needed to enable Next, and they are sent on
     * as labelStrList.
     */
    private var selectedYanPanList: MutableList<LabelStrList> = ArrayList()
    private fun showDialog() {
        ChoosePictureVedioDialog(this)
            .setTop("拍摄")
            .setBottom("相册")
            .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                override fun onClickPicture() {
                    MyOkHttpUtil(this@MyArticleVedioEditeActivity).doGet(HttpUrl.VEDIOLENGTH,emptyMap(),this@MyArticleVedioEditeActivity)
                }

                override fun onClickVedio() {
                    choiceVideo()
                }

                override fun onClickCancel() {

                }
            }).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private fun choiceVideo() {
        SelectPictureUtil.vedioAlbum(this, 1)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    /**
     * A null data intent, as from a cancelled picker, is ignored. Code 555 brings tags. The
     * picture codes upload the compressed image. The video codes check size and then start
     * thumbnail extraction.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == data) {
            return
        } else if (requestCode == 555) {
            val chooseData = data.getStringExtra("selectedList")
            val type = data.getIntExtra("type", 0)
            if (null != chooseData && chooseData.isNotEmpty()) {
                selectedYanPanList = Gson().fromJson(chooseData,
                    object : TypeToken<MutableList<LabelStrList>>() {}.type)
                adapterTag.setNewData(selectedYanPanList)
                checkBotton()
            }
        } else if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            var selected = PictureSelector.obtainMultipleResult(data)
            if (null != selected && selected.size > 0) {
                uploadFile(selected[0].compressPath)
            }
        } else if (requestCode == SelectPictureUtil.VIDEO_CAMERA || requestCode == SelectPictureUtil.VIDEO_ALBUM) {
            var selected = PictureSelector.obtainMultipleResult(data)
            if (null != selected && selected.size > 0) {
                var path = selected[0].path
                if (itSizeOk(path)) {
                    model!!.vedioWhere = selected[0].path
                    // The picker's duration is stored as an Int and later treated as milliseconds
                    // by the handler.
                    model!!.duration = selected[0].duration.toInt()
                    setVedioThumb(selected[0].path, false)
                } else {
                    showSizeDialog(true)
                }
            }
        }
    }

    /**
     * available() reports the file's remaining bytes, and the two integer divisions floor. For
     * example, 525,336,575 bytes gives 500 and passes, while 525,336,576 bytes gives 501 and
     * fails.
     */
    private fun itSizeOk(path: String): Boolean {
        var file = File(path)
        if (FileInputStream(file).use { it.available() } / 1024 / 1024 <= 500) {
            return true
        }
        return false
    }

    /**
     * The right button runs onClickContinue, which reopens the camera when isPai is true or the
     * album otherwise. The left button does nothing.
     */
    private fun showSizeDialog(isPai: Boolean) {
        BaseTwoDialog(this)
            .setTitle("该视频大小超过了500M")
            .setLeft("取消")
            .setRight("重新选择")
            .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                override fun onClickContinue() {
                    if (isPai) {
                        takeVedio()
                    } else {
                        choiceVideo()
                    }
                }

                override fun onClickChoose() {

                }
            }).show()
    }

    /**
     * Shows the spinner and sets isNet on the main thread before the worker starts, so the handler
     * later reads the matching flag.
     */
    private fun setVedioThumb(path: String, isNet: Boolean) {
        findViewById<ImageView>(R.id.ios_loading).visibility = View.VISIBLE
        this@MyArticleVedioEditeActivity.isNet = isNet
        object : Thread() {
            override fun run() {
                super.run()
                goVedioThumb(path, isNet)
            }
        }.start()
    }

}
