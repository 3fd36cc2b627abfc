/*
 * A WebView set up by init for H5 pages: JavaScript, DOM storage, app cache, file access, a wide
 * viewport and a tagged user agent. Its onSizeChanged forwards the new height to the one listener
 * set through setSizeChangeCallBack.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * A WebView that reports its new height to a registered callback whenever its size changes.
 */
class H5WebView : WebView {
    private var mWebViewSizeChanged: WebViewSizeChanged? = null

    interface WebViewSizeChanged {
        fun onChanged(height: Int)
    }

    /**
     * JvmOverloads adds the two-argument constructor used by XML inflation. That constructor falls
     * back to the platform webViewStyle attribute as the default style.
     */
    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int = Resources.getSystem().getIdentifier("webViewStyle", "attr", "android")) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context) : super(context) {}

    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        // The view is not a scroll container, so the window does not resize it to make room for
        // the soft keyboard.
        isScrollContainer = false
        val settings: WebSettings = settings
        settings.loadWithOverviewMode = true

        // Together with loadWithOverviewMode, pages get a wide layout viewport and start zoomed
        // out to fit the screen width.
        settings.useWideViewPort = true
        settings.defaultTextEncodingName = "UTF-8"// 设置默认为utf-8
        settings.loadsImagesAutomatically = true  //支持自动加载图片
        settings.allowFileAccess = true  //设置可以访问文件
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true

        settings.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口
        settings.setAppCacheEnabled(true)//启动应用缓存
        //设置自定义UA：
        settings.userAgentString = settings.userAgentString + "LRAPP/Android"
        //适应屏幕，内容将自动缩放
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    }

    /**
     * Only the new height is passed on; width and old size are dropped. Nothing is reported until
     * setSizeChangeCallBack has been called.
     */
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (mWebViewSizeChanged != null) {
            mWebViewSizeChanged!!.onChanged(h)
        }
    }

    fun setSizeChangeCallBack(webViewSizeChanged: WebViewSizeChanged) {
        // A later call replaces the earlier callback; only one is kept.
        this.mWebViewSizeChanged = webViewSizeChanged
    }
}
