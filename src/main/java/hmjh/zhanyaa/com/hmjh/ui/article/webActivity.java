/*
 * Shows a single video page in a WebView. onCreate binds the layout and calls getData, which
 * configures the settings, attaches the two client callbacks and then loads video.html from the
 * configured host with poster and video query parameters. ViewClient reports page start, page end
 * and errors as short toasts, and it cancels every URL navigation the page requests. ChromeClient
 * passes JavaScript dialogs to the default handling only while the activity is not finishing.
 */
package hmjh.zhanyaa.com.hmjh.ui.article;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.ToastUtils;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;

import org.jetbrains.annotations.Nullable;

public class webActivity extends BaseActivity {

    private String mDefaultUserAgent;
    /**
     * A desktop variant that initializeUserAgents derives from mDefaultUserAgent.
     */
    private String mDesktopUserAgent;

    WebView webView_Vedio;
        private String video;
        private String poster ;

    /**
     * Kept so that ChromeClient can check isFinishing on the activity.
     */
    private Activity mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.webview);
        // Must be bound before getData runs, because getData dereferences it straight away.
        webView_Vedio =findViewById(R.id.webView_Vedio);
getData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void getData() {
        WebSettings webSettings = webView_Vedio.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Runs after JavaScript is enabled and before the clients are set; it only reads the user
        // agent string from the settings.
        initializeUserAgents();
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webView_Vedio.setWebChromeClient(new ChromeClient());
        webView_Vedio.setWebViewClient(new ViewClient());

        //支持缩放
        webSettings.setSupportZoom(true);
        //网页是否允许缓存
        //如果缓存不存在加载网络,否则从缓存加载
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //是否允许访问文件
        webSettings.setAllowFileAccess(true);
        //是否自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        ///是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置文本的编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // Loads with the cache-first mode set above, so a cached copy of the page is used before
        // the network.
        webView_Vedio.loadUrl(HttpUrl.Companion.getHost() + "/video.html?poster=http://media-files.example/file/20190809/0def76255d384716bd42a31d2972d000.jpg&video=http://media-files.example/file/201908/20190809181759-rQNcW.mp4");


    }
    private void initializeUserAgents() {
        mDefaultUserAgent = webView_Vedio.getSettings().getUserAgentString();
        // Swaps the first parenthesised platform group that starts with "Linux;" for an X11 one
        // and drops the mobile marker. For example, "Mozilla/5.0 (Linux; Android 9; X) … Mobile
        // Safari/537.36" becomes "Mozilla/5.0 (X11; Linux x86_64) … Safari/537.36". The reluctant
        // .*? stops at the first closing parenthesis.
        mDesktopUserAgent = mDefaultUserAgent.replaceFirst("\\(Linux;.*?\\)", "(X11; Linux x86_64)").replace("Mobile Safari/", "Safari/");
    }
    private class ViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            ToastUtils.showShort("开始");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            ToastUtils.showShort("结束");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            ToastUtils.showShort("错误"+description);
        }

        /**
         * Returning true tells the WebView that the app handled the URL, so links clicked inside
         * the page do not navigate; only the initial loadUrl loads content.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return true;
        }
    }


    private class ChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // While the activity is finishing, returning true marks the alert as handled, so no
            // dialog opens over a closing window; otherwise the default handler decides. The three
            // handlers below follow the same rule.
            return mContext.isFinishing() || super.onJsAlert( view, url, message, result );
        }

        @Override
        public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
        {
            return mContext.isFinishing() || super.onJsConfirm( view, url, message, result );
        }

        @Override
        public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, final JsPromptResult result )
        {
            return mContext.isFinishing() || super.onJsPrompt( view, url, message, defaultValue, result );
        }

        @Override
        public boolean onJsBeforeUnload( WebView view, String url, String message, final JsResult result )
        {
            return mContext.isFinishing() || super.onJsBeforeUnload( view, url, message, result );
        }

        @Override
        public void openFileChooser( ValueCallback<Uri> uploadFile, String acceptType, String capture )
        {
            // Delegates to the two-argument form, which has an empty body.
            openFileChooser( uploadFile, acceptType );
        }

        public void openFileChooser( ValueCallback<Uri> uploadFile, String acceptType )
        {
        }

        @Override
        public void onReceivedTitle( WebView view, String title )
        {
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams )
        {
            return true;
        }

        @Override
        public void onProgressChanged( WebView view, int newProgress )
        {

        }
    }


}
