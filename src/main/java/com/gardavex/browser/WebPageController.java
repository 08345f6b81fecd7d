/*
 * Drives a main X5WebView and an optional popup view for MainActivity: it loads the start page,
 * either fixed or fetched from a remote endpoint, turns horizontal swipes into back and forward,
 * scans long-pressed images for URLs, sends non-http links to other apps, and feeds load progress
 * and errors into the activity's loading, refresh and progress views. setupWebView must run first,
 * because it installs the single PageListener that any popup made in onCreateWindow also shares.
 * File inputs open a chooser dialog. Its choice starts an activity with request code 1 for pickers
 * or 2 for the camera, and handleActivityResult answers the stored callback and then clears it.
 * Back and forward act on the popup while it exists and on the main view otherwise. The values
 * loadFailed, homeUrl, redirectUrl and currentUrl live on the activity and are read and written
 * across these callbacks.
 */
package com.gardavex.browser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gardavex.MainApplication;
import com.gardavex.activity.MainActivity;
import com.gardavex.callback.BackPressCallback;
import com.gardavex.model.AppConfig;
import com.gardavex.model.LoadingStatus;
import com.gardavex.util.BottomMenuUtils;
import com.gardavex.util.NetworkUtil;
import com.gardavex.util.QrCodeScanner;
import com.gardavex.util.ToastUtils;
import com.gardavex.util.WebViewLifecycle;
import com.gardavex.view.X5WebView;
import com.gwaqw.qhqhw.R;
import com.hujiang.permissiondispatcher.PermissionItem;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class WebPageController extends BaseWebController implements DownloadListener {
        /**
         * Pending file-input callback that takes a single Uri, filled by openFileChooser. It is
         * answered and set to null in handleActivityResult or ChooserCancelListener.
         */
        private ValueCallback fileCallback;
        /**
         * Pending file-input callback that takes a Uri array, filled by onShowFileChooser. When it
         * is set, result handling prefers it over fileCallback.
         */
        private ValueCallback<Uri[]> fileCallbackArray;
        /**
         * View made by onCreateWindow. While it is non-null, handleBack and goForward act on it
         * instead of webView.
         */
        private X5WebView popupWebView;
        /**
         * Read back in onHideCustomView to restore the window's UI flags and the activity
         * orientation.
         */
        private int systemUiVisibility, requestedOrientation;
        /**
         * Target file for the last photo or video capture. The request-code-2 result reports this
         * Uri instead of reading the returned intent.
         */
        private Uri cameraUri;
        /**
         * Stops showChooserDialog from stacking dialogs. It is cleared when an option is clicked
         * or when the chooser is cancelled.
         */
        private boolean chooserShowing;
        private AppConfig pageConfig;
        private MainActivity activity;
        private X5WebView webView;

        /**
         * Only stores its arguments. Nothing loads until setupWebView is called.
         */
        public WebPageController(MainActivity activity,AppConfig pageConfig,X5WebView webView) {
            this.activity = activity;
            this.webView=webView;
            this.pageConfig=pageConfig;
        }

        public  void setupWebView () {
            // homeUrl is set before loading because loadUrlOrDefault falls back to it and
            // loadRemoteStartUrl requests it.
            activity.homeUrl=pageConfig.getUrl();
            loadUrlOrDefault(webView,activity.homeUrl,activity.redirectUrl);
            webView.setBackgroundColor(Color.WHITE);
            webView.getSettings().setSavePassword(true);
            webView.setPageListener(createPageListener());
            // The autoplay setting is applied only on API 17 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            initListeners();
            // Builds the activity's bottom menu from the same page configuration.
            BottomMenuUtils.setup(activity,activity.bottomMenu, pageConfig);
         }

    /**
         * 初始化监听(长按，下载，滑动)
         */
    private void initListeners() {
        setupLongClickListener(webView);//主页面长按监听
        setupDownloadListener();
        setupTouchNavigation();
    }

    private void setupDownloadListener() {
        // The download listener is installed only when the configuration allows downloads, so with
        // no configuration the engine keeps its default download handling.
        if (null!=pageConfig&&pageConfig.isDownloadEnabled()){//app是否允许下载
            webView.setDownloadListener(this);//下载监听
        }
    }

    /**
     * X position of the last ACTION_DOWN, in pixels. ACTION_UP compares against it to decide on a
     * swipe.
     */
    private int touchDownX = 0;
    private void setupTouchNavigation() {
        // 检测，滑动屏幕，实现前进后退
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each action is handed to the inherited setTouchAction. The URL hooks in the page
                // listener compare the inherited touchAction against ACTION_UP.
                setTouchAction(event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = (int) event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        int upX = (int) event.getX();
                        // A swipe counts only past 100 pixels. For example, down at 50 and up at
                        // 200 gives 150, a rightward swipe that goes back if history and
                        // configuration allow it. Down at 200 and up at 150 is only 50 and does
                        // nothing.
                        if (upX > touchDownX) {
                            if ((upX - touchDownX) > 100) {
                                if (webView.canGoBack() && pageConfig.isSwipeNavigationEnabled()) {
                                    webView.goBack();
                                }
                            }
                        } else if (upX < touchDownX) {
                            if ((touchDownX - upX) > 100) {
                                if (webView.canGoForward() && pageConfig.isSwipeNavigationEnabled()) {
                                    webView.goForward();
                                }

                            }
                        }
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view still scrolls, clicks
                // and long-presses as usual.
                return false;
            }
        });
    }

    /**
         * webview 长按监听，用来识别长按的是否为图片，是图片则进行扫码
         * @param x5WebView 需要监听的类容view
         */
    private void setupLongClickListener(X5WebView x5WebView) {
        if (x5WebView != null)
            x5WebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The hit test tells whether the long press landed on an image, with getExtra
                    // holding the image source.
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // Returning false here lets the view run its default long-press handling
                        // when scanning is off or there is no image source.
                        if (!pageConfig.isQrCodeScanEnabled())
                            return false;
                        else if (result.getExtra() == null)
                            return false;
                        QrCodeScanner.scan(activity, result.getExtra(), new QrCodeScanner.ScanResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // Only a result that starts with "http" after trimming and
                                // lower-casing is loaded. Any other text is just shown in a toast.
                                if (!TextUtils.isEmpty(result) && result.trim().toLowerCase().startsWith("http") && webView != null) {
                                    ToastUtils.getInstance().show("扫描结果：" + result);
                                    webView.loadUrl(result);
                                } else {
                                    ToastUtils.getInstance().show("扫描结果：" + result + ",不是网址，无法打开");
                                }
                            }
                        });
                        // Consumes the long press so the default handling does not also run.
                        return true;
                    } else if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        // For a press on an unknown element, the event is consumed, which blocks
                        // default handling, only when long press is disabled in the configuration.
                        return !pageConfig.isLongPressEnabled();
                    }
                    return false;
                }
            });
    }


    /**
         * 设置下载回调事件
         */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try{
            // Downloads are not done in-app. The URL is handed to any activity that can view it,
            // and a failure such as no matching handler is caught and logged.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 处理返回键 */
    public void handleBack(BackPressCallback backPressCallback) {
        // A popup page goes back through its own history. Once it has none left, it is removed and
        // the main view is in charge again.
        if (popupWebView != null) {
            if (popupWebView.canGoBack())
                popupWebView.goBack();
            else {
                activity.webViewContainer.removeView(popupWebView);
                popupWebView = null;
            }
        } else {
            // Count how many history entries, starting from the newest, have the same URL as the
            // current page, so that repeated entries of one page are skipped in a single step.
            String url =webView.getUrl() ;
            if (webView != null && webView.canGoBack()) {
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                // 下面这样的情况下不会进行goBackOfForward，需要手动quite app
                // scheme -> scheme-> sheme page-> scheme
                if (webBackForwardList != null &&  webBackForwardList.getCurrentIndex() > 0) {
                    int backStep = 0;
                    int start = webBackForwardList.getSize() - 1;
                    // For example, with history [A, B, B] and current page B, index 2 and index 1
                    // match and index 0 stops the loop, so backStep is 2 and the view jumps back
                    // to A.
                    for (int i = start ; i < webBackForwardList.getSize(); i--) {
                        String compareUrl =webBackForwardList.getItemAtIndex(i)!=null?webBackForwardList.getItemAtIndex(i).getUrl():null;
                        if (TextUtils.equals(compareUrl, url)) {
                            backStep++;
                        } else {
                            break;
                        }
                    }
                    if (backStep > 0) {
                        // When every entry matches the current URL, there is nowhere different to
                        // go, so the caller is told it cannot go back.
                        if (backStep == webBackForwardList.getSize()) {
                            if (backPressCallback != null)
                                backPressCallback.onCannotGoBack();
                        } else {
                            webView.goBackOrForward(-backStep);
                        }
                    } else {
                        // The newest entry differs from the current URL, so a normal single step
                        // back is enough.
                        webView.goBack();
                    }
                }
            } else if (backPressCallback != null) {
                // With no history, the callback lets the caller decide what to do, such as leaving
                // the screen.
                backPressCallback.onCannotGoBack();
            }
        }
    }

    /**
         * onActivityResult 回调,调用相机或者图册结果，
         * @param requestCode 请求码
         * @param resultCode 结果码
         * @param data 返回数据
         */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (fileCallback != null || fileCallbackArray != null){
            Uri result = null;
            // A cancelled or failed activity leaves result null, which the callbacks receive as
            // "nothing chosen".
            if (data != null && resultCode == Activity.RESULT_OK)
                result = data.getData();
            if (requestCode == 1) {//选择文件完成
                if (fileCallbackArray != null) {
                    // The array callback needs every selected Uri, including multi-selection
                    // through ClipData, so it is built in handleChooserResult.
                    handleChooserResult(requestCode, resultCode, data);
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
            } else if (requestCode == 2) {//调起相机，拍照或录像完成结果
                if (fileCallbackArray != null) {//未拍摄时回传空结果
                    // On success the camera has written to cameraUri, so that Uri becomes the
                    // single result. Otherwise null is sent.
                    Uri[] result1 = resultCode == Activity.RESULT_OK ? new Uri[]{cameraUri} : null;
                    try{
                        fileCallbackArray.onReceiveValue(result1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Callbacks are cleared after answering so a later result or cancel cannot
                    // answer them a second time.
                    fileCallbackArray = null;
                } else if(fileCallback!=null){
                  try{
                        fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? cameraUri : null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    fileCallback=null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int requestCode, int resultCode, Intent data) {
        //选择文件完成
        if (requestCode == 1) {
            if (fileCallbackArray != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // A multi-selection arrives as ClipData. For example, three picked files give
                    // a three-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // If the intent also carries a single data string, it replaces the ClipData
                    // array with one parsed Uri.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                try{
                    fileCallbackArray.onReceiveValue(results);
                }catch (Exception e){
                    e.printStackTrace();
                }
                fileCallbackArray = null;
            }
        }
        //调起相机，拍照完成结果
        else if (requestCode == 2) {
            Uri[] results = {cameraUri};
            try{
                fileCallbackArray.onReceiveValue(results);
            }catch (Exception e){
                e.printStackTrace();
            }
            fileCallbackArray = null;
        }
    }

    /**
     * Reloads through the engine's reload. refresh and reloadCurrent instead call loadUrl on the
     * current URL.
     */
    public void reload() {
        if (webView != null)
            webView.reload();
    }

    /**
     * The popup takes priority here just as it does in handleBack.
     */
    public void goForward() {
        if (popupWebView != null) {
            if (popupWebView.canGoForward())
                popupWebView.goForward();
        } else if (webView.canGoForward())
            webView.goForward();
    }

    /**
     * Closes the popup and puts the main view back on its start page.
     */
    public void closeChildWindow() {
        activity.webViewContainer.removeView(popupWebView);
        popupWebView = null;
        loadUrlOrDefault(webView, activity.homeUrl,activity.redirectUrl);
    }

    public void loadStartPage() {
        loadUrlOrDefault(webView,activity.homeUrl,activity.redirectUrl);
    }

    public void refresh() {
        // Clears the failure flag before loading again, so onPageFinished shows an error only if
        // this new load fails too.
        activity.loadFailed=false;
        String url = webView==null?"":webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (webView != null)
                webView.loadUrl(url);
        } else {
            // With no current URL, for example when the first load never started, the start page
            // is chosen again.
            loadUrlOrDefault(webView, activity.homeUrl,activity.redirectUrl);
        }
    }

    /**
     * Goes back only when swipe navigation is enabled in the configuration, the same switch the
     * touch listener checks.
     */
    public void goBackIfAllowed() {
        if (pageConfig != null && pageConfig.isSwipeNavigationEnabled() && webView != null) {
            if (webView.canGoBack())
                webView.goBack();
        }
    }

    public void reloadCurrent() {
        // Works like refresh but leaves activity.loadFailed unchanged.
        String url = webView==null?"":TextUtils.isEmpty(webView.getUrl())?"":webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (webView != null)
                webView.loadUrl(url);
        } else {
            loadUrlOrDefault(webView, activity.homeUrl,activity.redirectUrl);
        }
    }

        public void onUserTouch() {
        }

        public void resumePage() {
            // Forwards the activity's resume to the view by method name through WebViewLifecycle.
            WebViewLifecycle.callMethod(webView, "onResume");
        }

        public void destroyPage() {
            // Releases the view, then shows the exit message toast.
            WebViewLifecycle.release(webView);
            ToastUtils.getInstance().show(MainApplication.getInstance().getString(R.string.you_have_exit_app));
        }

        public void pausePage() {
            // Forwards the activity's pause to the view by method name.
            WebViewLifecycle.callMethod(webView, "onPause");
        }

    /**
     * 根据页面配置决定加载defaultUrl 还是动态起始地址redirectUrl
     *
     * @param view 要加载的webview
     * @param defaultUrl 默认地址
     * @param redirectUrl 动态起始地址
     */
    public void loadUrlOrDefault(WebView view, String defaultUrl,String redirectUrl) {
        if (view != null) {
            // The trailing else pairs with the pageConfig null check, so with no configuration
            // defaultUrl is always loaded.
            if (pageConfig != null)
                if (pageConfig.isDynamicStartUrl()) {
                    // Once redirectUrl has been fetched, later calls load it directly. Only the
                    // first call, made while it is empty, triggers the remote request.
                    if (!TextUtils.isEmpty(redirectUrl))
                        view.loadUrl(redirectUrl);
                    else//还没有动态起始地址时，从远程请求起始地址
                        loadRemoteStartUrl();
                } else {
                    view.loadUrl(defaultUrl);
                }
            else
                view.loadUrl(defaultUrl);
        }
    }

    private void loadRemoteStartUrl(){
       // Requests homeUrl itself. The response body is expected to be the real start URL.
       com.hujiang.restvolley.webapi.a.a_2 request= new com.hujiang.restvolley.webapi.a.a_2(activity)
                .a(activity.homeUrl);
               request.a(new com.hujiang.restvolley.webapi.a_2() {
                   // Callback a forwards to onFailure and b forwards to onSuccess, casting the
                   // response to a String.
                   @Override
                   public void a(int httpStatus, Object response, Map headers, boolean isFromCache, long requestCostMills, String logId) {
                       onFailure(httpStatus, (String) response, headers, isFromCache, requestCostMills, logId);
                   }

                   @Override
                   public void b(int httpStatus, Object response, Map headers, boolean isFromCache, long requestCostMills, String logId) {
                       onSuccess(httpStatus, (String) response, headers, isFromCache, requestCostMills, logId);
                   }

                   public void onSuccess(int httpStatus, String rawResponse, Map<String, String> headers, boolean isFromCache, long requestCostMills, String logId) {
                       // Only a body that starts with "http" is accepted. It is stored on the
                       // activity so later loadUrlOrDefault calls skip the request, and it is
                       // loaded at once.
                       if (!TextUtils.isEmpty(rawResponse)&&rawResponse.startsWith("http")){
                           activity.redirectUrl=rawResponse;
                           webView.loadUrl(activity.redirectUrl);
                       }
                        else
                          activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR,  activity.getString(R.string.web_browser_loading_fail));
                   }

                   public void onFailure(int httpStatus, String rawResponse, Map<String, String> headers, boolean isFromCache, long requestCostMills, String logId) {
                         // Any failed request leaves the page showing the generic loading-failed
                         // status.
                         activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR,  activity.getString(R.string.web_browser_loading_fail));
                   }
               });

    }


    private X5WebView.PageListener createPageListener() {
       // One listener instance serves both the main view and any popup, because onCreateWindow
       // passes it on with setPageListener(this).
       return  new X5WebView.PageListener() {
            // Full-screen view and its callback, cleared in onHideCustomView.
            private View customView;
            private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
       public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
           Log.e("wpc", "openFileChooser3: ");
           // Stores the single-Uri callback for handleActivityResult or the cancel path to answer.
           fileCallback = valueCallback;
           showChooserDialog();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            Log.e("wpc", "openFileChooser4: " );
            fileCallbackArray = filePathCallback;
            showChooserDialog();
            // Returning true tells the engine this code owns filePathCallback and will answer it.
            return true;
        }

        //嵌套webView -----------采用新的webView 占领原有的页面，
        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup fills the container over the main view and shares this listener and the
            // long-press scanning.
            popupWebView = new X5WebView(activity);
            popupWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popupWebView.setPageListener(this);
            setupLongClickListener(popupWebView);

            // The engine waits for this message: the transport must carry the new view and be sent
            // before the popup content can load into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            activity.webViewContainer.addView(popupWebView);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears any failure left from an earlier load. onReceivedError sets it again if this
            // load fails.
            activity.loadFailed = false;
        }

       @Override
        public void onPageFinished(WebView view, String url) {
            activity.currentUrl = url;
            //WebView的页面加载完成。
            if (activity.loadFailed) {
                if (NetworkUtil.isNetworkAvailable(activity))
                    activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR, activity.getString(R.string.web_browser_loading_fail));
                else
                    activity.loadingView.showStatus(LoadingStatus.STATUS_NETWORK_ERROR, activity.getString(R.string.web_browser_loading_fail_no_network));
            } else {
                activity.loadingView.showStatus(LoadingStatus.STATUS_GONE);
            }

            // Unless the configuration disables it, activity.onPageFinished runs one second after
            // each finished page, on the activity's handler.
            if (null==pageConfig||!pageConfig.isPageFinishedHookDisabled()){
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onPageFinished();
                }
            }, 1000);
           }

        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Navigation is blocked unless the last recorded touch action was ACTION_UP, so loads
            // that are not the result of a finished tap are swallowed.
            if(touchAction != MotionEvent.ACTION_UP) {
                return true;
            }else{
                Log.e("wpc", "shouldOverrideUrlLoading: " +url);
                // Returning false lets the view load the URL itself. Without a configuration or
                // with external schemes disabled, every URL stays in the view.
                if (null==pageConfig||!pageConfig.isExternalSchemeEnabled()){
                    return false;
                }else{
                    if (url.startsWith("http")){//http 或 https 请求
                        // URLs containing that host are loaded explicitly and consumed, and all
                        // other http or https URLs load normally.
                        if (url.contains("wpa.qq.com")) {// QQ 号码群的点击回调
                            webView.loadUrl(url);
                            return true;
                        }
                        return false;
                    }else if (url.startsWith("intent://")) {
                        String[] parts = url.split(";");
                        if (parts.length > 1) {
                            String[] scheme = parts[1].split("=");
                            if (scheme.length > 1) {
                                String schemeUrl = parts[0].replace("intent://", scheme[1] + "://");
                                // openExternalUrl always returns true, so once a scheme is found
                                // this branch consumes the URL even if no app handled it.
                                if (openExternalUrl(schemeUrl))
                                    return true;
                            }
                        }
                        return false;
                    } else if (url.startsWith("mqqwpa://")) {
                        try {
                            URI uri = new URI(url);
                            // Looks for a "uin" key in the query. For example, "a=1&uin=123"
                            // rebuilds a chat URL ending in "uin=123" and opens it.
                            String q = uri.getQuery();
                            if (q != null) {
                                String[] args = q.split("&");
                                for (int i = 0; i < args.length; i++) {
                                    String kv = args[i];
                                    String[] kvs = kv.split("=");
                                    if (kvs.length >= 2 && TextUtils.equals(kvs[0], "uin")) {
                                        String schemeUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + kvs[1];
                                        if (openExternalUrl(schemeUrl))
                                            return true;
                                    }
                                }
                            }
                            // Consumed even when the query is missing or has no uin. Only a
                            // URISyntaxException reaches the final return false.
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (openExternalUrl(url))
                        return true;
                }
                return false;
            }
        }

        //兼容低版本的请求拦截
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            // 用来跳转到其他APP的处理：与shouldOverrideUrlLoading一样，只在手指抬起后且允许打开外部应用时，回到主线程打开
            if (!url.startsWith("http") && !url.startsWith("https") && touchAction == MotionEvent.ACTION_UP && null != pageConfig && pageConfig.isExternalSchemeEnabled())//跳转到表的APP页面
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openExternalUrl(url);
                    }
                });
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Guards against a missing request or URL before converting it to a string.
            if (webResourceRequest == null || webResourceRequest.getUrl() == null || webResourceRequest.getUrl().toString() == null)
                return null;
            final String url = webResourceRequest.getUrl().toString();
            // Unlike the older overload, this one also requires "://" in the URL.
            if (!url.startsWith("http") && !url.startsWith("https") && url.contains("://") && touchAction == MotionEvent.ACTION_UP && null != pageConfig && pageConfig.isExternalSchemeEnabled())//跳转到表的APP页面
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openExternalUrl(url);
                    }
                });
            return null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 5秒后强制结束刷新状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.swipeRefreshLayout.setRefreshing(false);
                }
            }, 5000);
            // 处理ProgressBar的显隐藏.
            if (pageConfig != null && pageConfig.isPullRefreshEnabled()) {
                // 显示下拉刷新控件
                // 当页面加载进度加载完成时,关闭正在下拉刷新控件
                if (newProgress == 100) {
                    // At 100 the pull-to-refresh spinner and the progress bar are both hidden.
                    activity.swipeRefreshLayout.setRefreshing(false);
                    activity.progressBar.setVisibility(View.GONE);//网络加载进度指示
                } else {
                    if (!activity.swipeRefreshLayout.isRefreshing()) {//未在刷新时
                        activity.swipeRefreshLayout.setRefreshing(true);//显示刷新状态
                    }
                    // Style 1 is the only style that shows a determinate progress bar. Any other
                    // style keeps it hidden.
                    if (pageConfig.getProgressBarStyle() == 1){
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.progressBar.setProgress(newProgress);
                    }else {
                        activity.progressBar.setVisibility(View.GONE);//网络加载进度指示
                    }
                }
            }
            // The progress bar is also driven for style 1 when pull-to-refresh is disabled.
            if (null != pageConfig && pageConfig.getProgressBarStyle() == 1) {
                if (newProgress == 100) {
                    activity.progressBar.setVisibility(View.GONE);
                }else if (pageConfig.getProgressBarStyle() == 1){
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.progressBar.setProgress(newProgress);
                }else {
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Marks the load as failed only for http URLs, which onPageFinished later reports.
            if (!failingUrl.startsWith("http")) {
                // 非http地址交给外部应用打开
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                    // An intent is started only if some activity can resolve it. Otherwise the
                    // error is ignored.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.loadFailed = true;
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Each of these JavaScript hooks returns false, so the engine's default handling
            // applies.
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return false;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return false;
        }

        @Override
        public boolean onJsTimeout() {
            return false;
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
            return false;
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

        }

        @Override
        public void onHideCustomView() {
            // Undoes full-screen mode: remove the custom view, restore the saved UI flags and
            // orientation, then tell the engine through the callback, which is cleared so it fires
            // only once.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            if (decor != null && customView != null) {
                decor.removeView(customView);
            }
            customView = null;
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
            activity.setRequestedOrientation(requestedOrientation);
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }
    };
    }

    /**
     * 打开外部App
     *
     * @param url url
     * @return 总是返回true
     */
    private boolean openExternalUrl(final String url) {
        try {
            // A parse or start failure is caught. If no activity resolves the intent, nothing
            // opens, yet true is still returned, so callers that check the result always consume
            // the URL.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

            private void showChooserDialog() {
                // The option indexes map to the switch below: 0 photo, 1 gallery image, 2 video, 3
                // any file.
                if (!chooserShowing) {
                    chooserShowing = true;
                    String[] options = {"拍照", "图库", "拍视频", "文件管理器"};
                    // Cancelling the dialog runs ChooserCancelListener so the pending callback
                    // receives null and is cleared.
                    new AlertDialog.Builder(activity)
                            .setOnCancelListener(new ChooserCancelListener())
                            .setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is cleared before dispatching, so a later file
                                    // input can open the dialog again.
                                    chooserShowing = false;
                                    switch (which) {
                                        case 0:
                                            takePhotoWithPermission();
                                            break;
                                        case 1:
                                            pickImage();
                                            break;
                                        case 2:
                                            recordVideoWithPermission();
                                            break;
                                        case 3:
                                            pickFile();
                                            break;
                                    }
                                }
                            })
                            .show();
                }
            }

        private void takePhotoWithPermission() {
            // Asks for camera and storage permissions together. On grant, a() starts the photo
            // capture. On denial, b() shows a toast and runs the cancel path to release the
            // pending callback.
            com.hujiang.permissiondispatcher.a_2
                    .a(activity)
                    .a(new PermissionItem(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), new com.hujiang.permissiondispatcher.b() {
                        @Override
                        public void a() {
                            capturePhoto();
                        }

                        @Override
                        public void b() {
                            Toast.makeText(activity, "没有相机权限", Toast.LENGTH_LONG).show();
                            new ChooserCancelListener().onCancel(null);
                        }
                    });
        }

        /**
         * 申请权限后拍摄视频
         */
        private void recordVideoWithPermission() {
            // Same permission flow as for photos, except that a grant starts the video capture.
            com.hujiang.permissiondispatcher.a_2
                    .a(activity)
                    .a(new PermissionItem(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), new com.hujiang.permissiondispatcher.b() {
                        @Override
                        public void a() {
                            captureVideo();
                        }

                        @Override
                        public void b() {
                            Toast.makeText(activity, "没有相机权限", Toast.LENGTH_LONG).show();
                            new ChooserCancelListener().onCancel(null);
                        }
                    });
        }

        private void captureVideo() {
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Uses a timestamped file under a fixed folder on external storage. A missing file
            // gets its parent folders made first, and an existing one is deleted so the camera
            // writes fresh.
            String path = Environment.getExternalStorageDirectory().getPath() + "/DCloud/Images/" + System.currentTimeMillis() + ".mp4";
            File file = new File(path);
            if (!file.exists())
                file.getParentFile().mkdirs();
            else
                file.delete();
            // cameraUri is kept so the request-code-2 result in handleActivityResult can report
            // it.
            cameraUri = Uri.fromFile(file);
            video.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(video, 2);
        }

        private void pickFile() {
            // Any openable file type goes through the system chooser with request code 1.
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
            chooserIntent.setType("*/*");
            activity.startActivityForResult(
                    Intent.createChooser(chooserIntent, "File Chooser"), 1);
        }

        private void capturePhoto() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Same file preparation as captureVideo, with a .jpg name.
            String path = Environment.getExternalStorageDirectory().getPath() + "/DCloud/Images/" + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            if (!file.exists())
                file.getParentFile().mkdirs();
            else
                file.delete();
            cameraUri = Uri.fromFile(file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(takePictureIntent, 2);
        }

        private void pickImage() {
            // Like pickFile but limited to images, also with request code 1.
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
            chooserIntent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(chooserIntent, "File Chooser"), 1);
        }

        /**
         * 选择框取消时回传空结果
         */
        private class ChooserCancelListener implements DialogInterface.OnCancelListener {
            @Override
            public void onCancel(DialogInterface dialog) {
                chooserShowing = false;
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(null);
                    fileCallbackArray = null;
                }
            }
        }
}
