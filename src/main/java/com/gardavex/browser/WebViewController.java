/*
 * Runs the app's main WebView: it picks the start URL (the configured home URL, or a redirect URL
 * fetched from it), routes back and forward between the main view and a popup child view, and
 * reacts to page events through one PageListener that both views share. A touch listener turns
 * horizontal swipes of more than 100 pixels into history moves and passes each touch action to the
 * base class, and the URL hooks let a navigation through only when that action is ACTION_UP. File
 * inputs open a four-option dialog whose choices start activities with request code 1 (gallery,
 * file manager) or 2 (camera photo, video). The activity must forward onActivityResult so the
 * pending upload callback gets its result, and cancelling delivers null. Loading state lives in
 * MainActivity's public fields: onPageStarted clears loadFailed, onReceivedError sets it, and
 * onPageFinished reads it to choose the status shown.
 */
package com.gardavex.browser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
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
import com.gardavex.view.SystemWebView;
import com.gwaqw.qhqhw.R;
import com.hujiang.permissiondispatcher.PermissionItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * WebView控制器，负责WebView的设置和事件处理
 * ----------------------------------
 * 1.文件选择器
 * 2.长按菜单
 * 3.滑动手势
 * 4.下载
 * 5.网页加载进度条
 * ----------------------------------
 */
public class WebViewController extends BaseWebController
        implements DownloadListener {
    
    /**
     * MainActivity's public fields (homeUrl, redirectUrl, currentUrl, loadFailed, loadingView,
     * progressBar, swipeRefreshLayout, webViewContainer) are the state this controller shares with
     * the activity, and they are read and written directly.
     */
    private MainActivity activity;
    private AppConfig config;
    /**
     * The main WebView from the activity; setupWebView uses it without a null check, so it must be
     * non-null by then.
     */
    private SystemWebView webView;
    /**
     * Popup window the page opened through onCreateWindow; while it is non-null, goBack and
     * goForward act on it instead of the main view, and it is removed from webViewContainer when
     * its own history runs out or closeChildWebView runs.
     */
    private SystemWebView childWebView;
    /**
     * The decor view's system UI flags and the requested orientation, saved when a page enters a
     * fullscreen custom view and put back by onHideCustomView.
     */
    private int savedUiVisibility;
    private int savedOrientation;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP X to detect a horizontal
     * swipe.
     */
    private int touchDownX = 0;
    
    // 文件上传相关变量
    private Uri cameraOutputUri;
    /**
     * Pending multi-URI callback from onShowFileChooser; WebView expects onReceiveValue to be
     * called once, with a result or null, before it is cleared. cameraOutputUri above holds the
     * file the camera was told to write for request code 2.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * Single-URI callback in the same role; onActivityResult and the cancel listener deliver to it
     * when it is set.
     */
    private ValueCallback uploadCallback;
    
    /**
     * Only stores references; setupWebView must be called afterwards to load the start URL and
     * attach the listeners.
     */
    public WebViewController(MainActivity activity, AppConfig config, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.config = config;
    }


    /**
     * 初始化WebView
     */
    public void setupWebView() {
        // 初始化URL
        activity.homeUrl = config.getUrl();
        // homeUrl has to be assigned first because the fallback path in fetchRedirectUrl requests
        // activity.homeUrl to learn the redirect URL.
        loadUrlOrFallback(webView, activity.homeUrl, activity.redirectUrl);
        
        // 基础配置
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setSavePassword(true);
        // The listener created here is the same instance that onCreateWindow later attaches to any
        // child window.
        webView.setPageListener(createPageListener());
        
        // 兼容性配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio or video without a tap first.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        
        // 初始化各个功能模块
        initWebViewListeners();
        
        // 底部导航
        BottomMenuUtils.setup(activity, activity.bottomMenu, config);
    }
    
    /**
     * 初始化WebView的各种监听器
     */
    private void initWebViewListeners() {
        // 长按监听
        setupLongClickListener(webView);
        
        // 下载监听
        setDownloadListenerIfEnabled();
        
        // 滑动手势
        setTouchSwipeListener();
    }


    /**
     * 设置触摸事件监听,处理滑动手势   
     */
    private void setTouchSwipeListener(){
        if(webView != null){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every action is passed on before the swipe check so that the touchAction
                    // compared with ACTION_UP in shouldOverrideUrlLoading and
                    // shouldInterceptRequest reflects the latest event.
                    setTouchAction(event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            int touchUpX = (int) event.getX();
                            // Example: down at x=40 and up at x=200 gives 160 > 100, so with swipe
                            // navigation on the view goes back; a leftward swipe of the same size
                            // goes forward, and moves of 100 pixels or less do nothing.
                            if (touchUpX > touchDownX) {
                                if(touchUpX - touchDownX > 100){
                                    if(config.isSwipeNavigationEnabled()){
                                        if (webView.canGoBack()) {
                                            webView.goBack();
                                        } else {
                                            Log.i("MainActivity", "onTouch: 最后一页，没法后退啦");
                                        }
                                    }
                                }
                            }else if(touchUpX < touchDownX){
                                if(touchDownX - touchUpX > 100){
                                    if(config.isSwipeNavigationEnabled()){
                                        if (webView.canGoForward()) {
                                            webView.goForward();
                                        } else {
                                            Log.i("MainActivity", "onTouch: 最前一页，没法前进啦");
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event to the WebView, so scrolling, taps and link
                    // clicks keep working.
                    return false;
                }
            });
        }
    }


    /**
     * 设置下载监听
     */
    private void setDownloadListenerIfEnabled(){
        // Only when downloads are enabled does onDownloadStart below receive the downloads a page
        // starts.
        if(config != null && config.isDownloadEnabled()){
            webView.setDownloadListener(this);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        // The download is handed to whatever app handles ACTION_VIEW for the URL, and the user
        // agent, MIME type and size are ignored; if no app can take it, startActivity throws and
        // the exception is only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上一页
     */
    public void goBack(BackPressCallback callback) {
        // A popup child window comes first: its history is walked, and once it cannot go back it
        // is removed so the next back press reaches the main view.
        if (childWebView != null) {
            if (childWebView.canGoBack()) {
                childWebView.goBack();
            } else {
                activity.webViewContainer.removeView(childWebView);
                childWebView = null;
            }
        } else {
            // 主WebView的返回逻辑
            String currentUrl = webView.getUrl();

            if (webView != null && webView.canGoBack()) {
                WebBackForwardList historyList = webView.copyBackForwardList();

                // 处理重定向历史
                if (historyList != null && historyList.getCurrentIndex() > 0) {
                    // redirectCount counts history entries whose URL equals the current URL,
                    // starting from the newest entry; the walk ends at the first entry whose URL
                    // differs.
                    int redirectCount = 0;

                    // 从后往前检查重定向历史
                    for (int i = historyList.getSize() - 1;
                         i < historyList.getSize();
                         i--) {
                        WebHistoryItem item = historyList.getItemAtIndex(i);

                        String historyUrl = (item != null) ? item.getUrl() : null;

                        if (!TextUtils.equals(historyUrl, currentUrl)) {
                            break;
                        }
                        redirectCount++;
                    }

                    // Example: history [A, B, B] with current B gives redirectCount 2, so
                    // goBackOrForward(-2) lands on A; when every entry matches, the callback
                    // reports that going back is impossible; with no match it is a plain goBack.
                    if (redirectCount > 0) {
                        // 所有历史都是重定向，不允许返回
                        if (redirectCount == historyList.getSize()) {
                            if (callback != null) {
                                callback.onCannotGoBack();
                            }
                        } else {//返回到最后一个非重定向页面
                            webView.goBackOrForward(-redirectCount);
                        }
                    } else {
                        webView.goBack();
                    }
                }
            } else {
                // With no history left, the caller's callback decides what happens next.
                if (callback != null) {
                    callback.onCannotGoBack();
                }
            }
        }
    }

    /**
     * 处理文件选择结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results arrive here only if the activity forwards its onActivityResult; with no pending
        // callback they are dropped. result is null unless the picker returned RESULT_OK with
        // data.
        if (uploadCallback != null || uploadCallbackArray != null) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        
            // Request code 1 comes from openFilePicker and openImagePicker, and 2 from
            // capturePhoto and captureVideo.
            if (requestCode == 1) {
                // 文件选择结果处理
                if (uploadCallbackArray != null) {
                    // 处理多文件选择
                    handleFileChooserResult(requestCode, resultCode, intent);
                } else if (uploadCallback != null) {
                    try {
                        uploadCallback.onReceiveValue(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing after delivery keeps a callback from being answered twice.
                    uploadCallback = null;
                }
            } else if (requestCode == 2) {
                // 拍照结果处理（未拍摄时回传空结果）
                if (uploadCallbackArray != null) {
                    // Because EXTRA_OUTPUT was set, the camera result carries no URI of its own,
                    // so the path chosen before capture is reported; a cancelled capture reports
                    // null.
                    Uri[] uris = resultCode == Activity.RESULT_OK ? new Uri[]{cameraOutputUri} : null;
                    uploadCallbackArray.onReceiveValue(uris);
                    uploadCallbackArray = null;
                } else {
                    Uri outputUri = resultCode == Activity.RESULT_OK ? cameraOutputUri : null;
                    if (uploadCallback != null) {
                        try {
                            uploadCallback.onReceiveValue(outputUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uploadCallback = null;
                    }
                }
            }
        }
    }

    /**
     * 处理文件选择回调 (Android 5.0+)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // For request code 1 it builds the URI array from every ClipData item when several files
        // were picked; if the intent also has a data string, that single URI replaces the array. A
        // cancelled or empty result delivers null.
        if (requestCode == 1) {
            if (uploadCallbackArray != null) {
                Uri[] results = null;
                
                // 处理文件选择结果
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    
                    if (clipData != null) {
                        // 多文件选择
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    
                    // Example: a picker returning ClipData with two items and no data string
                    // yields two URIs, while one that only sets data yields one.
                    if (dataString != null) {
                        // 单文件选择
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                try {
                    uploadCallbackArray.onReceiveValue(results);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadCallbackArray = null;
            }
        } else if (requestCode == 2) {
            // 拍照/录像结果处理
            Uri[] results = new Uri[1];
            results[0] = cameraOutputUri;

            try {
                uploadCallbackArray.onReceiveValue(results);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadCallbackArray = null;
        }
    }

    //重新加载页面
    public void reload(){
        // Unlike reloadCurrentPage and retryLoad, this reloads the current entry through
        // WebView.reload rather than loadUrl.
        if (webView != null) {
            webView.reload();
        }

    }

    /**
     * 前进到下一页
     */
    public void goForward() {
        // Uses the same routing as goBack: a child window, when present, takes the forward step,
        // and nothing happens when there is no forward history.
        if (childWebView != null) {
            if (childWebView.canGoForward()) {
                childWebView.goForward();
            }
        } else {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }

    }

    /**
     * 关闭子窗口WebView
     */
    public void closeChildWebView() {
        // Removing the child view sends back and forward routing to the main view again, which is
        // then reset to the start URL instead of staying on its current page.
        activity.webViewContainer.removeView(childWebView);
        childWebView = null;
        //重新加载URL
        loadUrlOrFallback(webView, activity.homeUrl, activity.redirectUrl);
    }

    /**
     * 加载初始URL
     */
    public void loadInitialUrl() {
        // Makes the same start-URL choice as setupWebView but does not attach the listeners again.
        loadUrlOrFallback(webView, activity.homeUrl, activity.redirectUrl);
    }


    /**
     * 重新加载当前页面
     */
    public void reloadCurrentPage() {
        // Clearing loadFailed first keeps onPageFinished from showing an error left by an earlier
        // failure; onPageStarted also clears it once the new load begins.
        activity.loadFailed = false;
        String url = webView == null ? "" : webView.getUrl();
        // An empty URL falls back to the start URL, and loadUrlOrFallback does nothing when the
        // WebView is null.
        if (!TextUtils.isEmpty(url)) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            loadUrlOrFallback(webView, activity.homeUrl, activity.redirectUrl);
        }
    }


    /**
     * 尝试返回上一页
     */
    public void goBackIfPossible() {
        // Going back here depends on the swipe setting, so with swipe navigation off this does
        // nothing.
        if (config != null && config.isSwipeNavigationEnabled() && webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }


    /**
     * 重试加载
     */
    public void retryLoad() {
        // Same as reloadCurrentPage, except that loadFailed is left for onPageStarted to reset.
        String url = webView == null ? "" : webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            loadUrlOrFallback(webView, activity.homeUrl, activity.redirectUrl);
        }
    }


    public void onUserTouch() {
	}

	public void onResume() {
        // Forwards the activity's resume to the WebView by method name through WebViewLifecycle;
        // onPause below does the same for pause.
        WebViewLifecycle.callMethod(webView, "onResume");
	}

	/**
	 * Called on app exit: releases the WebView through WebViewLifecycle, then shows the exit
	 * message.
	 */
	public void onExit() {
        WebViewLifecycle.release(webView);
        ToastUtils.getInstance().show(MainApplication.getInstance().getString(R.string.you_have_exit_app));
	}

	public void onPause() {
        WebViewLifecycle.callMethod(webView, "onPause");
	}

    /**
     * 加载URL，如果配置启用则使用备用URL
     */
    public void loadUrlOrFallback(WebView webView, String defaultUrl, String redirectUrl) {
        // With dynamic start URL on, a known redirectUrl is loaded directly; if none is known yet,
        // fetchRedirectUrl asks the server and later loads the answer into the webView field, not
        // into the view passed here. Otherwise, or with no config, defaultUrl is loaded, and a
        // null view does nothing.
        if (webView != null) {
            if (config != null) {
                if (config.isDynamicStartUrl()) {
                    // 使用备用URL
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        webView.loadUrl(redirectUrl);
                    } else {
                        fetchRedirectUrl();
                    }
                } else {
                    webView.loadUrl(defaultUrl);
                }
            } else {
                webView.loadUrl(defaultUrl);
            }
        }
    }
    
    /**
     * 设置长按监听器
     */
    private void setupLongClickListener(final SystemWebView webView) {
        if (webView != null) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The hit-test type decides the result: for an image with QR scanning on, a
                    // scan starts and the press is consumed; UNKNOWN_TYPE is consumed unless long
                    // press is enabled, in which case default handling runs; every other type gets
                    // default handling.
                    WebView.HitTestResult result = WebViewController.this.webView.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        // 长按图片
                        if (!config.isQrCodeScanEnabled()){
                            return false;
                        }

                        // For image hit types getExtra holds the image source URL; without it
                        // there is nothing to scan.
                        String imageUrl = result.getExtra();
                        if (imageUrl == null) {
                            return false;
                        }

                        // 使用QrCodeScanner工具类进行二维码识别
                        QrCodeScanner.scan(activity, imageUrl, new QrCodeScanner.ScanResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // Only results that start with http after trimming and lowercasing
                                // are opened; text such as "Hello" is only shown in a toast.
                                if (!TextUtils.isEmpty(result) && result.trim().toLowerCase().startsWith("http")
                                        && WebViewController.this.webView != null) {
                                    ToastUtils.getInstance().show("扫描结果：" + result);
                                    WebViewController.this.webView.loadUrl(result);
                                } else {
                                    ToastUtils.getInstance().show("扫描结果：" + result + ",不是网址，无法打开");
                                }
                            }

                        });
                        // Returning true marks the long press as handled, so no default action
                        // follows.
                        return true;

                    } else if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        // 未知类型
                        if (config.isLongPressEnabled()) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
            });
        }
    }


    /**
     * 获取重定向URL
     */
	private void fetchRedirectUrl() {

        // Runs only when the home URL starts with http; otherwise nothing is requested and the
        // loading view stays as it is.
        if (activity != null && !TextUtils.isEmpty(activity.homeUrl) && activity.homeUrl.startsWith("http")) {

            // activity.homeUrl is the argument given to a(...); the anonymous callback sends its
            // a() to onRequestFail and its b() to onRequestSuccess, casting the response object to
            // String.
            new com.hujiang.restvolley.webapi.a.a_2(activity).a(activity.homeUrl)
                    .a(new com.hujiang.restvolley.webapi.a_2() {
                @Override
                public void a(int code, Object response, Map headers,
                              boolean isCache, long storageTime, String data) {
                    onRequestFail(code, (String) response, headers, isCache, storageTime, data);
                }

                @Override
                public void b(int code, Object response, Map headers,
                              boolean isCache, long storageTime, String data) {
                    onRequestSuccess(code, (String) response, headers, isCache, storageTime, data);
                }

                public void onRequestSuccess(int code, String response, Map<String, String> headers,
                              boolean isCache, long storageTime, String data) {
                    // The response body itself is the redirect target: storing it in
                    // activity.redirectUrl lets later calls to loadUrlOrFallback load it directly
                    // without another request, and a body that does not start with http is shown
                    // as a loading error.
                    if (!TextUtils.isEmpty(response) && response.startsWith("http")) {
                        activity.redirectUrl = response;
                        webView.loadUrl(activity.redirectUrl);
                    } else {
                        activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR,
                            activity.getString(R.string.web_browser_loading_fail));
                    }
                }

                public void onRequestFail(int errorCode, String errorMessage, Map<String, String> headers,
                              boolean isCache, long storageTime, String data) {
                    activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR,
                        activity.getString(R.string.web_browser_loading_fail));
                }
            });
		}
	}
	
	/**
	 * 创建用于文件选择器和自定义视图
	 */
    private SystemWebView.PageListener createPageListener() {
        // One listener instance serves the main view and every child window, so customView and
        // customViewCallback are shared and only one fullscreen view can be active across them.
        return new SystemWebView.PageListener() {
            
            private View customView;
            private WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                            WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept until a picker result, a cancel or a permission handler
                // answers it; returning true tells the WebView the app will answer.
                uploadCallbackArray = valueCallback;
                showFileChooserDialog();
                return true;
            }

            // 窗口处理
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                           Message resultMsg) {
                // The new window gets its own WebView with this same listener; the
                // WebViewTransport message hands it back so WebView loads the popup's content into
                // it, and adding it full-size to webViewContainer shows it.
                childWebView = new SystemWebView(activity);
                childWebView.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                );
                childWebView.setPageListener(this);
                setupLongClickListener(childWebView);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                resultMsg.sendToTarget();
                activity.webViewContainer.addView(childWebView);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("rkk", "onPageStarted: "+ url);
                // Each new load starts as not failed; onReceivedError may set the flag before
                // onPageFinished reads it.
                activity.loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("rkk", "onPageFinished: "+ url);
                // 停止下拉刷新动画
                activity.swipeRefreshLayout.setRefreshing(false);
                activity.currentUrl = url;
                if (activity.loadFailed) {
                    // A failed load shows the generic error when a network is available and the
                    // no-network error otherwise; a successful load hides the loading view.
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        activity.loadingView.showStatus(LoadingStatus.STATUS_ERROR, 
                            activity.getString(R.string.web_browser_loading_fail));
                    } else {
                        activity.loadingView.showStatus(LoadingStatus.STATUS_NETWORK_ERROR, 
                            activity.getString(R.string.web_browser_loading_fail_no_network));
                    }
                } else {
                    activity.loadingView.showStatus(LoadingStatus.STATUS_GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation reported while the last recorded touch action is not ACTION_UP is
                // cancelled by returning true; a load that follows a tap passes, because the last
                // action is then ACTION_UP.
                Log.e("rkk", "shouldOverrideUrlLoading: " + touchAction);
                // 只处理手指抬起后触发的跳转，其余一律拦截
				if(touchAction != MotionEvent.ACTION_UP)
					return true;



				Log.e("rkk", "shouldOverrideUrlLoading: " + url);

                // 处理特殊协议
                if (config != null && config.isExternalSchemeEnabled()) {
                    // With external schemes on, non-http URLs are converted and handed to other
                    // apps, while http(s) URLs fall through to return false and load normally,
                    // apart from the wpa host check below.
                    if ( !url.startsWith("http")) {
                        if (url.startsWith("intent://")) {
                            String[] parts = url.split(";");
                            if ( parts.length > 1) {
                                String[] scheme = parts[1].split("=");
                                if (scheme.length > 1) {
                                    String schemeUrl = parts[0].replace("intent://", scheme[1] + "://");
                                    return openExternalUrl(schemeUrl);
                                }
                            }
                        } else if (url.startsWith( "mqqwpa://" ) ) {
                            // 处理QQ链接
                            try {
                                String query = new URI(url).getQuery();
                                if (query != null){
                                    String[] params = query.split("&");
                                    for (int i = 0; i < params.length; i++) {
                                        String param = params[i];
                                        String[] keyValue = param.split("=");
                                        if (keyValue.length >= 2 && TextUtils.equals(keyValue[0], "uin")) {
                                            String schemeUrl = "mqqwpa://im/chat?uin=" + keyValue[1];
                                            if(openExternalUrl(schemeUrl)){
                                                return true;
                                            }
                                        }
                                    }
                                }
                                return true;
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Any other scheme, such as tel: or mailto:, goes to a matching
                                // app if one exists; the URL is consumed either way, so the
                                // WebView never tries to load it.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    } else {
                        if (url.contains("wpa.qq.com")) {
                            if(config != null && config.isExternalSchemeEnabled()){
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                // 处理非HTTP/HTTPS协议：与shouldOverrideUrlLoading一样，只在手指抬起后且允许打开外部应用时，回到主线程打开
                if (!url.startsWith("http") && !url.startsWith("https")
                        && touchAction == MotionEvent.ACTION_UP && config != null && config.isExternalSchemeEnabled()) {
                    // WebView calls shouldInterceptRequest off the main thread, so the external
                    // open is posted to the UI thread; returning null still lets the WebView
                    // handle the request itself.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openExternalUrl(url);
                        }
                    });
                }
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptResourceRequest(WebView view,
                                                 WebResourceRequest request) {
                return null;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.e("rkk", "onProgressChanged: " + progress);
                // Two passes share the progress bar. With pull refresh on, reaching 100 also stops
                // the refresh spinner. With bar style 1 the bar shows progress and hides at 100:
                // at 40 it is visible at 40, while any other style with pull refresh on keeps it
                // hidden.
                if (config != null && config.isPullRefreshEnabled()) {
                    if (progress == 100) {
                        activity.swipeRefreshLayout.setRefreshing(false);
                        activity.progressBar.setVisibility(View.GONE);
                    } else {
                        if (config.getProgressBarStyle() == 1) {
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.progressBar.setProgress(progress);
                        } else {
                            activity.progressBar.setVisibility(View.GONE);
                        }
                    }
                }

                if (config != null && config.getProgressBarStyle() == 1) {
                    if (progress == 100) {
                        activity.progressBar.setVisibility(View.GONE);
                    } else {
                        if (config.getProgressBarStyle() == 1) {
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.progressBar.setProgress(progress);
                        } else {
                            activity.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                         String failingUrl) {
                // Only http(s) failures mark the page as failed for onPageFinished; a failing
                // custom-scheme URL is offered to an external app instead.
                if (failingUrl.startsWith("http")) {
                    activity.loadFailed = true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                      JsResult result) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                     JsResult result) {
                return false;
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                       JsResult result) {
                return false;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second show request while one view is active hides the current view and does
                // not show the new one.
                if (customView != null) {
                    onHideCustomView();
                } else {
                    customView = view;
                    // The UI flags and orientation are saved before they change so
                    // onHideCustomView can restore them.
                    savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                    savedOrientation = activity.getRequestedOrientation();
                    customViewCallback = callback;

                    // The fullscreen view is added full-size to the decor view, covering the whole
                    // activity.
                    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                    if (decorView != null && customView != null) {
                        decorView.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    
                    if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                        // The flag set depends on the API level, and every branch hides the
                        // navigation bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.getWindow().getDecorView()
                                .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
                                    View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        } else {
                            activity.getWindow().getDecorView()
                                .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
                                    View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                        }
                    }

                    // Fullscreen content is held in landscape until onHideCustomView restores
                    // savedOrientation.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView in order: removes the view, restores the flags and
                // orientation, then calls onCustomViewHidden once and drops the callback.
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                if (decorView != null && customView != null) {
                    decorView.removeView(customView);
                }
                customView = null;
                
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
                }
                
                activity.setRequestedOrientation(savedOrientation);
                
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }
        };
    }
    
    /**
     * 打开外部URL
     */
    private boolean openExternalUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when no app can open the URL, so callers always treat it as handled.
        return true;
    }
    
    /**
     * 显示文件选择对话框
     */
    private void showFileChooserDialog() {
        // Option indices match the switch below: 0 camera photo, 1 gallery, 2 camera video, 3 any
        // file.
        String[] options = {"拍照", "图库", "拍视频", "文件管理器"};
        // Cancelling the dialog answers the pending callback with null through
        // ChooserCancelListener, while picking an option leaves it pending until onActivityResult.
        new AlertDialog.Builder(activity)
            .setOnCancelListener(new ChooserCancelListener())
            .setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            requestPhotoPermission();
                            break;
                        case 1:
                            openImagePicker();
                            break;
                        case 2:
                            requestVideoPermission();
                            break;
                        case 3:
                            openFilePicker();
                            break;
                    }
                }
            })
            .show();
    }
    
    /**
     * 选择取消监听器
     */
    private class ChooserCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Answers whichever upload callback is pending with null and clears it; the dialog
            // argument is unused, which lets the permission handlers call it with null.
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
        }
    }
    
    /**
     * 请求拍照权限
     */
    private void requestPhotoPermission() {
        // Camera and external storage permissions are requested together; the anonymous handler's
        // a() starts capturePhoto, and its b() shows a toast and cancels the pending upload.
        com.hujiang.permissiondispatcher.a_2.a(activity)
            .a(new PermissionItem(
                Manifest.permission.CAMERA, 
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 
                new com.hujiang.permissiondispatcher.b() {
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
     * 请求录像权限
     */
    private void requestVideoPermission() {
        // Same request as requestPhotoPermission, except that a() starts captureVideo.
        com.hujiang.permissiondispatcher.a_2.a(activity)
            .a(new PermissionItem(
                Manifest.permission.CAMERA, 
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 
                new com.hujiang.permissiondispatcher.b() {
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
    
    /**
     * 打开文件选择器
     */
    private void openFilePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
    }
    
    /**
     * 拍照
     */
    private void capturePhoto() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name uses the current time in milliseconds, so each capture gets a new path;
        // missing parent directories are created, and an existing file with that name is deleted
        // first.
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCloud/Images/"
                + System.currentTimeMillis() + ".jpg";

        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            file.delete();
        }

        // cameraOutputUri has to be set before the camera starts, because the request code 2
        // result carries no URI of its own.
        cameraOutputUri = Uri.fromFile(file);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        activity.startActivityForResult(camera, 2);
    }
    
    /**
     * 录像
     */
    private void captureVideo() {
        // Same as capturePhoto with a video intent and an .mp4 name; it also overwrites
        // cameraOutputUri, so only the latest capture's file is reported.
        Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCloud/Images/"
                + System.currentTimeMillis() + ".mp4";

        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            file.delete();
        }

        cameraOutputUri = Uri.fromFile(file);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        activity.startActivityForResult(camera, 2);
    }
    
    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        Intent imagePicker = new Intent(Intent.ACTION_GET_CONTENT);
        imagePicker.addCategory(Intent.CATEGORY_OPENABLE);
        // Uses the same request code 1 as openFilePicker, limited to images.
        imagePicker.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(imagePicker, "File Chooser"), 1);
    }
}
