/*
 * Runs the screen for composing a video article: the user records or picks a video, picks a cover
 * image, writes a title and a rich-text body, and picks a category, tags and a column, then
 * everything goes on to a publish screen. Picker results arrive in onActivityResult, which sends
 * files through uploadFile. The second onResponse then routes each server reply by its request
 * URL. A video upload also starts frame extraction on a worker thread, which hands the PNG bytes
 * to the main-thread handler. All choices gather in the shared item draft, and the isTitle and
 * isContent flags, the category text and the tag list together decide whether btnNext is enabled.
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
import android.os.Handler
import android.os.Message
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
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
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

import kotlinx.android.synthetic.main.activity_my_article_vedio_add_new.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

@Suppress("UNCHECKED_CAST")
class MyArticleVedioAddActivity : BaseActivity(), View.OnClickListener,
    OkCallBack.MyCallBack, OkCallBack.MyCallBackIndex, MyOkHttpUtil.WXPicLoadListener, EasyPermissions.PermissionCallbacks {
    /**
     * Holds the PNG bytes of the latest video thumbnail. goVedioThumb writes it on a worker
     * thread, and the handler reads it on the main thread once message 0 arrives.
     */
    var baos: ByteArrayOutputStream? = null

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    private lateinit var crame: CrameUtils

    /**
     * The editor, toolbar and title watchers are wired before the intent is read. In edit mode,
     * setEditData must run before initView, because initView rebuilds the column list from the
     * specialName that setEditData fills in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_vedio_add_new)
        AndroidBug5497Workaround.assistActivity(this)

        crame = CrameUtils()
        initEditor()
        initColorPicker()
        initMenu()
        initClickListener()
        edtTitle()
        title_back_iv.setOnClickListener(this)

        isEdit = intent.getBooleanExtra("isEdit", false)

        if (isEdit) {
            // Swaps the empty draft for the one passed as JSON. The listeners read the item
            // property on each call, so they see the swapped-in object.
            item = Gson().fromJson(intent.getStringExtra("item"), VedioArtificle::class.java)
            setEditData()
        } else {
            // A new article starts with the placeholder image in the video slot until a video has
            // been uploaded.
            Glide.with(this).load(R.mipmap.choose_vedio).into(vedio)
        }
        initView()
        re_main_editor.focusEditor()

    }

    /**
     * Restores a saved draft into the widgets. If the local video file is gone, vedioWhere is
     * cleared, so addArticle refuses to continue until a new video is chosen, while the cover is
     * still loaded from its stored URL.
     */
    private fun setEditData() {
        edtContentTitle.setText(item.title)
        re_main_editor.setHtml(item.content)

        // belong is a JSON array of SpecialSectionModel. It is kept in specialName because
        // initView clears listColumn and rebuilds it from that string.
        if (item.belong != null && item.belong.isNotEmpty()) {
            specialName = item.belong
            listColumn = GsonUtils.fromJson(item.belong, object : TypeToken<ArrayList<SpecialSectionModel>>() {}.type)
        }


        if (File(item.vedioWhere).exists()) {
            setVedioThumb(item.vedioWhere)
        } else {
            item.vedioWhere = null
            ToastUtils.showShort("视频已删除，请重新选择")
        }
        Glide.with(this).load(item.cover).into(vedio_img)
        vedio_img_tip.visibility = View.VISIBLE
        if (item.content != "" && item.title != "") {
            // Uses the same rule as checkBotton: a non-empty title and body alone are not enough,
            // and a category name and at least one tag are also required.
            if (valueChooseClass.text.isNotEmpty() && selectedYanPanList.size > 0) {
                btnNext.setBackgroundResource(R.drawable.bg_all_red)
                btnNext.isEnabled = true
                isTitle = true
                isContent = true
            }
        }
    }

    /**
     * Rebuilds the column selection with every restored entry marked selected, binds the
     * horizontal tag strip to adapterTag, and requests the column list. The reply reaches
     * setColumnSelector through onResponse.
     */
    private fun initView() {
        listColumn.clear()
        if (!StringUtils.isEmpty(specialName)) {
            val data: ArrayList<SpecialSectionModel> = GsonUtils.fromJson(specialName, object : TypeToken<ArrayList<SpecialSectionModel>>() {}.type)
            data.forEach {
                listColumn.add(it)
                it.isSelected = true
            }
        }
        chosseClassCl.setOnClickListener(this)

        chosseTagCl.setOnClickListener(this)


        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = linearLayoutManager
        tagRecyclerView.adapter = adapterTag


        clSpecail.setOnClickListener(this)
        contentLl.setOnClickListener(this)
        getSpecail()
    }

    private fun initEditor() {
        re_main_editor.setEditorFontSize(14)
        re_main_editor.setEditorFontColor(resources.getColor(R.color.text1))
        re_main_editor.setEditorBackgroundColor(Color.WHITE)
        re_main_editor.setPadding(16, 10, 16, 10)
        re_main_editor.setPlaceholder("请输入正文")

        // One anonymous object implements both the local and the library OnTextChangeListener
        // interfaces, so a single onTextChange serves either editor type.
        re_main_editor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener, jp.wasabeef.richeditor.RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String?) {
                // The editor's HTML is the source of item.content. Text that is only whitespace
                // counts as empty for isContent, and every change re-runs the button check and the
                // image scan.
                item.content = text.toString()
                if (item.content.trim().toString() != "") {
                    isContent = true
                } else {
                    isContent = false
                }
                checkBotton()
                if (text != null) {
                    checkContent(text)
                }

            }
        })
    }

    /**
     * Enables btnNext only when all four conditions hold: title, body, a category label and at
     * least one tag. Any missing one greys the button out and disables it, so addArticle cannot be
     * reached.
     */
    private fun checkBotton() {
        if (isContent && isTitle) {
            if (valueChooseClass.text.isNotEmpty() && selectedYanPanList.size > 0) {
                btnNext.setBackgroundResource(R.drawable.bg_all_red)
                btnNext.isEnabled = true
            } else {
                btnNext.setBackgroundResource(R.drawable.btn_un_bg)
                btnNext.isEnabled = false
            }
        } else {
            btnNext.setBackgroundResource(R.drawable.btn_un_bg)
            btnNext.isEnabled = false
        }
    }

    /**
     * 查找内容中的图片地址，微信图片先下载再重新上传
     */
    fun checkContent(text: String?) {
        val imgHead = " src=\""
        val litmal = "\""
        // Scans the HTML one image at a time. It takes the text after the first src=" up to the
        // next quote as the URL, then recurses on the rest starting at that closing quote.
        if (text!!.contains(" src=\"")) {
            val texts = text.substring(text.indexOf(imgHead) + imgHead.length)
            val img = texts.substring(0, texts.indexOf(litmal))
            // Each URL with the fixed prefix starts a download tagged with the current wxPicIndex,
            // and the URL is appended to listWxPicUrl. Because both advance together, index n in a
            // later callback maps back to listWxPicUrl[n].
            if (img.startsWith("https://mmbiz.qpic.cn/")) {
                MyOkHttpUtil(this).downLoadWXPic(img, this, wxPicIndex)
                listWxPicUrl.add(img)
                wxPicIndex++
            }
            // Example: for <img src="a.png"><img src="b.png">, the first pass finds a.png and
            // recurses on "><img src="b.png">. The second pass finds b.png and leaves ">, which
            // has no src, so the recursion stops.
            val rest = texts.substring(texts.indexOf(litmal))

            checkContent(rest)
        }
    }

    /**
     * Handles the upload reply for a re-uploaded remote picture. The index is the one checkContent
     * assigned, so listWxPicUrl[index] is the original URL, and every occurrence of it in the
     * editor HTML is replaced by the uploaded URL before item.content is synced.
     */
    override fun onResponse(json: String, index: Int) {
        val model = Gson().fromJson(json, FileModel::class.java)
        if (model.resultInfo!!.resultCode == "200") {
            re_main_editor.setHtml(re_main_editor.html.replace(listWxPicUrl[index], (model.data!! as List<FileModel>)[0].url!!))
            item.content = re_main_editor.html
        } else {
            toast(model.resultInfo!!.resultMsg.toString())
        }

    }

    /**
     * Routes replies by request URL: uploads are matched with contains, and the other endpoints by
     * exact equality. A result code other than 200 toasts only for uploads, and is silently
     * ignored for the other three endpoints.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.FILEUPLOAD)) {
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {

                // uploadFileType is set in onActivityResult just before uploadFile: 0 for an
                // image, 1 for a video. It is read here when the reply arrives, so a second upload
                // started before the first reply would change how the first one is handled.
                if (uploadFileType == 0) {
                    ios_loading.visibility = View.GONE
                    // imgType 1 means the cover, set by tapping vedio_img; 2 means an inline body
                    // image, set by the toolbar image button.
                    if (imgType == 1) {
                        item.cover = (model.data!! as List<FileModel>)[0].url
                        Glide.with(this).load((model.data!! as List<FileModel>)[0].url).into(vedio_img)
                        vedio_img_tip.visibility = View.VISIBLE
                    } else {
                        re_main_editor.focusEditor()
                        re_main_editor.insertImage((model.data!! as List<FileModel>)[0].url, "dachshund")
                    }

                } else {
                    // The video branch keeps the loading view up. It records the remote URL, plus
                    // the local path and duration from the picker result in list, then starts
                    // thumbnail extraction; the handler hides the loading view later. isChoosed
                    // makes the handler clear the cover.
                    isChoosed = true
                    item.vedioUrl = (model.data!! as List<FileModel>)[0].url
                    item.vedioWhere = list[0].path
                    item.duration = list[0].duration.toInt()
                    setVedioThumb(list[0].path)

                }

            } else {
                toast(model.resultInfo!!.resultMsg.toString())
            }
        } else if (url.contains(HttpUrl.VEDIOLENGTH)) {
            val model = Gson().fromJson(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                val data = model.data!! as Map<String, Any>
                // Gson turns untyped JSON numbers into Double, hence the Number to Double to Int
                // chain (for example 15.0 becomes 15). The limit is stored in length before
                // cameraTask opens the camera.
                length = (data["videoShootingTimeLimit"]!! as Number).toDouble().toInt()
                cameraTask()
            }
        } else if (url == HttpUrl.GETCONTENTTYPELIST) {
            val model = Gson().fromJson(json, FenLieiModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                setFeiLeiSelector(model.data)
            }
        } else if (url == HttpUrl.LISTCOLUMNINFO) {
            val model = Gson().fromJson(json, SpecialSectionModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                setColumnSelector(model.data)
            }
        }
    }

    /**
     * A remote picture has been saved locally at path. Uploading it with the same index sends the
     * reply to onResponse(json, index).
     */
    override fun onSuccess(path: String, index: Int) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, path, this, index)
    }

    override fun onFailed() {
        toast("转载失败")
    }

    /**
     * Edit mode skips the discard confirmation in bootomSheet and is passed to the publish screen.
     */
    private var isEdit = false;
    private fun edtTitle() {
        // The title watcher mirrors the body listener: a whitespace-only title leaves isTitle
        // false, and each change re-evaluates btnNext.
        edtContentTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim() != "") {
                    isTitle = true
                } else {
                    isTitle = false
                }
                checkBotton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * isTitle and isContent are set only by the two watchers and by setEditData. isChoosed turns
     * true after the first video upload on this screen and is never reset here.
     */
    var isContent = false
    var isTitle = false
    var isChoosed = false

    private var exit = false

    /**
     * 初始化颜色选择器的点击监听
     */
    private fun initColorPicker() {
        // Each color change recolors the swatch button and applies the color to the editor text at
        // the same moment.
        cpv_main_color.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                button_text_color.setBackgroundColor(color)
                re_main_editor.setTextColor(color)

            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView) {

            }
        })
    }

    /**
     * wxPicIndex and listWxPicUrl only ever grow, so an index handed to a download stays valid for
     * the life of the screen.
     */
    private var wxPicIndex = 0
    private var listWxPicUrl: MutableList<String> = mutableListOf()
    private fun initMenu() {
        getViewMeasureHeight()
    }

    /**
     * These flags only pick the active or inactive icon. Each tap flips the flag and sends the
     * toggle command to the editor; the flags are never read back from the editor's own state.
     */
    private var isClickBold = false
    private var isItalic = false
    private var isTextLean = false
    private var isAlignLeft = false
    private var isAlignRight = false
    private var isAlignCenter = false
    private var isIndent = false
    private var isOutdent = false
    private var isListOl = false
    private var isListUL = false
    private var isBlockquote = false
    private var isStrikethrough = false
    private var isSuperscript = false
    private var isSubscript = false

    /**
     * 初始化点击监听
     */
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
        vedio_frame.setOnClickListener(this)
        vedio_img.setOnClickListener(this)
    }

    /**
     * The natural height of the color bar, measured once in onCreate; animateOpen grows the bar
     * from 0 up to this height.
     */
    private var mFoldedViewMeasureHeight: Int = 0
    /**
     * 测量颜色选择栏展开后的高度
     */
    private fun getViewMeasureHeight() {
        // UNSPECIFIED specs let the bar report its full content height even before layout, and
        // even while it is hidden.
        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        ll_main_color.measure(childWidthSpec, childHeightSpec)
        // measuredHeight is already in pixels.
        mFoldedViewMeasureHeight = ll_main_color.measuredHeight
    }

    /**
     * Set in onClick before an animation starts and cleared in onAnimationEnd, so taps on the
     * color button are ignored while the bar is opening or closing.
     */
    internal var isAnimating: Boolean = false
    /**
     * 弹出颜色选择的动画
     */
    private fun animateOpen(view: LinearLayout) {
        // The view is made visible first so that its growth from height 0 can be seen.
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
     * 隐藏颜色选择的动画
     */
    private fun animateClose(view: LinearLayout) {
        // Shrinks from the current height to 0, then sets GONE at the end, so the visibility check
        // in onClick chooses open on the next tap.
        val origHeight = view.height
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
     * 产生一个过度动画
     *
     * @param view
     * 执行动画的view
     * @param start
     * 开始的高
     * @param end
     * 要改变的结束高度
     * @return 动画对象
     */
    private fun createDropAnimator(view: View, start: Int, end: Int): ValueAnimator {
        // Rewrites layoutParams.height on every frame, and assigning the params back triggers a
        // relayout. For example, 0 to 120 px resizes the bar through each intermediate value.
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }
        return animator
    }

    private var listImg: MutableList<Any> = mutableListOf()

    /**
     * frameAtTime with no argument returns a representative frame chosen by the retriever. If
     * setDataSource throws, goVedioThumb catches the exception.
     */
    private fun getVideoThumb(path: String): Bitmap {
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        return media.frameAtTime
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                bootomSheet()
            }
            R.id.contentLl -> {
                re_main_editor.focusEditor()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(re_main_editor, 0)
            }
            R.id.chosseClassCl -> getFeiLei()
            R.id.btnNext -> addArticle()

            // Reuses this activity's own intent: it adds the current tags as JSON and retargets it
            // to ChooseTagActivity with request 555. addArticle later retargets the same intent
            // object, so these extras travel along with it.
            R.id.chosseTagCl -> {
                if (selectedYanPanList.size > 0) {
                    intent.putExtra("selectedList", GsonUtils.toJson(selectedYanPanList))
                }
                startActivityForResult(intent.setClass(this, ChooseTagActivity::class.java), 555)
            }
            R.id.clSpecail -> {
                // The column picker exists only after the column list has loaded, so taps made
                // before that do nothing.
                if (pvOptionsColumn != null) {
                    pvOptionsColumn!!.show()
                }

            }
            R.id.button_bold -> {
                if (isClickBold) {
                    button_bold.setImageResource(R.mipmap.bold)
                } else {
                    button_bold.setImageResource(R.mipmap.bold_)
                }
                isClickBold = !isClickBold
                re_main_editor.setBold()

            }
            R.id.button_image -> {
                imgType = 2
                choicePicture()
            }
            R.id.vedio_frame -> {
                showDialog()
            }
            R.id.vedio_img -> {
                // A cover can be chosen only once a local video path is known.
                if (StringUtils.isEmpty(item.vedioWhere)) {
                    ToastUtils.showShort("请先选择要上传的视频")
                } else {
                    imgType = 1
                    choicePicture()
                }
            }
            R.id.button_italic -> {
                if (isItalic) {
                    button_italic.setImageResource(R.mipmap.lean)
                } else {
                    button_italic.setImageResource(R.mipmap.lean_)
                }
                isItalic = !isItalic
                re_main_editor.setItalic()

            }
            R.id.button_underline -> {
                if (isTextLean) {
                    button_underline.setImageResource(R.mipmap.underline)
                } else {
                    button_underline.setImageResource(R.mipmap.underline_)
                }
                isTextLean = !isTextLean
                re_main_editor.setUnderline()

            }
            R.id.button_align_left -> {
                if (isAlignLeft) {
                    button_align_left.setImageResource(R.mipmap.align_left)
                } else {
                    button_align_left.setImageResource(R.mipmap.align_left_)
                }
                isAlignLeft = !isAlignLeft
                re_main_editor.setAlignLeft()
            }
            R.id.button_align_right -> {
                if (isAlignRight) {
                    button_align_right.setImageResource(R.mipmap.align_right)
                } else {
                    button_align_right.setImageResource(R.mipmap.align_right_)
                }
                isAlignRight = !isAlignRight
                re_main_editor.setAlignRight()
            }
            R.id.button_align_center -> {
                if (isAlignCenter) {
                    button_align_center.setImageResource(R.mipmap.align_center)
                } else {
                    button_align_center.setImageResource(R.mipmap.align_center_)
                }
                isAlignCenter = !isAlignCenter
                re_main_editor.setAlignCenter()
            }
            R.id.button_indent -> {
                if (isIndent) {
                    button_indent.setImageResource(R.mipmap.indent)
                } else {
                    button_indent.setImageResource(R.mipmap.indent_)
                }
                isIndent = !isIndent
                re_main_editor.setIndent()
            }
            R.id.button_outdent -> {
                if (isOutdent) {
                    button_outdent.setImageResource(R.mipmap.outdent)
                } else {
                    button_outdent.setImageResource(R.mipmap.outdent_)
                }
                isOutdent = !isOutdent
                re_main_editor.setOutdent()
            }
            R.id.button_list_ol -> {
                if (isListOl) {
                    button_list_ol.setImageResource(R.mipmap.list_ol)
                } else {
                    button_list_ol.setImageResource(R.mipmap.list_ol_)
                }
                isListOl = !isListOl
                re_main_editor.setNumbers()
            }
            R.id.button_list_ul -> {
                if (isListUL) {
                    button_list_ul.setImageResource(R.mipmap.list_ul)
                } else {
                    button_list_ul.setImageResource(R.mipmap.list_ul_)
                }
                isListUL = !isListUL
                re_main_editor.setBullets()
            }
            R.id.action_blockquote -> {
                if (isBlockquote) {
                    action_blockquote.setImageResource(R.mipmap.blockquote)
                } else {
                    action_blockquote.setImageResource(R.mipmap.blockquote_)
                }
                isBlockquote = !isBlockquote
                re_main_editor.setBlockquote()

            }
            R.id.action_superscript -> {
                if (isSuperscript) {
                    action_superscript.setImageResource(R.mipmap.superscript)
                } else {
                    action_superscript.setImageResource(R.mipmap.superscript_)
                }
                isSuperscript = !isSuperscript
                re_main_editor.setSuperscript()
            }
            R.id.action_strikethrough -> {
                if (isStrikethrough) {
                    action_strikethrough.setImageResource(R.mipmap.strikethrough)
                } else {
                    action_strikethrough.setImageResource(R.mipmap.strikethrough_)
                }
                isStrikethrough = !isStrikethrough
                re_main_editor.setStrikeThrough()
            }
            R.id.action_subscript -> {
                if (isSubscript) {
                    action_subscript.setImageResource(R.mipmap.subscript)
                } else {
                    action_subscript.setImageResource(R.mipmap.subscript_)
                }
                isSubscript = !isSubscript
                re_main_editor.setSubscript()
            }

            R.id.button_text_color -> {
                if (isAnimating)
                    return
                isAnimating = true
                if (ll_main_color.visibility == View.GONE) {
                    animateOpen(ll_main_color)
                } else {
                    animateClose(ll_main_color)
                }
            }
        }
    }

    /**
     * The shooting limit from the server, filled in from the VEDIOLENGTH reply and passed to the
     * camera picker by takeVedio.
     */
    var length = 0
    /**
     * onClickPicture fetches the shooting limit first, and its reply triggers cameraTask.
     * onClickVedio opens the video album directly.
     */
    private fun showDialog() {
        ChoosePictureVedioDialog(this)
                .setTop("拍摄")
                .setBottom("相册")
                .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        MyOkHttpUtil(this@MyArticleVedioAddActivity).doGet(HttpUrl.VEDIOLENGTH, mapOf(), this@MyArticleVedioAddActivity)
                    }

                    override fun onClickVedio() {
                        choiceVideo()
                    }

                    override fun onClickCancel() {

                    }

                })
                .show()
    }

    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // Checks camera and write-storage permissions. The request also asks for read-storage
        // under RC_CAMERA_PERM, and on a full grant the library reruns this method.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takeVedio()
        } else {
            EasyPermissions.requestPermissions(this, "打开相册权限", RC_CAMERA_PERM, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }


    private var pvOptionsColumn: OptionsPickerView<String>? = null//条件选择器
    private var pvOptionsFenLei: OptionsPickerView<String>? = null//条件选择器
    var uploadFileType = 0
    private var imgType: Int = 1
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun choiceVideo() {
        SelectPictureUtil.vedioAlbum(this, 1)
    }

    private fun takeVedio() {
        SelectPictureUtil.vedioCamera(this, length)
    }

    private fun choicePicture() {
        ChoosePictureVedioDialog(this)
                .setTop("拍照")
                .setBottom("相册")
                .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        // Inline images go through uncropped pickers, while the cover goes through
                        // cropping pickers with a 940 by 630 output size.
                        if (imgType == 2) {
                            SelectPictureUtil.pictureCamera(this@MyArticleVedioAddActivity)
                        } else {
                            SelectPictureUtil.pictureCameraCrop(this@MyArticleVedioAddActivity, 940, 630)
                        }
                    }

                    override fun onClickVedio() {
                        if (imgType == 2) {
                            SelectPictureUtil.pictureAlbum(this@MyArticleVedioAddActivity, 1)
                        } else {
                            SelectPictureUtil.pictureAlbumCrop(this@MyArticleVedioAddActivity, 1, 940, 630)
                        }

                    }

                    override fun onClickCancel() {

                    }

                })
                .show()
    }

    private fun getFeiLei() {
        // Fetches the category list on each tap, so a fresh picker is built and shown in
        // setFeiLeiSelector for every reply.
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTTYPELIST, mutableMapOf(), this)
    }

    private fun bootomSheet() {
        // Asks for confirmation only for a new article with both a title and a body. Item 0 of the
        // sheet finishes the screen, and any other choice just closes the sheet.
        if (isEdit) {
            finish()
        } else {
            if (isTitle && isContent) {
                QMUIBottomSheet.BottomListSheetBuilder(this)
                        .addItem("放弃并退出")
                        .addItem("取消")
                        .setOnSheetItemClickListener { dialog, _, which, _ ->
                            dialog.dismiss()
                            if (which == 0) {
                                finish()
                            }
                        }.build().show()
            } else {
                finish()
            }
        }
    }

    /**
     * The loading view shown here is hidden by the handler after a video thumbnail has been drawn,
     * by the upload response for pictures, or by the error callback when an upload fails.
     */
    private fun uploadFile(fileUrl: String) {
        ios_loading.visibility = View.VISIBLE
        // The reply is handled in onResponse(json, url), which reads uploadFileType and imgType at
        // that time rather than at call time.
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this, OkCallBack.ToastingError { ios_loading.visibility = View.GONE })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled picker returns a null intent, and that result is dropped.
        if (intent == null) return
        when (requestCode) {
            555 -> {
                var selectedList = intent.getStringExtra("selectedList")
                intent.getIntExtra("type", 0)
                // The tag list is replaced only when the tag screen returns non-empty JSON;
                // otherwise the previous selection stays.
                if (selectedList != null && selectedList.isNotEmpty()) {
                    var selectedListAll: MutableList<LabelStrList> = Gson().fromJson<MutableList<LabelStrList>>(
                            selectedList, object : TypeToken<MutableList<LabelStrList>>() {}.type
                    )

                    selectedYanPanList = selectedListAll
                    adapterTag.setNewData(selectedYanPanList)
                }
            }
            SelectPictureUtil.VIDEO_CAMERA, SelectPictureUtil.VIDEO_ALBUM -> {
                // The picker result is kept in list because the upload reply later reads list[0]
                // for the path and duration.
                list = PictureSelector.obtainMultipleResult(intent)
                if (list.size > 0) {
                    // Files over 500 MiB get a retry dialog instead of an upload. The dialog is
                    // always opened with true, so retrying goes to the camera path.
                    if (itSizeOk(list[0].path)) {
                        uploadFileType = 1
                        uploadFile(list[0].path)
                    } else {
                        showSizeDialog(true)
                    }
                }
            }
            PictureConfig.CHOOSE_REQUEST, PictureConfig.REQUEST_CAMERA -> {
                var list = PictureSelector.obtainMultipleResult(intent)
                if (list != null && list.size > 0) {
                    uploadFileType = 0
                    // Images upload their compressed copy (compressPath), not the original file.
                    uploadFile(list[0].compressPath)
                }
            }
        }

    }

    private fun itSizeOk(path: String): Boolean {
        // available() is divided down to whole MiB with integer division. For example, 524,288,000
        // bytes gives exactly 500 and passes, while 525,336,576 bytes gives 501 and fails. The use
        // block closes the stream on both returns.
        FileInputStream(File(path)).use { fis ->
            if (fis.available() / 1024 / 1024 > 500) {
                return false
            }
            return true
        }
    }

    private fun showSizeDialog(isPai: Boolean) {
        BaseTwoDialog(this)
                .setTitle("该视频大小超过了500M")
                .setLeft("取消")
                .setRight("重新选择")
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    // Only the continue button does anything: it relaunches capture or the album
                    // depending on isPai. The other button just closes the dialog.
                    override fun onClickContinue() {
                        if (isPai) {
                            takeVedio()
                        } else {
                            choiceVideo()
                        }
                    }

                    override fun onClickChoose() {
                    }

                })
                .show()
    }


    /**
     * Builds the picker from the category names. A selection stores that entry's sno in sortId,
     * shows its name and remembers its position. A null or empty list only toasts.
     */
    private fun setFeiLeiSelector(mutableList: MutableList<FenLieiModel>?) {
        if (mutableList != null && mutableList.isNotEmpty()) {
            val line = ArrayList<String>()
            mutableList.indices.forEach {
                line.add(mutableList[it].sname!!)
            }
            pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener { i1, i2, i3, v ->
                if (line.size > 0) {
                    sortId = mutableList[i1].sno
                    valueChooseClass.text = line[i1]
                    pvOptionsFenLei!!.setSelectOptions(i1)
                }
            }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()
            pvOptionsFenLei!!.setPicker(line)
            pvOptionsFenLei!!.show()
        } else {
            toast("未获取到分类")
        }
    }

    var selectedView: View? = null
    /**
     * Holds the sno of the chosen category. It stays 0 until a category is picked and is sent to
     * the publish screen as a string.
     */
    private var sortId = 0
    /**
     * The draft being composed. Its cover, video fields and content are updated from many
     * callbacks, and the whole object is serialized to JSON for the publish screen.
     */
    private var item = VedioArtificle()
    /**
     * A selection in the column picker replaces this list with a single entry. A restored draft
     * may bring several entries.
     */
    private var listColumn: ArrayList<SpecialSectionModel> = arrayListOf()
    private var specialName = ""
    var listSpecial: ArrayList<Int> = arrayListOf()

    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle) {
        override fun convert(helper: BaseViewHolder, item: LabelStrList?) {
            helper.setText(R.id.tvTag, item?.tagName)
        }
    }
    /**
     * The "add" entry shows the add tile without a checkbox. The image at position 0 becomes
     * item.cover, is checked and is stored in selectedView, and every other image is unchecked.
     */
    private var coverAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_article_cover_item) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            if (item == "add") {
                helper.setImageResource(R.id.ivCover, R.mipmap.new_pic)
                        .setVisible(R.id.cbCover, false)
            } else {
                Glide.with(this@MyArticleVedioAddActivity).load(item).into(helper.getView<ImageView>(R.id.ivCover))
                helper.setVisible(R.id.cbCover, true)
                if (helper.adapterPosition == 0) {
                    this@MyArticleVedioAddActivity.item.cover = item.toString()
                    helper.getView<CheckBox>(R.id.cbCover).isChecked = true
                    selectedView = helper.itemView
                } else {
                    helper.getView<CheckBox>(R.id.cbCover).isChecked = false
                }
            }
        }

    }
    private fun addArticle() {
        // Checks run in order (cover, video path, title, content), and the first failure toasts
        // and stops. The title is trimmed only after it passes the raw-text check.
        if (item.cover == null || item.cover.isEmpty()) {
            toast("请选择封面图")
            return
        }
        if (item.vedioWhere == null || item.vedioWhere.isEmpty()) {
            toast("请选择视频")
            return
        }

        if (edtContentTitle.text.toString() == "") {
            toast("请填写标题")
            return
        }

        if (item.content == "") {
            toast("请填写内容")
            return
        }
        item.title = edtContentTitle.text.toString().trim()
        // Passes the draft and every selection as extras on the reused intent, with the lists and
        // the item encoded as JSON.
        startActivity(
                intent.setClass(this, MyArticleVedioPublishActivity::class.java)
                        .putExtra("isEdit", isEdit)
                        .putExtra("item", GsonUtils.toJson(item))
                        .putExtra("listColumn", GsonUtils.toJson(listColumn))
                        .putExtra("contentTypeName", valueChooseClass.text.toString())
                        .putExtra("contentTypeId", sortId.toString())
                        .putExtra("labelStrList", GsonUtils.toJson(selectedYanPanList))
        )
    }

    /**
     * Replaced with the list returned by the tag screen. At least one tag is required before
     * btnNext enables.
     */
    private var selectedYanPanList: List<LabelStrList> = arrayListOf()


    private fun getSpecail() {

        MyOkHttpUtil(this@MyArticleVedioAddActivity).doPost(HttpUrl.LISTCOLUMNINFO, mutableMapOf(), this@MyArticleVedioAddActivity)
    }

    /**
     * The column row appears only when the server returns columns. The picker is built here but is
     * shown only when clSpecail is tapped, and each selection re-runs checkBotton.
     */
    private fun setColumnSelector(mutableList: MutableList<SpecialSectionModel>?) {
        if (mutableList != null && mutableList.isNotEmpty()) {
            clSpecail.visibility = View.VISIBLE
            val line = ArrayList<String>()
            mutableList.indices.forEach {
                line.add(mutableList[it].columnName!!)
            }
            pvOptionsColumn = OptionsPickerBuilder(this, OnOptionsSelectListener { i1, i2, i3, v ->
                if (line.size > 0) {
                    listColumn.clear()
                    listColumn.add(mutableList[i1])
                    tvSpecil.text = line[i1]
                    pvOptionsColumn!!.setSelectOptions(i1)
                    checkBotton()
                }
            }).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
                    .isRestoreItem(true)
                    .setSubmitColor(resources.getColor(R.color.app_color))
                    .setCancelColor(resources.getColor(R.color.cancle_color))
                    .build()

            pvOptionsColumn!!.setPicker(line)
        } else {
            clSpecail.visibility = View.GONE
        }
    }

    val RC_CAMERA_PERM = 123

    var list: List<LocalMedia> = mutableListOf()
    /**
     * Built during construction on the main thread, so messages are handled on the main looper.
     * Message 0 comes from goVedioThumb and is skipped once the activity is destroyed.
     */
    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg!!.what == 0 && !isDestroyed) {
                Glide.with(this@MyArticleVedioAddActivity).load(baos!!.toByteArray()).into(vedio)
                time_ll.visibility = View.VISIBLE
                time.text = DateUtil.changeDurationHour(item.duration)
                // A newly uploaded video makes any earlier cover invalid, so the cover is cleared
                // and the placeholder is shown until a new cover is picked.
                if (isChoosed) {
                    Glide.with(this@MyArticleVedioAddActivity).load(R.mipmap.choose_vedio_img).into(vedio_img)
                    vedio_img_tip.visibility = View.GONE
                    item.cover = ""
                }
                ios_loading.visibility = View.GONE

            }
        }
    }

    /**
     * Keeps frame decoding and PNG encoding off the main thread; the result comes back through the
     * handler.
     */
    private fun setVedioThumb(path: String) {
        object : Thread() {
            override fun run() {
                super.run()
                goVedioThumb(path)
            }
        }.start()
    }

    private fun goVedioThumb(path: String) {
        // A fresh stream is created for each call. For PNG, Bitmap.compress ignores the quality
        // value of 50. On failure, the loading view is hidden on the UI thread and no message is
        // sent, so the old thumbnail stays.
        baos = ByteArrayOutputStream()
        try {
            getVideoThumb(path).compress(Bitmap.CompressFormat.PNG, 50, baos)
        } catch (e: Exception) {
            runOnUiThread { ios_loading.visibility = View.GONE }
            return
        }
        handler.sendEmptyMessage(0)
    }
}
