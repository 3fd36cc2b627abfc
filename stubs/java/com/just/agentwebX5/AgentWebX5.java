// Stand-in for AgentWebX5 (com.just.agentwebX5), written from the app's calls: hosts a Tencent X5
// com.tencent.smtt.sdk.WebView (served tbssdk jar; it falls back to the system WebView when no X5 core
// is installed) in a parent ViewGroup, loads a URL, goes back in its history on the back key and passes
// the activity lifecycle on. It draws no progress bar, so closeProgressBar() only records the choice.
//   AgentWebX5.with(activity).setAgentWebParent(parent, lp).closeProgressBar()
//       [.setWebViewClient(client)].createAgentWeb().ready().go(url)
package com.just.agentwebX5;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public final class AgentWebX5 {
    private final WebView webView;
    private final WebLifeCycle webLifeCycle;
    private final WebCreator webCreator;
    private boolean destroyed;

    private AgentWebX5(Builder b) {
        webView = new WebView(b.activity);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        webView.setWebViewClient(b.client != null ? b.client : new WebViewClient());
        if (b.parent != null) {
            if (b.layoutParams != null) b.parent.addView(webView, b.layoutParams);
            else b.parent.addView(webView);
        }
        webLifeCycle = new WebLifeCycle();
        webCreator = new WebCreator();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public PreAgentWeb ready() {
        return new PreAgentWeb();
    }

    /** Back key: steps back in the page history when there is one (and consumes the key). */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !destroyed && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        if (!destroyed) webView.clearCache(true);
    }

    public void destroy() {
        webLifeCycle.onDestroy();
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient client;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder closeProgressBar() {
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        public AgentWebX5 createAgentWeb() {
            return new AgentWebX5(this);
        }
    }

    /** The prepared web view; go(url) loads the page. */
    public final class PreAgentWeb {
        public AgentWebX5 go(String url) {
            if (!destroyed && url != null && !url.isEmpty()) webView.loadUrl(url);
            return AgentWebX5.this;
        }
    }

    public final class WebLifeCycle {
        public void onResume() {
            if (!destroyed) webView.onResume();
        }

        public void onPause() {
            if (!destroyed) webView.onPause();
        }

        public void onDestroy() {
            if (destroyed) return;
            destroyed = true;
            if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }

    public final class WebCreator {
        public WebView get() {
            return webView;
        }
    }
}
