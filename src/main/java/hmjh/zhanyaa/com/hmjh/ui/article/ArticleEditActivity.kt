/*
 * Edits an existing article draft: it loads the draft by contentId and fills the title field, the
 * rich-text editor, the category, the tags, the columns and a horizontal list of cover images. A
 * toolbar sends formatting commands to the editor, and a color panel opens and closes with a
 * height animation. Pictures taken or picked are uploaded, then either inserted into the editor
 * body or added to the cover list, as imgType decides. Every network request passes this activity
 * as its callback, so all responses arrive in onResponse, which branches on the URL. The cover
 * list is fetched only after the draft response arrives, so the draft's coverUrl is known when the
 * list is built. The Next button validates the fields and forwards everything to
 * MyArticlePublishActivity.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleDetailModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.ColorPickerView
import hmjh.zhanyaa.com.hmjh.view.RichEditor

import kotlinx.android.synthetic.main.activity_my_article_add.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 * The activity is its own click listener, HTTP callback and permission callback, so each view and
 * each request in this class reports back to a single handler.
 */
class ArticleEditActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack,
    EasyPermissions.PermissionCallbacks {
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    /**
     * isContent and isTitle are read by checkBotton to enable Next and by bootomSheet to decide
     * whether leaving needs a confirmation dialog; both must be true for either.
     */
    var isContent = false
    var isTitle = false
    /**
     * Each toolbar flag only picks which icon its button shows, the plain one or the variant whose
     * name ends in an underscore. It flips on every click and is never read back from the editor.
     */
    private var isAlignCenter = false
    private var isAlignLeft = false
    private var isAlignRight = false
    private var isClickBold = false
    private var isTextLean = false
    private var isSuperscript = false
    private var isSubscript = false
    private var isStrikethrough = false
    private var isBlockquote = false
    private var isItalic = false
    private var isOutdent = false
    private var isIndent = false
    private var isListOl = false
    private var isListUL = false
    /**
     * The category picker is rebuilt from scratch each time a category list response arrives.
     */
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    var content = ""
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title = ""
    var coverUrl = ""
    /**
     * Category id, taken from the draft's contentTypeId or from the sno of the picked category,
     * and passed on as a string to the publish screen.
     */
    private var sortId = 0
    /**
     * When true, a successful CONTENTSAVE response closes the screen instead of opening the
     * publish screen.
     */
    private var isEixt = false

    /**
     * Cover URLs: the server's default pictures, possibly the draft's own cover, and always a
     * final "add" entry that draws the add-picture tile. Uploaded covers are inserted at size - 1
     * so that "add" stays last.
     */
    private var listImg: MutableList<String> = arrayListOf()
    /**
     * 1 means the picture goes into the editor body and 2 means it becomes a cover. It is set
     * before cameraTask and read again when the camera or album is chosen and when the upload
     * response arrives, so the response is routed by the value held at that moment.
     */
    private var imgType = 1

    /**
     * Read from the intent as an Int with default 0 and kept as a string; a missing extra gives
     * "0". It is sent with the draft, reset and publish requests.
     */
    var contentId = ""

    private var pvOptionsColumn: OptionsPickerView<String>? = null
    /**
     * Holds the draft's columnList, or the single column picked later, and is serialized to JSON
     * for the publish screen.
     */
    private var listColumn: ArrayList<SpecialSectionModel> = arrayListOf()
    private var specialName = ""
    /**
     * Index in listImg of the checked cover; -1 means none is checked.
     */
    private var selectPosition = -1
    val RC_CAMERA_PERM = 123
    /**
     * Maximum number of pictures the album picker may return per pick.
     */
    private val maxNum = 1
    /**
     * Selected tags. The list is filled from the draft's checked labels or replaced by the result
     * from ChooseTagActivity, and it must be non-empty before Next is enabled.
     */
    private var selectedYanPanList: MutableList<LabelStrList> = arrayListOf()
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> =
        object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle) {
            override fun convert(helper: BaseViewHolder, item: LabelStrList?) {
                helper.setText(R.id.tvTag, item?.tagName)
            }
        }
    /**
     * Item view whose checkbox is currently checked, so that a new cover click can clear it first.
     */
    var selectedView: View? = null
    private var crame: CrameUtils? = null
    /**
     * Natural height of the color panel in pixels, measured once and used as the end value of the
     * open animation.
     */
    private var mFoldedViewMeasureHeight: Int = 0
    /**
     * True while the color panel animates; clicks on the color button are ignored until
     * onAnimationEnd resets it.
     */
    internal var isAnimating = false

    private var columnAdapter =
        object : BaseQuickAdapter<SpecialSectionModel, BaseViewHolder>(R.layout.adapter_special_column) {
            override fun convert(helper: BaseViewHolder, item: SpecialSectionModel?) {
                helper.setText(R.id.tvColumnName, item?.columnName)
            }
        }

    /**
     * The "add" entry shows a placeholder image with its checkbox hidden. Other entries load their
     * URL with Glide and are checked only at selectPosition, and binding that row also records it
     * as selectedView so a later click can uncheck it.
     */
    private var coverAdapter: BaseQuickAdapter<String, BaseViewHolder> =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_article_cover_item) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                if (item.equals("add"))
                    helper.setImageResource(R.id.ivCover, R.mipmap.new_pic).setVisible(R.id.cbCover, false)
                else {
                    Glide.with(this@ArticleEditActivity).load(item).into(helper.getView<ImageView>(R.id.ivCover))
                    helper.setVisible(R.id.cbCover, true)
                    if (helper.adapterPosition == selectPosition) {
                        helper.getView<CheckBox>(R.id.cbCover).isChecked = true
                        selectedView = helper.itemView
                    } else
                        helper.getView<CheckBox>(R.id.cbCover).isChecked = false
                }
            }


        }

    /**
     * setContentView must come before any use of the synthetic view properties below. The draft
     * request and the column request both run asynchronously, so their responses can arrive in
     * either order after the adapters are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_add)
        AndroidBug5497Workaround.assistActivity(this)
        crame = CrameUtils()
        // For example, an extra of 57 becomes "57", and a missing extra becomes "0".
        contentId = intent.getIntExtra("contentId", 0).toString()
        initEditor()
        initColorPicker()
        initMenu()
        initClickListener()
        coverItemClick()
        edtTitle()
        title_back_iv.setOnClickListener(this)
        // The response to this request fills the form and then calls getPicList.
        getArticleEditInfo()
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = llm
        recycler.adapter = coverAdapter
        chosseClassCl.setOnClickListener(this)
        chosseTagCl.setOnClickListener(this)
        val tagManager = LinearLayoutManager(this)
        tagManager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = tagManager
        tagRecyclerView.adapter = adapterTag
        title_tv.text = "编辑文稿"

        tagRecyclerView.layoutManager = tagManager
        tagRecyclerView.adapter = adapterTag
        clSpecail.setOnClickListener(this)
        contentLl.setOnClickListener(this)
        getSpecail()
    }

    /**
     * Posts contentId with state "1"; the GETCONTENTDRAFTINFO branch of onResponse fills the form
     * from the reply.
     */
    private fun getArticleEditInfo() {
        var map = LinkedHashMap<String, String>()
        map["contentId"] = contentId
        map["state"] = "1"
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTDRAFTINFO, map, this)
    }

    private fun initEditor() {
        re_main_editor.setEditorFontSize(14)
        re_main_editor.setEditorFontColor(resources.getColor(R.color.textcolor_1))
        re_main_editor.setEditorBackgroundColor(Color.WHITE)
        re_main_editor.setPadding(16, 10, 16, 10)
        re_main_editor.setPlaceholder("请输入")
        // The listener object implements both the app's RichEditor listener interface and the
        // jp.wasabeef one, so it can be passed to either editor type.
        re_main_editor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener,
            jp.wasabeef.richeditor.RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String?) {
                isContent = content.trim() != ""
                checkBotton()
                content = text.toString()
                Log.e("content", content + "___" + text)
            }

        }

        )

    }

    private fun edtTitle() {
        edtContentTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace counts as empty, so a title of "  " leaves isTitle false and Next
                // disabled.
                isTitle = s.toString().trim() != ""
                checkBotton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    private fun initColorPicker() {
        cpv_main_color.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onStopTrackingTouch(picker: ColorPickerView) {
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {
            }

            // Each color change repaints the toolbar button and sets the editor's text color for
            // the text that follows.
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                val button_txt_color = findViewById<TextView>(R.id.button_text_color)
                button_txt_color!!.setBackgroundColor(color)
                re_main_editor.setTextColor(color)
            }

        })
    }

    private fun initMenu() {
        // Only measures the color panel, so that animateOpen has a target height.
        getViewMeasureHeight()
    }

    private fun initClickListener() {

        button_bold.setOnClickListener(this)
        button_text_color.setOnClickListener(this)
        button_image.setOnClickListener(this)
        button_list_ol.setOnClickListener(this)
        button_list_ul.setOnClickListener(this)
        button_underline.setOnClickListener(this)
        button_italic.setOnClickListener(this)
        button_align_left.setOnClickListener(this)
        button_align_right.setOnClickListener(this)
        button_align_center.setOnClickListener(this)
        button_indent.setOnClickListener(this)
        button_outdent.setOnClickListener(this)
        action_blockquote.setOnClickListener(this)
        action_strikethrough.setOnClickListener(this)
        action_superscript.setOnClickListener(this)
        action_subscript.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    /**
     * 获取布局高度
     */
    private fun getViewMeasureHeight() {
        // Measuring with UNSPECIFIED specs of size 0 lets the panel report its natural height no
        // matter what its parent allows, even while it is hidden.
        val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        ll_main_color.measure(width, height)
        val mFoldedViewMeasuredHeight = ll_main_color.measuredHeight
        // The measured height is already in pixels, so it is used as it is.
        mFoldedViewMeasureHeight = mFoldedViewMeasuredHeight
    }

    /**
     * 动画打开，赋值结束之后，计算好内容高度mFoldedViewMeasureHeight
     * 就可以利用属性动画进行动画效果展示出来
     */
    @SuppressLint("NewApi")
    private fun animateOpen(v: LinearLayout) {
        // The panel must be visible before its height grows from 0; otherwise the animated layout
        // changes would not be drawn.
        v.visibility = View.VISIBLE
        val valueAnimator = createDropAnimator(v, 0, mFoldedViewMeasureHeight)
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false //动画结束
            }
        })
        valueAnimator.start()

    }

    /**
     * 动画关闭
     * 先获取之前内容的高度，动画平滑地关闭，最后setVisibility(View.GONE) 不然没有动画效果
     */
    @SuppressLint("NewApi")
    private fun animateClose(v: LinearLayout) {
        // The close animation starts from the height the panel has on screen right now, which may
        // differ from the measured height.
        val origHeight = v.height

        val valueAnimator = createDropAnimator(v, origHeight, 0)
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                v.visibility = View.GONE
                isAnimating = false
            }
        })
        valueAnimator.start()
    }

    /**
     * 属性动画
     *
     * @param start
     * 开始
     * @param end
     * 结束
     */
    @SuppressLint("NewApi")
    private fun createDropAnimator(v: View, start: Int, end: Int): ValueAnimator {
        // On every animation frame the current Int value is written into layoutParams.height, and
        // the params are assigned back so the view lays itself out again at that height.
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = v.layoutParams
            layoutParams.height = value
            v.layoutParams = layoutParams
        }
        return animator
    }

    /**
     * Called only from the draft response, so coverUrl is already set when the cover list is
     * built.
     */
    private fun getPicList() {
        MyOkHttpUtil(this).doGet(HttpUrl.GETCONTENTDEFAULTPIC, mapOf(), this)
    }

    /**
     * 校验数据提交数据
     */
    private fun addArticle() {
        // The checks run in order: cover, then title, then content, and the first one that fails
        // shows a toast and stops. Category and tags are not checked here, because btnNext stays
        // disabled through checkBotton until they are set.
        if (coverUrl == "") {
            toast("请选择封面图")
            return
        }
        if (edtContentTitle.text.toString() == "") {
            toast("请填写标题")
            return
        }
        if (this.content == "") {
            toast("请填写内容")

            return

        }

        // Reuses this activity's own intent with setClass, so any extras already on it, such as
        // selectedList from the tag chooser, go along too. The contentId Int extra from the caller
        // is replaced here by the string value.
        startActivity(
            this.intent
                .setClass(this, MyArticlePublishActivity::class.java).putExtra("coverUrl", coverUrl)
                .putExtra("content", this.content)
                .putExtra("title", edtContentTitle.text.toString())
                .putExtra("listColumn", GsonUtils.toJson(listColumn))
                .putExtra("contentId", contentId)
                .putExtra("isEdit", true)
                .putExtra("contentTypeName", valueChooseClass.text.toString())
                .putExtra("contentTypeId", sortId.toString()).putExtra("labelStrList", GsonUtils.toJson(selectedYanPanList))
        )

    }


    /**
     * 退出之前先重置状态
     */
    private fun rest() {
        // Posts only contentId. The CONTENTRESET branch finishes the activity when resultCode is
        // "200" and otherwise shows the server message.
        var map = LinkedHashMap<String, String>()
        map["contentId"] = contentId
        MyOkHttpUtil(this).doPost(HttpUrl.CONTENTRESET, map, this)

    }

    /**
     * The reply arrives in the FILEUPLOAD branch of onResponse, where imgType decides where the
     * uploaded URL goes.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)

    }


    /**
     * Most branches match with contains, so any URL holding the constant as a substring is routed
     * there. The type list and column list branches need an exact match through contentEquals.
     */
    @SuppressLint("NewApi")
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETCONTENTDEFAULTPIC)) {
            // data is parsed without a type, so it comes back as a generic list and is then cast
            // to a list of strings.
            var model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            // With no default pictures the whole cover list is hidden, including the add tile.
            if (model.data == null) {
                recycler.visibility = View.GONE
                return
            }
            listImg = model.data as MutableList<String>
            // Only when the draft has a cover: the loop keeps the last index that matches, and if
            // none matches, the cover is appended and selectPosition is set to 3.
            if (coverUrl.length > 0) {


                for (i in 0..listImg.size - 1) {
                    if (coverUrl == listImg[i])
                        selectPosition = i
                }
                if (selectPosition == -1) {
                    selectPosition = 3
                    listImg.add(coverUrl)
                }
            }
            // Appended after any draft cover, so "add" is always the last entry.
            listImg.add("add")

            coverAdapter.setNewData(listImg)
            coverAdapter.notifyDataSetChanged()
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {//上传编辑页图片
            var model = Gson().fromJson<FileModel>(json, FileModel::class.java)
            // A cover upload goes in just before "add": for example [a, b, "add"] becomes [a, b,
            // url, "add"]. The new cover is not checked, and coverUrl does not change.
            if (imgType == 2) {//上传封面图
                if (model.resultInfo!!.resultCode == "200") {

                    listImg.add(listImg.size - 1, model.data!![0].url!!)//添加封面

                    coverAdapter.notifyDataSetChanged()
                } else
                    toast(model.resultInfo!!.resultMsg.toString())
            } else {
                // A body image is placed at the editor's cursor, which is why the editor is
                // focused first, and only the first returned URL is used.
                if (model.resultInfo!!.resultCode == "200") {

                    re_main_editor.focusEditor()
                    re_main_editor.insertImage(model.data!![0].url, "dachshund")
                } else
                    toast(model.resultInfo!!.resultMsg.toString())

            }

        } else if (url.contains(HttpUrl.CONTENTSAVE)) {
            var model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                val conId = model.data.toString().toDouble().toInt()
                if (isEixt) {
                    finish()
                } else {
                    startActivity(
                        this.intent.setClass(this, MyArticlePublishActivity::class.java)
                            .putExtra("contentId", conId)
                    )
                    val sp = SharedPrefsUtil()
                    // The saved title and content stored in shared preferences are cleared before
                    // the publish screen takes over.
                    sp.putValue(this, AppConfigUtil.USERINFO, "articleTitle", "")
                    sp.putValue(this, AppConfigUtil.USERINFO, "articleContent", "")
                    finish()

                }
            }
            // Shown for every save response, success or failure, even after finish has been
            // called.
            toast(model.resultInfo!!.resultMsg.toString())
        } else if (url.contains(HttpUrl.GETCONTENTDRAFTINFO)) {
            var model = Gson().fromJson<ArticleDetailModel>(json, ArticleDetailModel::class.java)
            valueChooseClass.text = model.data!!.contentTypeName

            if (model.data!!.contentTypeId != null)
                sortId = model.data!!.contentTypeId!!.toInt()
            // Only labels with checked set to true are added, and they are appended to whatever
            // the list already holds.
            if ((model.data as ArticleDetailModel).labelList != null) {
                val labelList = (model.data as ArticleDetailModel).labelList!!
                if (labelList.size > 0) {
                    for (i in labelList.indices) {
                        if (labelList[i].checked) {
                            selectedYanPanList.add(labelList[i])
                        }
                    }
                }
            }


            // The adapter is handed the same list instance that selectedYanPanList refers to.
            adapterTag.setNewData(selectedYanPanList)
            edtContentTitle.setText(model.data!!.title)
            re_main_editor.setHtml(model.data!!.content)
            content = model.data!!.content.toString()
            title = model.data!!.title.toString()
            // A null cover becomes "", which addArticle treats as no cover chosen.
            coverUrl = model.data!!.cover?.toString() ?: ""
            // The whole column list is kept, but only the first column's name is shown.
            if (model.data!!.columnList != null) {
                val columns = model.data!!.columnList!!
                if (columns.size > 0) {
                    listColumn = columns
                    tvSpecil.text = listColumn[0].columnName
                }
            }
            // Uses the same four conditions as checkBotton. It also sets both flags, so leaving
            // the screen after this point asks for confirmation in bootomSheet.
            if (content != "" && title != "" && valueChooseClass.text.length > 0 && selectedYanPanList.size > 0) {
                btnNext.setBackgroundResource(R.drawable.bg_all_red)
                btnNext.isEnabled = true
                isTitle = true
                isContent = true
            }
            // Fetched here so that the cover comparison in the GETCONTENTDEFAULTPIC branch sees
            // the draft's coverUrl.
            getPicList()

        } else if (url.contains(HttpUrl.CONTENTRESET)) {
            var model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                finish()
            } else
                toast(model.resultInfo!!.resultMsg.toString())
        } else if (url.contentEquals(HttpUrl.GETCONTENTTYPELIST)) {
            val model = Gson().fromJson<FenLieiModel>(json, FenLieiModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // The list is passed as it is; setFeiLeiSelector handles both null and empty.
                setFeiLeiSelector(model.data)
            }
        } else if (url.contentEquals(HttpUrl.LISTCOLUMNINFO)) {
            val model = Gson().fromJson<SpecialSectionModel>(json, SpecialSectionModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {

                setColumnSelector(model.data)
            }
        }

    }

    private fun setFeiLeiSelector(data: MutableList<FenLieiModel>?) {
        // An empty or missing list shows a toast, and no picker is built.
        if (data == null || data.size == 0) {
            toast("未获取到分类")
            return
        }
        val menu: ArrayList<String> = arrayListOf()
        // Names are built in the same order as data, so a picker position indexes both menu and
        // data.
        for (i in 0 until data.size) {
            menu.add(data[i].sname!!)
        }

        //通过OnOptionsSelectListener 只获取位置
        pvOptionsFenLei =
                OptionsPickerBuilder(
                    this,
                    object : OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                            //返回的分别是三个级别的选中位置
                            if (menu.size > 0) {
                                // For example, picking position 2 sets sortId to data[2].sno and
                                // the label to menu[2], then checkBotton may enable Next.
                                sortId = data[options1].sno
                                valueChooseClass.text = menu[options1]
                                pvOptionsFenLei!!.setSelectOptions(options1)
                                checkBotton()
                            }
                        }

                    }
                )
                    .setOptionsSelectChangeListener { options1, options2, options3 -> }
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()

        pvOptionsFenLei!!.setPicker(menu)

        // The picker is shown as soon as it is built, because this response always follows a click
        // on the category row.
        pvOptionsFenLei!!.show()
    }

    private fun coverItemClick() {

        // Clicking "add" opens the picture chooser for a cover. Any other item unchecks the
        // previously checked view, checks this one and makes its URL the cover.
        coverAdapter.setOnItemClickListener { adapter, view, i ->
            if (listImg[i] == "add") {//点击封面添加功能
                imgType = 2
                cameraTask()
            } else {
                if (selectedView != null) {
                    val last = selectedView!!.findViewById<CheckBox>(R.id.cbCover)
                    last.isChecked = false

                }
                view.findViewById<CheckBox>(R.id.cbCover).isChecked = true
                // The URL is taken from the adapter's data; this is the same list as listImg after
                // setNewData.
                coverUrl = adapter.data[i].toString()

                selectPosition = i
                selectedView = view
            }

        }
    }

    /**
     * A single handler for all clicks, dispatched by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the area around the editor moves focus into it and opens the soft keyboard.
            R.id.contentLl -> {
                re_main_editor.focusEditor()
                val inputm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputm.showSoftInput(re_main_editor, 0)
            }
            // The picker stays null until the column list response builds it, so a click before
            // then does nothing.
            R.id.clSpecail -> pvOptionsColumn?.show()
            R.id.btnNext -> {
                addArticle()
            }
            R.id.title_back_iv -> {
                bootomSheet()
            }
            R.id.button_image -> {
                imgType = 1
                cameraTask()
            }

            // Every format button follows this pattern: the icon is swapped according to the flag
            // before it flips, then the editor command runs. For example, when isListUL is false,
            // the list_ul_ icon is shown and the flag becomes true.
            R.id.button_list_ul -> {
                if (isListUL) {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul)
                } else
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul_)
                isListUL = !isListUL
                re_main_editor.setBullets()
            }
            R.id.button_list_ol -> {
                if (isListOl) {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol)
                } else
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol_)
                isListOl = !isListOl
                re_main_editor.setNumbers()
            }
            R.id.button_bold -> {
                if (isClickBold) {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold)
                } else
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold_)
                isClickBold = !isClickBold
                re_main_editor.setBold()
            }
            R.id.button_underline -> {
                if (isTextLean) {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline)
                } else
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline_)
                isTextLean = !isTextLean
                re_main_editor.setUnderline()

            }
            R.id.button_italic -> {
                if (isItalic) {
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean)
                } else
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean_)
                isItalic = !isItalic
                re_main_editor.setItalic()
            }
            R.id.button_align_left -> {
                if (isAlignLeft) {
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left)
                } else
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left_)
                isAlignLeft = !isAlignLeft
                re_main_editor.setAlignLeft()
            }
            R.id.button_align_right -> {
                if (isAlignRight) {
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right)
                } else
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right_)
                isAlignRight = !isAlignRight
                re_main_editor.setAlignRight()
            }
            R.id.button_align_center -> {
                if (isAlignCenter) {
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center)
                } else
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center_)
                isAlignCenter = !isAlignCenter
                re_main_editor.setAlignCenter()

            }
            R.id.button_indent -> {
                if (isIndent) {
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent)
                } else
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent_)
                isIndent = !isIndent
                re_main_editor.setIndent()
            }
            R.id.button_outdent -> {
                if (isOutdent) {
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent)
                } else
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent_)
                isOutdent = !isOutdent
                re_main_editor.setOutdent()
            }
            // Opens the panel when it is GONE and closes it otherwise. isAnimating is set before
            // the animation starts, so a second click mid-animation returns at once.
            R.id.button_text_color -> {

                if (isAnimating) {
                    return
                }
                isAnimating = true
                if (ll_main_color.visibility == View.GONE)
                    animateOpen(ll_main_color)
                else
                    animateClose(ll_main_color)
            }

            R.id.action_blockquote -> {
                if (isBlockquote) {
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote)
                } else
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote_)
                isBlockquote = !isBlockquote
                re_main_editor.setBlockquote()
            }

            R.id.action_strikethrough -> {
                if (isStrikethrough) {
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough)
                } else
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough_)
                isStrikethrough = !isStrikethrough
                re_main_editor.setStrikeThrough()
            }
            R.id.action_subscript -> {
                if (isSubscript) {
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript)
                } else
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript_)
                isSubscript = !isSubscript
                re_main_editor.setSubscript()
            }


            R.id.action_superscript -> {
                if (isSuperscript) {
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript)
                } else
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript_)
                isSuperscript = !isSuperscript
                re_main_editor.setSuperscript()

            }

            // The current tags travel as JSON on this activity's own intent. Request code 555 is
            // the one onActivityResult checks for the tag result.
            R.id.chosseTagCl -> {
                if (selectedYanPanList.size > 0) {
                    val selectedJson = GsonUtils.toJson(selectedYanPanList)
                    intent.putExtra("selectedList", selectedJson)
                }
                startActivityForResult(intent.setClass(this, ChooseTagActivity::class.java), 555)
            }
            // Each click fetches the category list again, and the response then builds and shows
            // the picker.
            R.id.chosseClassCl -> getFeiLei()

        }
    }

    private fun getFeiLei() {
        // The map is empty; the category list request sends no parameters.
        val map = LinkedHashMap<String, String>()

        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTTYPELIST, map, this)
    }

    /**
     * With both title and content present, a dialog asks before leaving. "确认退出" calls rest, which
     * finishes the activity only after the server answers "200". Otherwise the screen closes at
     * once.
     */
    @SuppressLint("WrongConstant")
    private fun bootomSheet() {
        if (isTitle && isContent) {

            QMUIDialog.MessageDialogBuilder(this).setMessage("你修改的文稿还没有提交,退出后将不会保存文稿,确认退出吗?")
                .addAction("确认退出") { dialog, index ->
                    rest()//重置文稿
                    dialog.dismiss()
                }
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }.show()
        } else
            finish()
    }

    //图片上传
    //动态获取权限
    @AfterPermissionGranted(123)
    private fun cameraTask() {

        // Checks CAMERA and WRITE_EXTERNAL_STORAGE but also requests READ_EXTERNAL_STORAGE. When
        // the request is granted, EasyPermissions calls this method again through its annotation,
        // and the dialog opens then.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            showTakePictureDialog()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "打开相册权限",
                RC_CAMERA_PERM,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    private fun showTakePictureDialog() {
        // The top option uses the camera and the bottom option uses the album. Cover pictures
        // (imgType 2) use the crop variants with fixed size arguments; body images are not
        // cropped.
        ChoosePictureVedioDialog(this).setTop("拍照").setBottom("相册")
            .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                override fun onClickPicture() {
                    if (imgType == 1)
                        SelectPictureUtil.pictureCamera(this@ArticleEditActivity)
                    else
                        SelectPictureUtil.pictureCameraCrop(this@ArticleEditActivity, 940, 630)

                }

                override fun onClickVedio() {
                    if (imgType == 1)
                        SelectPictureUtil.pictureAlbum(this@ArticleEditActivity, maxNum)
                    else
                        SelectPictureUtil.pictureAlbumCrop(this@ArticleEditActivity, maxNum, 940, 630)
                }

                override fun onClickCancel() {
                }

            }).show()
    }

    /**
     * Forwards the result to EasyPermissions so that its callbacks and the annotated cameraTask
     * are called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent ends handling for every request code, including picture results.
        if (data == null)
            return
        if (requestCode == 555) {
            val listTagJson = data.getStringExtra("selectedList")
            val type = data.getIntExtra("type", 0)

            // An absent or empty JSON keeps the current tags; otherwise the whole list is replaced
            // and Next is checked again.
            if (listTagJson != null && listTagJson.length > 0) {
                selectedYanPanList = Gson().fromJson(listTagJson, object : TypeToken<MutableList<LabelStrList>>() {}.type)
                adapterTag.setNewData(selectedYanPanList);
                checkBotton();
            }
        }

        // Each selected picture's compressPath is uploaded separately, so several FILEUPLOAD
        // responses can arrive, one per picture.
        if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList == null || selectList.size <= 0) {
                return
            } else {
                for (item in selectList) {
                    val url = item.compressPath
                    uploadFile(url)
                }


            }

        }
    }

    /**
     * Next is enabled only when the content and title flags are set, a category name is shown and
     * at least one tag is selected; the column is not required. For example, with a title and
     * content but no tags, the button stays grey and disabled.
     */
    private fun checkBotton() {
        if (isContent && isTitle) {
            if (valueChooseClass.text.length > 0 && selectedYanPanList.size > 0) {
                btnNext.setBackgroundResource(R.drawable.bg_all_red)
                btnNext.isEnabled = true
                return
            }
        }
        btnNext.setBackgroundResource(R.drawable.btn_un_bg)
        btnNext.isEnabled = false


    }

    //获取栏目
    private fun getSpecail() {
        // The reply builds the column picker without showing it; clSpecail opens it later.
        var map = LinkedHashMap<String, String>()

        MyOkHttpUtil(this).doPost(HttpUrl.LISTCOLUMNINFO, map, this)
    }


    /**
     * 栏目选择器
     */
    private fun setColumnSelector(data: MutableList<SpecialSectionModel>?) {
        // No columns hides the column row entirely. Otherwise the row is shown and the picker is
        // built, ready for a click.
        if (data == null || data.size == 0) {
            clSpecail.visibility = View.GONE
            return
        }
        clSpecail.visibility = View.VISIBLE
        val menu: ArrayList<String> = arrayListOf()
        for (i in 0 until data.size) {
            menu.add(data[i].columnName!!)
        }

        //通过OnOptionsSelectListener 只获取位置
        pvOptionsColumn =
                OptionsPickerBuilder(
                    this,
                    object : OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                            //返回的分别是三个级别的选中位置
                            if (menu.size > 0) {
                                // Choosing a column replaces the whole list with that one entry,
                                // so at most one column is sent after a pick.
                                listColumn.clear()
                                listColumn.add(data[options1])
                                tvSpecil.text = menu[options1]
                                pvOptionsColumn!!.setSelectOptions(options1)

                                checkBotton()
                            }
                        }

                    }
                )
                    .setOptionsSelectChangeListener { options1, options2, options3 -> }
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()

        pvOptionsColumn!!.setPicker(menu)

    }

}
