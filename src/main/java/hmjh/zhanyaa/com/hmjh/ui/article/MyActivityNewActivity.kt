/*
 * Lets the user write rich-text HTML in an editor with formatting toggles, a foldable color panel
 * and an image picker, then hands the HTML to MyArticlePublishActivity. Each editor change updates
 * `content` and is scanned by checkContent for image URLs with a fixed prefix. Each matching URL
 * is downloaded through MyOkHttpUtil. onSuccess then uploads the local file, and onResponse(json,
 * index) swaps the old URL for the uploaded one in the editor HTML. listWxPicUrl and wxPicIndex
 * link these steps: the index sent with each download is that URL's position in the list. Camera
 * or album images pass through a permission check, a chooser dialog and onActivityResult before
 * upload.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.ColorPickerView
import hmjh.zhanyaa.com.hmjh.view.RichEditor

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_my_article_new.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 * Implements the HTTP, click and permission callback interfaces so the activity can pass itself as
 * `this` to MyOkHttpUtil, the toolbar views and EasyPermissions, and receive every result here.
 */
class MyActivityNewActivity : BaseActivity(), MyOkHttpUtil.WXPicLoadListener,
    OkCallBack.MyCallBackIndex, OkCallBack.MyCallBack,
    View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Toolbar toggle flags: each one only records whether its button shows the normal icon or the
     * trailing-underscore variant, and is flipped on every click. isTextLean drives the underline
     * button.
     */
    private var isClickBold = false
    private var isTextLean = false
    private var isStrikethrough = false

    /**  斜体 */
    private var isItalic = false
    private var isBlockquote = false
    /** 上标 */
    private var isSuperscript = false
    /** 下标 */
    private var isSubscript = false
    /** 字体靠左 */
    private var isAlignLeft = false
    /** 字体居中 */
    private var isAlignCenter = false
    /* 字体靠右 */
    private var isAlignRight = false
    /* 缩进 */
    private var isIndent = false
    /* 负缩进 */
    private var isOutdent = false
    /* 有序列表 */
    private var isListOl = false
    /* 无序列表 */
    private var isListUL = false
    /* 是否有内容 */
    var isContent = false

    private var crame: CrameUtils? = null
    /**
     * Latest editor HTML. The text-change listener sets it, and so does onResponse(json, index)
     * after a URL swap. It is sent as the "content" extra on publish and stays empty until the
     * first change.
     */
    var content = ""
    /**
     * Next index to tag a download with. It grows in step with listWxPicUrl, so a callback
     * carrying index n refers to listWxPicUrl[n].
     */
    private var wxPicIndex = 0
    private val listWxPicUrl = mutableListOf<String>()
    // 颜色面板是否在进行变换中
    internal var isAnimating = false
    // 颜色面板展开高度
    private var mFoldedViewMeasureHeight: Int = 0

    private var imgType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_new)

        // Must follow setContentView, because initView reaches the layout's views through
        // synthetic properties.
        initView()
    }

    private fun initView() {
        crame = CrameUtils()

        // initMenu measures ll_main_color, so the measured height is ready before any color-button
        // click can call animateOpen.
        initEditor()
        initColorPicker()
        initMenu()

        back_tv.setOnClickListener(this)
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
        tv_public.setOnClickListener(this)
    }
    /**
     * 打开
     */
    private fun animateOpen(view: LinearLayout) {
        // Made visible first so the panel takes part in layout while its height grows from 0 to
        // the measured height. GONE is only restored by animateClose.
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
     * 关闭
     */
    private fun animateClose(view: LinearLayout) {
        // Starts from the current height instead of the measured one, so a panel stopped at any
        // height still collapses smoothly. GONE is set only at the end so the shrinking stays
        // visible.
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
     * Returns an animator that has not been started, so callers can attach end listeners first. On
     * each frame the animated int is written to layoutParams.height. For example, going from 0 to
     * 240 passes through values such as 120, which gives a half-open panel.
     */
    private fun createDropAnimator(views: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener { animation ->
            // 随动画值改变视图高度
            val value = animation.animatedValue as Int
            val layoutParams = views.layoutParams
            layoutParams.height = value
            // Assigning layoutParams back is what makes the view request a new layout. Only
            // mutating the height field would not resize it.
            views.layoutParams = layoutParams
        }
        return animator
    }

    /**
     * Each formatting case picks the icon from the flag's old value, so the first click (flag
     * false) shows the underscore variant. It then flips the flag and sends the matching command
     * to re_new_editor.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_bold -> {
                if (isClickBold) {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold)
                } else {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold_)
                }
                isClickBold = !isClickBold
                findViewById<RichEditor>(R.id.re_new_editor).setBold()
            }

            R.id.button_underline -> {
                if (isTextLean) {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline)
                } else {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline_)
                }
                isTextLean = !isTextLean
                findViewById<RichEditor>(R.id.re_new_editor).setUnderline()
            }
            R.id.button_italic -> {
                if (isItalic) {
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean)
                } else {
                    findViewById<ImageView>(R.id.button_italic).setImageResource(R.mipmap.lean_)
                }
                isItalic = !isItalic
                findViewById<RichEditor>(R.id.re_new_editor).setItalic()
            }
            R.id.button_indent -> {
                if (isIndent) {
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent)
                } else {
                    findViewById<ImageView>(R.id.button_indent).setImageResource(R.mipmap.indent_)
                }
                isIndent = !isIndent
                findViewById<RichEditor>(R.id.re_new_editor).setIndent()
            }
            R.id.button_outdent -> {
                if (isOutdent) {
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent)
                } else {
                    findViewById<ImageView>(R.id.button_outdent).setImageResource(R.mipmap.outdent_)
                }
                isOutdent = !isOutdent
                findViewById<RichEditor>(R.id.re_new_editor).setOutdent()
            }
            R.id.button_align_left -> {
                if (isAlignLeft) {
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left)
                } else {
                    findViewById<ImageView>(R.id.button_align_left).setImageResource(R.mipmap.align_left_)
                }
                isAlignLeft = !isAlignLeft
                findViewById<RichEditor>(R.id.re_new_editor).setAlignLeft()
            }
            R.id.button_align_center -> {
                if (isAlignCenter) {
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center)
                } else {
                    findViewById<ImageView>(R.id.button_align_center).setImageResource(R.mipmap.align_center_)
                }
                isAlignCenter = !isAlignCenter
                findViewById<RichEditor>(R.id.re_new_editor).setAlignCenter()
            }
            R.id.button_align_right -> {
                if (isAlignRight) {
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right)
                } else {
                    findViewById<ImageView>(R.id.button_align_right).setImageResource(R.mipmap.align_right_)
                }
                isAlignRight = !isAlignRight
                findViewById<RichEditor>(R.id.re_new_editor).setAlignRight()
            }
            R.id.action_blockquote -> {
                if (isBlockquote) {
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote)
                } else {
                    findViewById<ImageView>(R.id.action_blockquote).setImageResource(R.mipmap.blockquote_)
                }
                isBlockquote = !isBlockquote
                findViewById<RichEditor>(R.id.re_new_editor).setBlockquote()
            }
            R.id.action_strikethrough -> {
                if (isStrikethrough) {
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough)
                } else {
                    findViewById<ImageView>(R.id.action_strikethrough).setImageResource(R.mipmap.strikethrough_)
                }
                isStrikethrough = !isStrikethrough
                findViewById<RichEditor>(R.id.re_new_editor).setStrikeThrough()
            }
            R.id.action_superscript -> {
                if (isSuperscript) {
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript)
                } else {
                    findViewById<ImageView>(R.id.action_superscript).setImageResource(R.mipmap.superscript_)
                }
                isSuperscript = !isSuperscript
                findViewById<RichEditor>(R.id.re_new_editor).setSuperscript()
            }
            R.id.action_subscript -> {
                if (isSubscript) {
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript)
                } else {
                    findViewById<ImageView>(R.id.action_subscript).setImageResource(R.mipmap.subscript_)
                }
                isSubscript = !isSubscript
                findViewById<RichEditor>(R.id.re_new_editor).setSubscript()
            }
            R.id.button_list_ul -> {
                if (isListUL) {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul)
                } else {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul_)
                }
                isListUL = !isListUL
                findViewById<RichEditor>(R.id.re_new_editor).setBullets()
            }
            R.id.button_list_ol -> {
                if (isListOl) {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol)
                } else {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol_)
                }
                isListOl = !isListOl
                findViewById<RichEditor>(R.id.re_new_editor).setNumbers()
            }
            R.id.button_text_color -> {
                // Ignores clicks during an animation. Otherwise the panel opens when it is GONE
                // and closes when it is visible.
                if (isAnimating) return
                isAnimating = true
                if (ll_main_color.visibility == View.GONE) {
                    animateOpen(ll_main_color)
                } else {
                    animateClose(ll_main_color)
                }

            }
            R.id.button_image -> {
                // The image path is gated by permissions: cameraTask either shows the chooser
                // right away or asks for the permissions first.
                imgType = 1
                cameraTask()
            }
            R.id.back_tv -> finish()
            R.id.tv_public -> {
                // Forwards the coverUrl and title extras this activity was started with, plus the
                // current HTML. This activity is not finished, so back returns to the editor.
                val publishIntent = Intent(this, MyArticlePublishActivity::class.java)
                    .putExtra("coverUrl",intent.getStringExtra("coverUrl"))
                    .putExtra("title",intent.getStringExtra("title"))
                          .putExtra("content", content)
                startActivity(publishIntent)
            }
        }
    }

    /**
     * content	是	string	富文本编辑器内容
     * coverUrl	是	string	封面图片链接
     * columnIds	是	number[]	专栏id数组
     * publish	是	boolean	true:发表 false:草稿
     */
    private fun addPublic() {
        val coverUrl = intent.getStringExtra("coverUrl")
        val title = intent.getStringExtra("title")
        val listData: List<SpecialSectionModel> = GsonUtils.fromJson(
            SPUtils.getInstance().getString("SpecialSectionListData"),
            object : TypeToken<List<SpecialSectionModel>>() {}.type
        )
        val columnIds = listData.map { it.columnId }
        when {
            coverUrl == "" -> toast("请选择封面图")
            title == "" -> toast("请填写标题")
            content == "" -> toast("请填写内容")
            else -> {
                val params = mutableMapOf<String, Any>()
                params["content"] = URLEncoder.encode(content,"UTF-8")
                params["coverUrl"] = coverUrl
                params["title"] = title
                params["columnIds"] = columnIds
                params["publish"] = true
                //文章保存
                MyOkHttpUtil(this).doPost(HttpUrl.CONTENTSAVE, params, this)
            }
        }

    }

    /**
     * 颜色选择框
     */
    private fun initColorPicker() {
        // Each color change tints the color button as a preview and sets the editor's text color.
        // Touch start and stop are ignored.
        cpv_main_color.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                button_text_color.setBackgroundColor(color)
                re_new_editor.setTextColor(color)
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

    /**
     * 测量颜色面板展开高度 mFoldedViewMeasureHeight
     */
    private fun getViewMeasureHeight() {
        // UNSPECIFIED specs with size 0 let the panel report its full natural height whatever its
        // parent or its GONE state. The result is taken once, so later changes to the panel's
        // contents won't update it.
        val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        ll_main_color.measure(width, height)
        // measuredHeight is already in pixels.
        mFoldedViewMeasureHeight = ll_main_color.measuredHeight
    }

    /**
     * Runs after a downloaded image has been uploaded. With code "200" it replaces every
     * case-sensitive occurrence of listWxPicUrl[index] in the current HTML with the first returned
     * URL and writes the result back to the editor. For example, index 1 swaps the second recorded
     * URL. Other codes show resultMsg.
     */
    override fun onResponse(json: String, index: Int) {
        val model = Gson().fromJson(json, FileModel::class.java)
        if (model.resultInfo!!.resultCode == "200") {
            val re = findViewById<RichEditor>(R.id.re_new_editor)
            val content = re.html
            val url = listWxPicUrl[index]
            re.html = content.replace(url, model.data!![0].url!!, false)
            // The local `content` shadows the field, so `this.content` is needed to update the
            // HTML that publish sends.
            this.content = re.html
        } else {
            toast(model.resultInfo!!.resultMsg.toString())
        }
    }

    override fun onResponse(json: String, url: String) {
        //保存文章内容
        val model = Gson().fromJson(json,BaseModel::class.java)
        // Parses the save-result envelope. Code "200" closes the screen.
        if(model.resultInfo!!.resultCode == "200"){
            finish()
        }else{
            var contentId = model.data.toString().toDouble().toInt()
            startActivity(intent.setClass(this@MyActivityNewActivity,MyArticlePublishActivity::class.java).putExtra("contentId",contentId))
            finish()
        }
    }

    override fun onFailed() {
        // Shows one fixed failure toast for any request failure reported to this activity.
        toast("转载失败")
    }

    /**
     * 初始化编辑器
     */
    private fun initEditor() {
        // Sets the editor's base font size, color, background, padding and placeholder before the
        // listener is attached.
        re_new_editor.setEditorFontSize(14)
        re_new_editor.setEditorFontColor(resources.getColor(R.color.text1))
        re_new_editor.setEditorBackgroundColor(Color.WHITE)
        re_new_editor.setPadding(10, 10, 10, 10)
        re_new_editor.setPlaceholder("请输入")
        re_new_editor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener,jp.wasabeef.richeditor.RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String?) {
                // Every change overwrites `content`. The publish button is enabled only when the
                // trimmed text is non-empty, so input of only spaces keeps it disabled.
                content = text.toString()
                isContent = content.trim() != ""
                tv_public.isEnabled = isContent
                if (text != null)
                    checkContent(text)
            }
        })
    }

    /**
     * Recursive scan for src attributes. It finds the first ` src="`, skips its 6 characters and
     * reads the URL up to the next quote. The recursion then goes on from that closing quote, so
     * each level handles one attribute. For example, with two img tags with src A and then B, the
     * first call reads A, the second call gets the remainder starting at A's closing quote and
     * reads B, and the third call finds no src and stops.
     */
    private fun checkContent(text: String) {
        if (text.contains(" src=\"")) {
            val lastText = text.substring(text.indexOf(" src=\"") + 6)
            val url = lastText.substring(0, lastText.indexOf("\""))
            // For a matching prefix, the download index, the list position and the counter must
            // stay paired. They are updated together so the later callbacks can find the original
            // URL.
            if (url.startsWith("https://mmbiz.qpic.cn/")) {
                // 下载微信图片，完成后再上传替换
                MyOkHttpUtil(this).downLoadWXPic(url, this, wxPicIndex)

                listWxPicUrl.add(url)

                wxPicIndex++
            }
            val check = lastText.substring(lastText.indexOf("\""))
            checkContent(check)
        }
    }

    /**
     * Called when a download finishes with a local file path. The same index is passed to the
     * upload, so onResponse(json, index) can look up which URL to replace.
     */
    override fun onSuccess(path: String, index: Int) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, path, this, index)
    }

    /**
     * Uploads a camera or album image without an index, unlike onSuccess, so no listWxPicUrl entry
     * is tied to it.
     */
    private fun uploadFile(path: String) {
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, path, this)
    }


    val RC_CAMERA_PERM = 123

    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // The check covers camera and write storage, while the request also asks for read storage.
        // If either checked permission is missing, the user is asked and the dialog waits for the
        // re-run after the grant.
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
                "打开相册权限", RC_CAMERA_PERM,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    /**
     * The top option ("拍照") opens the camera and the bottom option ("相册") opens the album through
     * the onClickVedio callback. Cancel does nothing. Both result paths end in onActivityResult.
     */
    private fun showTakePictureDialog() {
        val dialog = ChoosePictureVedioDialog(this)
        dialog.setTop("拍照").setBottom("相册").setOnClickListener(object :
            ChoosePictureVedioDialog.DialogOnClickListener {
            override fun onClickPicture() {
                SelectPictureUtil.pictureCamera(this@MyActivityNewActivity)
            }

            override fun onClickVedio() {
                SelectPictureUtil.pictureAlbum(this@MyActivityNewActivity,1)
            }

            override fun onClickCancel() {

            }
        }).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the result to EasyPermissions so it can call this class's PermissionCallbacks and
        // the method annotated with the matching request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles both the camera and chooser request codes the same way. Only the first selected
        // item's compressPath is uploaded, and a null or empty selection is ignored.
        if (requestCode == PictureConfig.REQUEST_CAMERA||requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (null != selectList && selectList.size > 0) {
                val one = selectList[0]
                val compressPath = one.compressPath
                uploadFile(compressPath)
            }
        }
    }

    /**
     * Denial needs no handling here. The image button can be clicked again to ask once more.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

}
