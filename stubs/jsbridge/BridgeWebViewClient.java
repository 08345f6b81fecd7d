// Part of the jsbridge replacement: the WebViewClient that tells the WVJBWebView when a page starts and
// finishes, so that the bridge script is put into each page and waiting calls are sent.
package jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final WVJBWebView webView;

    public BridgeWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    /** A page asking for the bridge with the classic "__bridge_loaded__" address gets it; other addresses load. */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.toLowerCase().contains("__bridge_loaded__")) {
            webView.pageReady();
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.pageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.pageReady();
    }
}
