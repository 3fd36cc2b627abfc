/*
 * Hosts a rich-text article editor: the user picks a cover, types a title and an HTML body,
 * chooses a category, tags and an optional column, then goes on to a publish screen or saves a
 * draft to the server. Server replies come back through the two onResponse overloads. The
 * URL-keyed one dispatches by request URL, and the index-keyed one finishes reposting remote
 * images found in the body. Image picking runs through cameraTask, a permission check, a
 * camera-or-album dialog and onActivityResult, after which imgType decides whether the upload
 * joins the cover strip or goes into the editor. checkBotton is re-run after each change to title,
 * body, category or tags, and it is the only code that enables the next button.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.ColorPickerView
import hmjh.zhanyaa.com.hmjh.view.RichEditor

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_my_article_add.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

class MyArticleAddActivity : BaseActivity(), View.OnClickListener,
    OkCallBack.MyCallBack,
    OkCallBack.MyCallBackIndex,
    MyOkHttpUtil.WXPicLoadListener, EasyPermissions.PermissionCallbacks {

    /**
     * Shows the cover candidates in listImg, with the string "add" used as a trailing placeholder
     * tile; it is assigned in the init block because it needs the activity for Glide.
     */
    private var coverAdapter: BaseQuickAdapter<String, BaseViewHolder>

    /**
     * Shows the selected tags returned from ChooseTagActivity; also assigned in the init block.
     */
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder>
    private var exit: Boolean = false

    private var crame: CrameUtils? = null

    /**
     * 文字加粗
     */
    private var isClickBold: Boolean = false

    /**
     * 下划线
     */
    private var isTextLean: Boolean = false

    /**
     * 斜体类型
     */
    private var isItalic: Boolean = false

    /**
     * 删除线
     */
    private var isStrikethrough: Boolean = false

    /**
     * 下角标
     */
    private var isSubscript: Boolean = false

    /**
     * 上角标
     */
    private var isSuperscript: Boolean = false

    /**
     * 左对齐
     */
    private var isAlignLeft: Boolean = false

    /**
     * 中间对齐
     */
    private var isAlignCenter: Boolean = false

    /**
     * 右对齐
     */
    private var isAlignRight: Boolean = false

    /**
     * 无序列表
     */
    private var isListUL: Boolean = false

    /**
     * 有序列表
     */
    private var isListOl: Boolean = false

    /**
     * 块引用
     */
    private var isBlockquote: Boolean = false

    /**
     * 右缩进
     */
    private var isOutdent: Boolean = false

    /**
     * 左缩进
     */
    private var isIndent: Boolean = false
    /**
     * True when the editor body is not blank; set by the editor's text listener and read by
     * checkBotton and bootomSheet.
     */
    var isContent = false
    /**
     * True when the title field is not blank; set by the title TextWatcher.
     */
    var isTitle = false
    /**
     * Rebuilt on each category fetch, because setFeiLeiSelector makes a new picker from the fresh
     * list every time.
     */
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    /**
     * Category id taken from the chosen item's sno; stays 0 until a category is picked, and that 0
     * is what saveDraft sends then.
     */
    private var sortId: Int = 0
    private var pvOptionsColumn: OptionsPickerView<String>? = null
    /**
     * Natural height of the color panel, measured once in getViewMeasureHeight and used as the
     * open-animation target.
     */
    private var mFoldedViewMeasureHeight: Int = 0
    /**
     * Latest editor HTML; addArticle and saveDraft read it, and the index-keyed onResponse
     * overwrites it after swapping in an uploaded image URL.
     */
    var content = ""
    /**
     * Currently chosen cover URL; empty means none, which blocks both addArticle and saveDraft.
     */
    var coverUrl = ""
    /**
     * Cover candidate list; when loaded it always ends with the "add" tile, and uploads are
     * inserted just before it.
     */
    private var listImg: MutableList<String> = mutableListOf()
    private var imgType: Int = 1 //1编辑器图片，2封面上传
    /**
     * Original URLs of reposted body images, stored so that the list position equals the index
     * given to the download.
     */
    private var listWxPicUrl: MutableList<String> = mutableListOf()
    /**
     * Next index to hand to downLoadWXPic; it advances together with listWxPicUrl, so index n
     * always names listWxPicUrl[n].
     */
    private var wxPicIndex: Int = 0
    /**
     * Holds at most one column, because the column picker clears it before adding the selection.
     */
    private var listColumn: MutableList<SpecialSectionModel> = mutableListOf()
    private var specialName: String = ""
    /**
     * Tags chosen in ChooseTagActivity; at least one is needed before checkBotton enables the next
     * button.
     */
    private var selectedYanPanList = mutableListOf<LabelStrList>()
    private var contentTypeId = ""
    /**
     * Item view of the cover whose check box is ticked, so the cover click handler can untick it
     * when another cover is chosen.
     */
    var selectedView: View? = null

    /**
     * Guards the color-panel toggle so that a second tap during an animation is ignored; each
     * animation's end listener resets it.
     */
    internal var isAnimating: Boolean = false
    val RC_CAMERA_PERM = 123

    /**
     * Builds the screen, starts the default-cover and column requests, and restores a title and
     * body read through getUserInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_add)

        AndroidBug5497Workaround.assistActivity(this)
        crame = CrameUtils()
        initEditor()
        initColorPicker()
        initMenu()
        initClickListener()

        // Fires the default-cover request; its reply fills listImg in the URL-keyed onResponse.
        getPicList()
        coverItemClick()
        edtTitle()
        title_back_iv.setOnClickListener(this)

        // Lays the cover candidates out in a horizontal strip.
        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = manager
        recycler.requestDisallowInterceptTouchEvent(false)
        recycler.adapter = coverAdapter

        // The body read here is a local value that only seeds the editor; the content field is
        // filled by the editor's text listener.
        var title = getUserInfo("articleTitle")
        var content = getUserInfo("articleContent")
        edtContentTitle.setText(title)

        // The editor listener is already attached by initEditor at this point, so any text-change
        // event from this HTML reaches checkContent and checkBotton.
        re_main_editor.setHtml(content);
        // Sets the button state for the restored title and body; category and tags are still empty
        // here, so the button starts disabled.
        checkBotton()
        initView()
    }

    /**
     * Enables btnNext only when the body and title are non-blank, a category name is shown and at
     * least one tag is selected; the column is not required.
     */
    private fun checkBotton() {
        if (isContent && isTitle && valueChooseClass.text.length > 0 && selectedYanPanList.size > 0) {

            btnNext.setBackgroundResource(R.drawable.bg_all_red)
            btnNext.isEnabled = true

        } else {
            btnNext.setBackgroundResource(R.drawable.btn_un_bg)
            btnNext.isEnabled = false
        }
    }

    /**
     * Wires the category, tag, column and body-area taps and starts the column list request.
     */
    private fun initView() {
        chosseClassCl.setOnClickListener(this)
        chosseTagCl.setOnClickListener(this)

        // Selected tags are shown in their own horizontal strip.
        var manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = manager
        tagRecyclerView.adapter = adapterTag

        clSpecail.setOnClickListener(this)
        contentLl.setOnClickListener(this)
        // The column picker is built when this reply arrives, but it is only shown on a tap of
        // clSpecail.
        getSpecail()
    }

    /**
     * Sets the editor's look and hooks its text listener, which is the single path that updates
     * content, isContent and the button state while typing.
     */
    private fun initEditor() {
        re_main_editor.setEditorFontSize(14);
        re_main_editor.setEditorFontColor(resources.getColor(R.color.text1));
        re_main_editor.setEditorBackgroundColor(Color.WHITE);
        re_main_editor.setPadding(16, 10, 16, 10);
        re_main_editor.setPlaceholder("请输入");
        re_main_editor.setOnTextChangeListener(RichEditor.OnTextChangeListener { text ->
            content = text.toString()
            // Blank or whitespace-only HTML text counts as no body.
            isContent = content.trim().toString() != ""
            checkBotton()
            // Scans every change for remote images, so a body pasted from elsewhere starts its
            // image reposts right away.
            text?.let { it1 -> checkContent(it1) }

        })
    }

    // Walks every src="..." in the html and reposts images hosted on WeChat
    fun checkContent(text: String?) {

        // Searches for a space before src=" so that attribute names merely ending in src do not
        // match; the method stops when no further match is left.
        if (text!!.contains(" src=\"")) {
            // Skips the six characters of the match, so tem starts at the first character of the
            // URL.
            val tem = text.substring(text.indexOf(" src=\"") + 6)

            // For src="a.png"> the URL ends at the next quote and picUrl is a.png.
            val picUrl = tem.substring(0, tem.indexOf("\""))

            // Only URLs with this fixed host prefix are downloaded and re-uploaded; other src
            // values are left as they are.
            if (picUrl.startsWith("https://mmbiz.qpic.cn/")) {
                // Takes the current index and then advances it; the add on the next line keeps
                // listWxPicUrl in step with that index.
                MyOkHttpUtil(this).downLoadWXPic(picUrl, this, wxPicIndex++)
                listWxPicUrl.add(picUrl)
            }
            // Recurses on the rest, starting at the closing quote. Example: after a.png in <img
            // src="a.png"><img src="b.png">, the rest is "><img src="b.png">, so b.png is found
            // next, and the final "> ends the search.
            checkContent(tem.substring(tem.indexOf("\"")))
        }
    }

    /**
     * Reply to an indexed re-upload started in onSuccess; the index finds the original URL to
     * replace in the current editor HTML.
     */
    override fun onResponse(json: String, index: Int) {

        var fileModel: FileModel = Gson().fromJson(json, FileModel::class.java)
        // A result code other than "200" only shows the server's message, and the remote URL stays
        // in the body.
        if (fileModel.resultInfo!!.resultCode == "200") {
            var content = re_main_editor.html
            // String.replace swaps every occurrence of that original URL, so the same image used
            // twice is covered by a single upload.
            content = content.replace(listWxPicUrl[index], fileModel.data!![0].url!!)
            // The editor is reloaded with the new HTML, and content is updated to match.
            re_main_editor.setHtml(content)
            this.content = content
        } else toast(fileModel.resultInfo!!.resultMsg.toString())

    }

    /**
     * Called once a remote image has been downloaded to a local path; it uploads that file with
     * the same index so the reply can be matched.
     */
    override fun onSuccess(path: String, index: Int) {
        var mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doFilePost(HttpUrl.FILEUPLOAD, path, this, index)
    }

    /**
     * Download failure only shows a toast; the remote URL stays in the body.
     */
    override fun onFailed() {
        toast("转载失败")
    }

    /**
     * Keeps isTitle and the button state in step with the title field after each edit.
     */
    private fun edtTitle() {
        edtContentTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isTitle = s.toString().trim().toString() != ""
                checkBotton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Color changes both tint the color button and apply the color to the editor text.
     */
    private fun initColorPicker() {

        cpv_main_color.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                button_text_color.setBackgroundColor(color)
                re_main_editor.setTextColor(color)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {}

            override fun onStopTrackingTouch(picker: ColorPickerView) {}
        })
    }

    /**
     * Measures the hidden color panel so that animateOpen knows how tall to grow it.
     */
    private fun initMenu() {

        getViewMeasureHeight();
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
     * Measuring with UNSPECIFIED specs gives the panel's natural height even while it is GONE and
     * has no layout yet.
     */
    private fun getViewMeasureHeight() {

        val w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        ll_main_color.measure(w, h)
        var height = ll_main_color.getMeasuredHeight()
        // measuredHeight is already in pixels.
        var realHeight = height
        mFoldedViewMeasureHeight = realHeight
    }

    /**
     * Makes the panel visible first, then grows its height from 0 to the measured height.
     */
    private fun animateOpen(v: LinearLayout) {
        v.setVisibility(View.VISIBLE);
        val valueAnimator = createDropAnimator(v, 0, mFoldedViewMeasureHeight);
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            // Clears the guard set in onClick so that the next tap can toggle again.
            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }
        })
        valueAnimator.start();
    }

    /**
     * Shrinks from the current laid-out height to 0, then hides the panel once the animation ends.
     */
    private fun animateClose(view: LinearLayout) {
        var startHeight = view.height
        val valueAnimator = createDropAnimator(view, startHeight, 0);
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Setting GONE at the end makes the next tap take the open branch in onClick.
                view.visibility = View.GONE
                isAnimating = false
            }
        })
        valueAnimator.start();
    }

    /**
     * Builds an integer animator that writes each frame's value into the view's layout height,
     * which drives both open and close.
     */
    private fun createDropAnimator(v: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(
            ValueAnimator.AnimatorUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // The params object is reassigned to the view so that the new height takes effect
                // in layout.
                val layoutParams = v.layoutParams
                layoutParams.height = value
                v.layoutParams = layoutParams
            }
        )
        return animator;
    }


    /**
     * Requests the default cover list; the reply is handled by the URL branch for
     * GETCONTENTDEFAULTPIC.
     */
    private fun getPicList() {
        var mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doGet(HttpUrl.GETCONTENTDEFAULTPIC, emptyMap(), this)

    }

    /**
     * Checks cover, title and body in that order and stops at the first empty one with a toast,
     * then passes the draft to MyArticlePublishActivity.
     */
    private fun addArticle() {

        if (coverUrl == "") {
            toast("请选择封面图")
            return
        }
        if (edtContentTitle.text.toString() == "") {
            toast("请填写标题")
            return
        }
        if (content == "") {
            toast("请填写内容")
            return
        }

        // Reuses this activity's own Intent with the new target class, so extras already on it go
        // along with the ones added here; tags and column travel as JSON.
        startActivity(
            intent.setClass(this, MyArticlePublishActivity::class.java).putExtra(
                "coverUrl",
                coverUrl
            ).putExtra("content", content).putExtra("title", edtContentTitle.text.toString())
                .putExtra("isEdit", false).putExtra("contentTypeName", valueChooseClass.text.toString())
                .putExtra("contentTypeId", sortId.toString())
                .putExtra("labelStrList", GsonUtils.toJson(selectedYanPanList))
                .putExtra("listColumn", GsonUtils.toJson(listColumn))
        )
    }

    /**
     * Uploads a picked image; the reply goes to the URL-keyed onResponse, where imgType decides
     * where it goes.
     */
    private fun uploadFile(fileUrl: String) {
        var mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }


    /**
     * Dispatches replies by URL: the first three branches use contains, the last two need an exact
     * match.
     */
    override fun onResponse(json: String, url: String) {

        // No data hides the cover strip entirely.
        if (url.contains(HttpUrl.GETCONTENTDEFAULTPIC)) {
            val model = Gson().fromJson(json, BaseModel::class.java)
            if (model.data == null) {
                recycler.visibility = View.GONE
                return
            }
            // The server list becomes the cover list, and the "add" tile goes at the end.
            listImg = model.data as MutableList<String>
            listImg.add("add")
            coverAdapter.setNewData(listImg)
            coverAdapter.notifyDataSetChanged()

        } else if (url.contains(HttpUrl.FILEUPLOAD)) {
            // The same upload reply serves both image paths, so imgType must still hold the value
            // set before the picker was opened.
            val fileModel = Gson().fromJson(json, FileModel::class.java)
            if (imgType == 2) {
                if (fileModel.resultInfo!!.resultCode == "200") {
                    // Inserting at size minus 1 keeps "add" last: [a, b, add] becomes [a, b, c,
                    // add].
                    listImg.add(listImg.size - 1, fileModel.data!![0].url!!)
                    coverAdapter.notifyDataSetChanged()
                } else toast(fileModel.resultInfo!!.resultMsg.toString())
            } else {
                // An editor image upload is inserted at the editor's focus position with the fixed
                // alt text.
                if (fileModel.resultInfo!!.resultCode == "200") {
                    re_main_editor.focusEditor()

                    re_main_editor.insertImage(fileModel.data!![0].url, "dachshund")

                } else toast(fileModel.resultInfo!!.resultMsg.toString())
            }
        } else if (url.contains(HttpUrl.CONTENTSAVE)) {
            // A successful draft save closes the screen; failure leaves the screen as it is.
            val fileModel = Gson().fromJson(json, BaseModel::class.java)

            if (fileModel.resultInfo!!.resultCode == "200") {
                finish()
            }
        } else if (url.contentEquals(HttpUrl.GETCONTENTTYPELIST)) {
            // Category list reply; a success opens the category picker right away.
            val model = Gson().fromJson(json, FenLieiModel::class.java)
            if (model.resultInfo!!.resultCode == "200")
                setFeiLeiSelector(model.data as MutableList<FenLieiModel>?)
        } else if (url.contentEquals(HttpUrl.LISTCOLUMNINFO)) {
            // Column list reply; a success builds the column picker without showing it.
            val model = Gson().fromJson(json, SpecialSectionModel::class.java)
            if (model.resultInfo!!.resultCode == "200")
                setColumnSelector(model.data as MutableList<SpecialSectionModel>?)
        }
    }

    /**
     * Null or empty data shows a toast and builds no picker.
     */
    private fun setFeiLeiSelector(data: MutableList<FenLieiModel>?) {
        if (data == null || data.size == 0) {
            toast("未获取到分类")
            return
        }
        val menu = ArrayList<String>()
        // Picker labels are taken in list order, so picker index i maps to data[i].
        for (i in 0 until data.size) {

            menu.add(data[i].sname!!)
        }

        pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, options3, v ->

            if (menu.size > 0) {
                // Stores the chosen category's sno as sortId and shows its name, which satisfies
                // the category part of checkBotton.
                sortId = data.get(option1).sno
                valueChooseClass.text = menu.get(option1)
                // Keeps the wheel on this choice for the next time this picker is shown.
                pvOptionsFenLei!!.setSelectOptions(option1)
                checkBotton()
            }


        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
            .isRestoreItem(true)
            .setSubmitColor(resources.getColor(R.color.app_color))
            .setCancelColor(resources.getColor(R.color.cancle_color))
            .build()
        pvOptionsFenLei!!.setPicker(menu)
        pvOptionsFenLei!!.show()

    }

    /**
     * Tapping "add" starts an upload in cover mode; tapping an image moves the ticked check box to
     * it and makes it the cover.
     */
    private fun coverItemClick() {
        coverAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (listImg.get(position) == "add") {
                    imgType = 2
                    cameraTask()
                } else {

                    // selectedView was set when the current cover was bound. This branch is reached only
                    // when at least one real image comes before the "add" tile, so position 0 is
                    // an image.
                    selectedView!!.findViewById<CheckBox>(R.id.cbCover).isChecked = false
                    // Only the tapped view and selectedView are touched, so exactly one visible
                    // check box stays ticked.
                    view.findViewById<CheckBox>(R.id.cbCover).isChecked = true
                    // coverUrl is what addArticle and saveDraft send as the cover.
                    coverUrl = adapter.data[position].toString()
                    selectedView = view
                }
            }
        }
    }


    /**
     * Format buttons share one pattern: the icon switches between the plain and
     * underscore-suffixed image according to the old flag, the flag flips, and the editor command
     * runs. The icon follows only these clicks, not the formatting at the caret.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_bold -> {

                if (isClickBold) button_bold!!.setImageResource(R.mipmap.bold)
                else button_bold!!.setImageResource(R.mipmap.bold_)
                isClickBold = !isClickBold
                re_main_editor.setBold()
            }
            R.id.button_underline -> {

                if (isTextLean) button_underline!!.setImageResource(R.mipmap.underline)
                else button_underline!!.setImageResource(R.mipmap.underline_)
                isTextLean = !isTextLean
                re_main_editor.setUnderline()
            }
            R.id.button_italic -> {

                if (isItalic) button_italic!!.setImageResource(R.mipmap.lean)
                else button_italic!!.setImageResource(R.mipmap.lean_)
                isItalic = !isItalic
                re_main_editor.setItalic()
            }
            R.id.action_strikethrough -> {

                if (isStrikethrough) action_strikethrough!!.setImageResource(R.mipmap.strikethrough)
                else action_strikethrough!!.setImageResource(R.mipmap.strikethrough_)
                isStrikethrough = !isStrikethrough
                re_main_editor.setStrikeThrough()
            }
            R.id.action_subscript -> {

                if (isSubscript) action_subscript!!.setImageResource(R.mipmap.subscript)
                else action_subscript!!.setImageResource(R.mipmap.subscript_)
                isSubscript = !isSubscript
                re_main_editor.setSubscript()
            }
            R.id.action_superscript -> {

                if (isSuperscript) action_superscript!!.setImageResource(R.mipmap.superscript)
                else action_superscript!!.setImageResource(R.mipmap.superscript_)
                isSuperscript = !isSuperscript
                re_main_editor.setSuperscript()
            }
            R.id.button_align_left -> {

                if (isAlignLeft) button_align_left!!.setImageResource(R.mipmap.align_left)
                else button_align_left!!.setImageResource(R.mipmap.align_left_)
                isAlignLeft = !isAlignLeft
                re_main_editor.setAlignLeft()
            }
            R.id.button_align_center -> {

                if (isAlignCenter) button_align_center!!.setImageResource(R.mipmap.align_center)
                else button_align_center!!.setImageResource(R.mipmap.align_center_)
                isAlignCenter = !isAlignCenter
                re_main_editor.setAlignCenter()
            }
            R.id.button_align_right -> {

                if (isAlignRight) button_align_right!!.setImageResource(R.mipmap.align_right)
                else button_align_right!!.setImageResource(R.mipmap.align_right_)
                isAlignRight = !isAlignRight
                re_main_editor.setAlignRight()
            }
            R.id.button_list_ul -> {

                if (isListUL) button_list_ul!!.setImageResource(R.mipmap.list_ul)
                else button_list_ul!!.setImageResource(R.mipmap.list_ul_)
                isListUL = !isListUL
                re_main_editor.setBullets()
            }
            R.id.button_list_ol -> {

                if (isListOl) button_list_ol!!.setImageResource(R.mipmap.list_ol)
                else button_list_ol!!.setImageResource(R.mipmap.list_ol_)
                isListOl = !isListOl
                re_main_editor.setNumbers()
            }
            R.id.action_blockquote -> {

                if (isBlockquote) action_blockquote!!.setImageResource(R.mipmap.blockquote)
                else action_blockquote!!.setImageResource(R.mipmap.blockquote_)
                isBlockquote = !isBlockquote
                re_main_editor.setBlockquote()
            }
            R.id.button_indent -> {

                if (isIndent) button_indent!!.setImageResource(R.mipmap.indent)
                else button_indent!!.setImageResource(R.mipmap.indent_)
                isIndent = !isIndent
                re_main_editor.setIndent()
            }
            R.id.button_outdent -> {

                if (isOutdent) button_outdent!!.setImageResource(R.mipmap.outdent)
                else button_outdent!!.setImageResource(R.mipmap.outdent_)
                isOutdent = !isOutdent
                re_main_editor.setOutdent()
            }
            // Editor image mode; imgType 1 selects the uncropped picker path in selectedCrame.
            R.id.button_image -> {

                imgType = 1
                cameraTask()
            }
            // Toggles the color panel, ignoring taps while an animation runs.
            R.id.button_text_color -> {

                if (isAnimating) return
                isAnimating = true

                if (ll_main_color.getVisibility() == View.GONE) {
                    animateOpen(ll_main_color);

                } else {
                    animateClose(ll_main_color)
                }
            }
            // Reachable only when checkBotton has enabled the button.
            R.id.btnNext -> addArticle()
            R.id.chosseClassCl -> getFeiLei()
            // The back icon may offer a draft save instead of closing.
            R.id.title_back_iv -> bootomSheet()
            // A tap anywhere in the body area focuses the editor and asks for the soft keyboard.
            R.id.contentLl -> {
                re_main_editor.focusEditor();
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(re_main_editor, 0);
            }
            R.id.chosseTagCl -> {
                // Passes the current selection on this activity's own Intent so that the tag
                // screen can pre-select it; the result comes back under request code 555.
                if (selectedYanPanList.size > 0) getIntent().putExtra("selectedList", GsonUtils.toJson(selectedYanPanList))
                startActivityForResult(
                    getIntent().setClass(
                        this,
                        ChooseTagActivity::class.java
                    ), 555
                )
            }
            // Does nothing until the column reply has built the picker.
            R.id.clSpecail -> pvOptionsColumn?.show()
        }
    }

    /**
     * An empty or missing column list hides the column row, so no column can be picked.
     */
    private fun setColumnSelector(data: MutableList<SpecialSectionModel>?) {
        if (data == null || data.size == 0) {
            clSpecail.visibility = View.GONE
            return
        } else clSpecail.visibility = View.VISIBLE

        val menu = ArrayList<String>()
        for (i in 0 until data.size) {
            menu.add(data[i].columnName!!)
        }

        // On selection, listColumn is replaced by the single chosen column and its name is shown.
        pvOptionsColumn = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, options3, v ->

            if (menu.size > 0) {
                listColumn.clear()
                listColumn.add(data.get(option1))
                tvSpecil.text = menu.get(option1)
                pvOptionsColumn!!.setSelectOptions(option1)
                checkBotton()
            }


        }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
            .isRestoreItem(true)
            .setSubmitColor(resources.getColor(R.color.app_color))
            .setCancelColor(resources.getColor(R.color.cancle_color))
            .build()
        // The column picker is only filled here; it is shown from onClick.
        pvOptionsColumn!!.setPicker(menu)

    }

    /**
     * Fetches categories with an empty body; the reply opens the picker in setFeiLeiSelector.
     */
    private fun getFeiLei() {
        var parm = LinkedHashMap<String, Any>()
        val mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doPost(HttpUrl.GETCONTENTTYPELIST, parm, this)
    }

    /**
     * Fetches columns with an empty body; the reply goes to setColumnSelector.
     */
    private fun getSpecail() {
        var parm = LinkedHashMap<String, Any>()
        val mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doPost(HttpUrl.LISTCOLUMNINFO, parm, this)
    }

    /**
     * With both title and body present, a sheet offers save draft, clear and exit, or cancel;
     * otherwise the screen closes at once.
     */
    private fun bootomSheet() {

        if (isTitle && isContent) {
            QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("保存草稿")
                .addItem("清空内容并退出")
                .addItem("取消")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // Position 0 saves a draft, and the toast appears before the server replies;
                    // position 2 only dismisses the sheet.
                    if (position == 0) {
                        exit = true
                        saveDraft()
                        toast("已存为草稿")
                    } else if (position == 1) {
                        finish()
                    }

                }
                .build()
                .show()
        } else finish()
    }

    /**
     * Same checks as addArticle, then posts the draft unpublished; on a "200" reply, onResponse
     * closes the screen.
     */
    private fun saveDraft() {
        if (coverUrl == "") {
            toast("请选择封面图")
            return
        }
        if (edtContentTitle.text.toString() == "") {
            toast("请填写标题")
            return
        }
        if (content == "") {
            toast("请填写内容")
            return
        }
        val params = LinkedHashMap<String, Any>()
        // The body is URL-encoded as UTF-8 before AesUtil.jiaMi is applied with
        // HttpUrl.JIAMI_SKEY.
        params["content"] =
            AesUtil.jiaMi(URLEncoder.encode(content, "UTF-8"), HttpUrl.JIAMI_SKEY)
        params["coverUrl"] = coverUrl
        params["title"] = edtContentTitle.text.toString()
        // columnIds is sent only when a column was chosen, and then as a one-element list.
        if (listColumn.size > 0) {
            var listParam = mutableListOf<Int>()
            listParam.add(listColumn[0].columnId)
            params["columnIds"] = listParam
        }
        params["publish"] = false
        // Sent as 0 if no category was chosen.
        params["contentTypeId"] = sortId

        // Tag ids are sent in selection order as labelIds, an empty list if none.
        var listParam = mutableListOf<Int>()
        for (i in 0 until selectedYanPanList.size) {
            listParam.add(selectedYanPanList.get(i).tagId!!)
        }
        params["labelIds"] = listParam


        val mMyOkHttpUtil = MyOkHttpUtil(this)
        mMyOkHttpUtil.doPost(HttpUrl.CONTENTSAVE, params, this)
    }

    /**
     * Top choice opens the camera, bottom opens the album; both return through onActivityResult.
     */
    private fun selectedCrame() {
        ChoosePictureVedioDialog(this)
            .setTop("拍照")
            .setBottom("相册")
            .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                override fun onClickPicture() {
                    // Cover mode uses the crop variants with the fixed 940 and 630 arguments,
                    // editor mode the uncropped ones.
                    if (imgType == 1) SelectPictureUtil.pictureCamera(this@MyArticleAddActivity)
                    else SelectPictureUtil.pictureCameraCrop(this@MyArticleAddActivity, 940, 630)


                }

                // Despite its name, this callback handles the album choice; one image is
                // requested.
                override fun onClickVedio() {
                    if (imgType == 1) SelectPictureUtil.pictureAlbum(this@MyArticleAddActivity, 1)
                    else SelectPictureUtil.pictureAlbumCrop(this@MyArticleAddActivity, 1, 940, 630)
                }

                override fun onClickCancel() {

                }
            }).show()
    }

    /**
     * EasyPermissions calls this method again after the request with code 123 is fully granted, so
     * the picker opens without another tap.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // Only camera and write access are checked, while the request below also asks for read
        // access.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            selectedCrame()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "打开相册权限",
                RC_CAMERA_PERM,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions run the @AfterPermissionGranted method and
        // the granted and denied callbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }


    /**
     * Denial does nothing, so the picker simply does not open.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    /**
     * A null data Intent is ignored, so a cancelled picker or tag screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null) return
        // Tag screen result: a non-empty JSON list replaces the selection and refreshes the strip
        // and the button.
        if (requestCode == 555) {
            var selectedTagList = data.getStringExtra("selectedList")
            data.getIntExtra("type", 0)
            if (selectedTagList != null && selectedTagList.length > 0) {
                // TypeToken keeps the generic element type, so Gson builds LabelStrList objects
                // instead of maps.
                selectedYanPanList =
                    Gson().fromJson<MutableList<LabelStrList>>(
                        selectedTagList,
                        object : TypeToken<MutableList<LabelStrList>>() {}.type
                    )
                adapterTag.setNewData(selectedYanPanList)
                checkBotton()
            }
        } else if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first picked image is uploaded, using its compressed path.
            val images = PictureSelector.obtainMultipleResult(data)
            if (images != null && images.size > 0) {
                uploadFile(images[0].compressPath)
            }
        }
    }

    /**
     * Runs during construction, before onCreate, so both adapters exist when onCreate and initView
     * attach them.
     */
    init {
        adapterTag = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle) {
            override fun convert(helper: BaseViewHolder, item: LabelStrList?) {
                // Turning off recycling keeps each tag row's holder tied to its own item.
                helper.setIsRecyclable(false)
                helper.setText(R.id.tagTv, item!!.tagName)
            }
        }
        // The "add" tile shows a placeholder and hides its check box; each real image gets a check
        // box ticked only when it matches coverUrl.
        coverAdapter = object :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_article_cover_item) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                if (item == "add") {
                    helper.setImageResource(R.id.ivCover, R.mipmap.new_pic)
                        .setVisible(R.id.cbCover, false)

                } else {
                    // Loads the cover URL into the tile through Glide, bound to this activity.
                    Glide.with(this@MyArticleAddActivity).load(item).into(
                        helper.getView(R.id.ivCover) as ImageView
                    )
                    helper.setVisible(R.id.cbCover, true)
                    // The item at position 0 becomes the cover when none is chosen yet, and the
                    // chosen cover sets selectedView when bound, so a default cover exists without
                    // any tap.
                    if (coverUrl == "" && helper.adapterPosition == 0) coverUrl = item.toString()
                    // Binding also records selectedView for the ticked cover, which the cover
                    // click handler relies on to untick it later.
                    if (item == coverUrl) {

                        (helper.getView(R.id.cbCover) as CheckBox).isChecked = true
                        selectedView = helper.itemView
                    } else (helper.getView(R.id.cbCover) as CheckBox).isChecked = false
                }
            }
        }

    }



}
