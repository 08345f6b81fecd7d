/*
 * Hosts the app's single web page screen and routes almost every user action to one of two WebView
 * engines. onCreate reads appConfig, picks the X5 view or the system view from the web view type,
 * hides the other one and builds the matching controller. After that, back, reload, retry,
 * slide-back, pull-to-refresh, URL loads and the lifecycle calls check useX5 and forward to that
 * controller. The same config styles the status bar, toolbar, progress indicator, side drawer,
 * bottom menu and toolbar buttons. Button and sidebar actions go through UrlOpener, which calls
 * back into the Callback methods here. Links that are not http are handed to the system with
 * ACTION_VIEW intents.
 */
package com.gardavex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardavex.MainApplication;
import com.gardavex.browser.WebPageController;
import com.gardavex.browser.WebViewController;
import com.gardavex.callback.BackPressCallback;
import com.gardavex.handler.MessageHandler;
import com.gardavex.js.JsInjector;
import com.gardavex.model.AppConfig;
import com.gardavex.model.LoadingStatus;
import com.gardavex.model.SideBarItem;
import com.gardavex.util.AppInitializer;
import com.gardavex.util.BottomMenuUtils;
import com.gardavex.util.DebugUtils;
import com.gardavex.util.DrawerUtils;
import com.gardavex.util.FullScreenUtils;
import com.gardavex.util.ShareUtils;
import com.gardavex.util.ToastUtils;
import com.gardavex.util.UrlOpener;
import com.gardavex.view.ViewUtils;
import com.gardavex.util.WebViewHelper;
import com.gardavex.view.KeyboardChangeLayout;
import com.gardavex.view.MSWebViewLoadingView;
import com.gardavex.view.SystemWebView;
import com.gardavex.view.WebViewBase;
import com.gardavex.view.X5WebView;
import com.gwaqw.qhqhw.R;
import com.mikepenz.materialdrawer.d;
import com.qmuiteam.qmui.c.i;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own refresh listener, click listener, UrlOpener callback and loading-view
 * listener, so toolbar taps, pull gestures, retry taps and config-driven actions all land in
 * methods of this class.
 */
public class MainActivity extends SlideBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UrlOpener.Callback, MSWebViewLoadingView.OnLoadingViewClickListener {
	
	// ========================================================================
	// Fields
	// ========================================================================
	
	/** 滚动刷新布局 */
	public SwipeRefreshLayout swipeRefreshLayout;
	
	/** 标题文本 */
	public TextView titleTextView;
	
	/** 加载视图 */
	public MSWebViewLoadingView loadingView;
	
	/** 底部菜单容器 */
	public LinearLayout bottomMenu;
	
	/**
	 * Thin bar used instead of loadingView when the progress bar style is 1; the other one is
	 * hidden in that case.
	 */
	public ProgressBar progressBar;
	
	/** WebView容器 */
	public FrameLayout webViewContainer;
	
	/** 消息处理器 */
	public MessageHandler handler = new MessageHandler(this);
	
	/**
	 * Passed as the fallback argument to both controllers' load methods with every link; this
	 * class only reads it.
	 */
	public String redirectUrl;
	
	public String homeUrl;
	
	public boolean loadFailed;
	
	/**
	 * Read by onRetry: when it is empty the start page is loaded again, otherwise the current page
	 * is refreshed. This class never assigns it.
	 */
	public String currentUrl;
	
	/**
	 * The four toolbar icon slots. The left first and right second slots also carry built-in
	 * actions in onClick, until setupNavigationButtons replaces their listeners.
	 */
	private ImageView leftFirstImageView;
	private ImageView leftSecondImageView;
	private ImageView rightFirstImageView;
	private ImageView rightSecondImageView;
	
	/**
	 * Time of the previous title tap. A gap of more than 600 ms resets titleClickCount, so only
	 * quick runs of taps count.
	 */
	private long lastTitleClickTime;
	private int titleClickCount;
	
	/** 键盘布局 */
	private KeyboardChangeLayout keyboardLayout;
	
	/** WebView控制器（X5内核） */
	private WebPageController x5Controller;
	
	/** WebView控制器（系统内核） */
	private WebViewController systemController;
	
	/**
	 * Time of the last back press that found no page history, used by back mode 1 to detect a
	 * second press within 500 ms. It starts at 0, so the first press always shows the toast.
	 */
	private long lastBackPressTime;
	
	/** X5 WebView */
	private X5WebView x5WebView;
	
	/** 系统WebView */
	private SystemWebView systemWebView;
	
	/** 工具栏 */
	private View toolbar;
	
	/** 屏幕方向 */
	private int orientation;
	
	/**
	 * Built over whichever WebView is active, at the very end of onCreate.
	 */
	private WebViewHelper webViewHelper;
	
	/**
	 * Stays null when the config has no sidebar items; toggleSideBar and the sidebar row clicks
	 * both check for null before using it.
	 */
	private com.mikepenz.materialdrawer.c drawer;
	
	/**
	 * Set to 1 on every sidebar row click, together with the controller's own selected menu.
	 */
	private int selectedMenuIndex = 1;
	
	/** 是否使用X5内核 */
	private boolean useX5;
	// ========================================================================
	// Lifecycle Methods
	// ========================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before bindViews, because every findViewById below would
		// otherwise return null.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		initSlideBack();
		
		i.a(this);
		
		// The full-screen window flag is set before the views are bound. FullScreenUtils.apply
		// runs later, once the web view is set up.
		if (appConfig != null && appConfig.isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Views must be bound before applyStatusBarStyle, which paints keyboardLayout, and before
		// the engine choice below, which toggles both WebViews.
		bindViews();
		applyStatusBarStyle();
		
		// 根据配置选择X5内核或系统内核
		if (appConfig != null && appConfig.getWebViewType() == 1) {
			useX5 = true;
			systemWebView.setVisibility(View.GONE);
			x5WebView.setVisibility(View.VISIBLE);
			x5Controller = new WebPageController(this, appConfig, x5WebView);
		} else {
			useX5 = false;
			systemWebView.setVisibility(View.VISIBLE);
			x5WebView.setVisibility(View.GONE);
			systemController = new WebViewController(this, appConfig, systemWebView);
		}
		
		// Needs the controller created just above, because it calls setupWebView on it.
		setupWebViewAndToolbar();
		// Runs once with the start-up configuration so that orientation is set before the keyboard
		// listener reads it.
		applyConfiguration(getResources().getConfiguration());
		
		if (appConfig != null && appConfig.isFullScreen()) {
			FullScreenUtils.apply(this);
		}
		
		if (DebugUtils.isDebugEnabled(this)) {
			DebugUtils.showDebugInfo(this);
		}
		
		// A start URL that does not begin with "http" is not loaded in the page. It is offered to
		// other apps through an ACTION_VIEW intent instead.
		if (appConfig != null && appConfig.getStartUrl() != null && !appConfig.getStartUrl().startsWith("http")) {
			openExternalUrl(appConfig.getStartUrl());
		}
		
		// Storage access is requested at runtime on Android 6.0 and later. Request code 201 is
		// matched in onRequestPermissionsResult, which only reacts to a denial.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (android.support.v4.content.a_2.b(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, 201);
			}
		}
		
		// Without an immersive status bar, the content root is asked to fit system windows so it
		// is laid out below the bars.
		if (!appConfig.isImmersiveStatusBar()) {
			setSystemWindowsFit(this, true);
		}
		setupSideBarMenu();
		
		// The engine chosen above is fixed for the life of the activity, so the script injection
		// and the helper are bound to that one view only.
		WebViewBase activeWebView = useX5 ? x5WebView : systemWebView;
		JsInjector.inject(this, activeWebView);
		this.webViewHelper = new WebViewHelper(activeWebView);
		AppInitializer.init(this);
	}
	
	/**
	 * Acts on the first child of the content frame, which is the root of the layout set with
	 * setContentView. It does nothing if no layout has been set yet.
	 */
	public static void setSystemWindowsFit(Activity activity, boolean fits) {
		ViewGroup viewGroup = activity.findViewById(android.R.id.content);
		View rootView = viewGroup.getChildAt(0);
		if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rootView.setFitsSystemWindows(fits);
		}
	}
	
	/**
	 * Adds top padding equal to the status bar height so content is not drawn under a translucent
	 * bar. The padding is only applied on KitKat and later.
	 */
	protected void applyStatusBarPadding(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.setPadding(0, getStatusBarHeight(getBaseContext()), 0, 0);
		}
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
	 * the name is not found, and the method then returns a height of 0.
	 */
	public int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = 0;
		if (resourceId > 0) {
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
	
	/**
	 * Reads the config from MainApplication.getConfig() rather than from the appConfig field.
	 * Color.parseColor throws IllegalArgumentException on a malformed color string. A text mode of
	 * 0 or 1 picks one of two calls, and any other value leaves the bar text as it is.
	 */
	private void applyStatusBarStyle() {
		AppConfig config = MainApplication.getConfig();
		if (config != null && !TextUtils.isEmpty(config.getStatusBarColor())) {
			keyboardLayout.setBackgroundColor(Color.parseColor(config.getStatusBarColor()));
			if (!TextUtils.isEmpty(config.getStatusBarColor())) {
				switch (config.getStatusBarTextMode()) {
					case 0:
						i.c(this);
						break;
					case 1:
						i.b(this);
						break;
				}
			}
		}
	}
	
	
	// ========================================================================
	// Sidebar Menu Setup
	// ========================================================================
	
	private void setupSideBarMenu() {
		// The drawer is only built when there is at least one sidebar item; with an empty list,
		// drawer stays null and toggleSideBar shows a notice instead.
		if (appConfig != null && appConfig.getSideBarItems().size() > 0) {
			View headerView = LayoutInflater.from(this).inflate(R.layout.side_bar_header, null);
			headerView.setBackgroundColor(Color.parseColor(appConfig.getSideBarColor()));
			headerView.findViewById(R.id.headerIconImageView).setVisibility(appConfig.isSideBarIconShown() ? View.VISIBLE : View.GONE);
			((ListView) headerView.findViewById(R.id.listview)).setAdapter(new SideBarAdapter(this, appConfig.getSideBarItems()));
			
			// The width comes from the config through DrawerUtils and is passed into the drawer
			// builder below.
			int sidebarWidth = DrawerUtils.getDrawerWidth(appConfig);
			drawer = new d()
					.a(this)
					.c(true)
					.b(sidebarWidth)
					.a(headerView)
					.d(true)
					.e(true)
					.e();
		}
	}
	
	/**
	 * 分享当前页面
	 */
	private void shareCurrentPage(ShareUtils.ShareType shareType) {
		// The configured share title and URL win. Only when both are empty are the page's title
		// and URL used. For example, a configured title with an empty URL is shared as that title
		// with an empty URL and empty text.
		String shareTitle = appConfig.getShareTitle();
		String shareText = "";
		String shareUrl = appConfig.getShareUrl();
		
		if (TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareUrl)) {
			shareTitle = useX5 ? x5WebView.getTitle() : systemWebView.getTitle();
			shareText = useX5 ? x5WebView.getUrl() : systemWebView.getUrl();
			shareUrl = useX5 ? x5WebView.getUrl() : systemWebView.getUrl();
		}
		ShareUtils.share(this, shareTitle, shareText, shareUrl, shareType);
	}
	
	
	// ========================================================================
	// View Binding and Setup
	// ========================================================================
	
	private void bindViews() {
		// Both WebViews are in the layout at all times; onCreate hides the one that is not in use.
		keyboardLayout = findViewById(R.id.activity_main);
		x5WebView = findViewById(R.id.webview);
		systemWebView = findViewById(R.id.mswebview); // MSWebView即系统WebView
		loadingView = findViewById(R.id.loading_view);
		titleTextView = findViewById(R.id.title_text_view);
		toolbar = findViewById(R.id.activity_main_toolbar);
		swipeRefreshLayout = findViewById(R.id.swipe_container);
		bottomMenu = findViewById(R.id.bottomMenu);
		webViewContainer = findViewById(R.id.WebViewLayout);
		progressBar = findViewById(R.id.progressBar);
		leftFirstImageView = findViewById(R.id.leftFirstImageView);
		leftSecondImageView = findViewById(R.id.leftSecondImageView);
		rightFirstImageView = findViewById(R.id.rightFirstImageView);
		rightSecondImageView = findViewById(R.id.rightSecondImageView);
		// Top padding is only needed when the layout is neither immersive nor full screen;
		// otherwise the content is meant to extend under the bar.
		if (appConfig != null && !appConfig.isImmersiveStatusBar() && !appConfig.isFullScreen()) {
			applyStatusBarPadding(keyboardLayout);
		}
	}
	
	private void setupWebViewAndToolbar() {
		// Style 1 uses the thin progress bar and hides loadingView. Every other style uses
		// loadingView, whose spinner is tinted with the configured color or with a fixed default.
		if (appConfig != null && appConfig.getProgressBarStyle() == 1) {
			progressBar.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(appConfig.getProgressColor())) {
				final int color = Color.parseColor(appConfig.getProgressColor());
				ColorDrawable colorDrawable = new ColorDrawable(color);
				// The color drawable is clipped horizontally from the left, so the visible width
				// follows the drawable's level, which the progress bar drives.
				ClipDrawable clipDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				progressBar.setProgressDrawable(clipDrawable);
				// 10000 is the maximum drawable level, so the full color is shown until the
				// progress bar sets its own level.
				clipDrawable.setLevel(10000);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(appConfig.getProgressColor())) {
				final int color = Color.parseColor(appConfig.getProgressColor());
				if (loadingView.getProgressBar() != null) {
					// MULTIPLY applies the configured color to the spinner's indeterminate
					// drawable.
					loadingView.getProgressBar().getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				}
			} else if (loadingView.getProgressBar() != null) {
				loadingView.getProgressBar().getIndeterminateDrawable().setColorFilter(-6710887, PorterDuff.Mode.MULTIPLY);
			}
		}
		if (appConfig != null) {
			toolbar.setVisibility(appConfig.isToolbarShown() ? View.VISIBLE : View.GONE);
			if (!TextUtils.isEmpty(appConfig.getToolbarColor())) {
				toolbar.setBackgroundColor(Color.parseColor(appConfig.getToolbarColor()));
			}
			
			if (!TextUtils.isEmpty(appConfig.getTitleColor())) {
				titleTextView.setTextColor(Color.parseColor(appConfig.getTitleColor()));
			} else {
				// With no title color, only the left first icon is tinted with a fixed color; the
				// title keeps the text color from its layout.
				ViewUtils.setTint(leftFirstImageView, -16417809);
			}
			
			titleTextView.setText(appConfig.getTitle());
			// Runs after the engine has been chosen, because clearWebViewCache clears only the
			// active WebView.
			if (appConfig.isClearCacheOnStart()) {
				clearCookies(this);
				clearWebViewCache();
			}
			
			swipeRefreshLayout.setEnabled(appConfig.isPullRefreshEnabled());
			swipeRefreshLayout.setColorSchemeColors(Color.BLUE);
			swipeRefreshLayout.setOnRefreshListener(this);
			// The refresh gesture may only start when the page is scrolled to the top. The X5 view
			// reports its scroll position through its inner getView(), so that is what gets
			// checked.
			swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
				@Override
				public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
					if (useX5) { // 使用X5内核
						return x5WebView != null && x5WebView.getView() != null && x5WebView.getView().getScrollY() > 0;
					} else {
						return systemWebView != null && systemWebView.getScrollY() > 0;
					}
				}
			});
			
			// 初始化WebView控制器
			if (useX5) {
				x5Controller.setupWebView();
				x5WebView.setVisibility(View.VISIBLE);
			} else {
				systemWebView.setVisibility(View.VISIBLE);
				systemController.setupWebView();
			}
		}
		
		// The loading status is shown right away, and message 10001 is posted to handler with a
		// delay of 3000 ms.
		loadingView.showStatus(LoadingStatus.STATUS_LOADING);
		handler.sendEmptyMessageDelayed(10001, 3000);
		
		// These default listeners stay in place only for slots that setupNavigationButtons does
		// not reconfigure. A configured button gets a new listener that replaces onClick.
		leftFirstImageView.setOnClickListener(this);
		rightSecondImageView.setOnClickListener(this);
		loadingView.setOnLoadingViewClickListener(this);
		rightFirstImageView.setOnClickListener(this);
		leftSecondImageView.setOnClickListener(this);
		titleTextView.setOnClickListener(this);
		
		setupKeyboardListener();
		setupNavigationButtons();
	}
	
	/**
	 * Only lists of exactly one or two buttons are applied; an empty list, or one with three or
	 * more entries, leaves the slots untouched. An entry with an empty icon name is skipped. Icons
	 * are found by drawable name through getIdentifier.
	 */
	private void setupNavigationButtons() {
		if (appConfig != null) {
			final List<AppConfig.ToolbarButton> leftButtons = appConfig.getLeftButtons();
			if (leftButtons != null && leftButtons.size() > 0) {
				// A single left button goes in the first slot, and the second slot is hidden.
				if (leftButtons.size() == 1) {
					if (!TextUtils.isEmpty(leftButtons.get(0).getIcon())) {
						leftFirstImageView.setVisibility(View.VISIBLE);
						leftSecondImageView.setVisibility(View.GONE);
						int resId = getResources().getIdentifier(leftButtons.get(0).getIcon(), "drawable", getPackageName());
						leftFirstImageView.setImageResource(resId);
						leftFirstImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The action string goes to UrlOpener, which calls back into this
								// activity's Callback methods, such as loadUrl or share.
								UrlOpener.open(leftButtons.get(0).getAction(), MainActivity.this);
							}
						});
					}
				} else if (leftButtons.size() == 2) {
					if (!TextUtils.isEmpty(leftButtons.get(0).getIcon())) {
						leftFirstImageView.setVisibility(View.VISIBLE);
						int resId = getResources().getIdentifier(leftButtons.get(0).getIcon(), "drawable", getPackageName());
						leftFirstImageView.setImageResource(resId);
						leftFirstImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								UrlOpener.open(leftButtons.get(0).getAction(), MainActivity.this);
							}
						});
					}
					if (!TextUtils.isEmpty(leftButtons.get(1).getIcon())) {
						leftSecondImageView.setVisibility(View.VISIBLE);
						int resId = getResources().getIdentifier(leftButtons.get(1).getIcon(), "drawable", getPackageName());
						leftSecondImageView.setImageResource(resId);
						leftSecondImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								UrlOpener.open(leftButtons.get(1).getAction(), MainActivity.this);
							}
						});
					}
				}
			}
			final List<AppConfig.ToolbarButton> rightButtons = appConfig.getRightButtons();
			if (rightButtons != null && rightButtons.size() > 0) {
				// A single right button goes in the outer second slot, and the first slot is
				// hidden.
				if (rightButtons.size() == 1) {
					if (!TextUtils.isEmpty(rightButtons.get(0).getIcon())) {
						rightFirstImageView.setVisibility(View.GONE);
						rightSecondImageView.setVisibility(View.VISIBLE);
						int resId = getResources().getIdentifier(rightButtons.get(0).getIcon(), "drawable", getPackageName());
						rightSecondImageView.setImageResource(resId);
						rightSecondImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								UrlOpener.open(rightButtons.get(0).getAction(), MainActivity.this);
							}
						});
					}
				} else if (rightButtons.size() == 2) {
					if (!TextUtils.isEmpty(rightButtons.get(0).getIcon())) {
						int resId = getResources().getIdentifier(rightButtons.get(0).getIcon(), "drawable", getPackageName());
						rightFirstImageView.setVisibility(View.VISIBLE);
						rightFirstImageView.setImageResource(resId);
						rightFirstImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								UrlOpener.open(rightButtons.get(0).getAction(), MainActivity.this);
							}
						});
					}
					if (!TextUtils.isEmpty(rightButtons.get(1).getIcon())) {
						int resId = getResources().getIdentifier(rightButtons.get(1).getIcon(), "drawable", getPackageName());
						rightSecondImageView.setVisibility(View.VISIBLE);
						rightSecondImageView.setImageResource(resId);
						rightSecondImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								UrlOpener.open(rightButtons.get(1).getAction(), MainActivity.this);
							}
						});
					}
				}
			}
			// 设置导航按钮颜色
			if (!TextUtils.isEmpty(appConfig.getTitleColor())) {
				ViewUtils.setTint(leftFirstImageView, Color.parseColor(appConfig.getTitleColor()));
				ViewUtils.setTint(leftSecondImageView, Color.parseColor(appConfig.getTitleColor()));
				ViewUtils.setTint(rightFirstImageView, Color.parseColor(appConfig.getTitleColor()));
				ViewUtils.setTint(rightSecondImageView, Color.parseColor(appConfig.getTitleColor()));
			}
		}
	}

	/**
	 * Frees screen space while typing. The bottom menu is hidden when the keyboard opens, but only
	 * in portrait, because in landscape applyConfiguration decides its visibility. It is shown
	 * again when the keyboard closes.
	 */
	private void setupKeyboardListener() {
		keyboardLayout.setOnKeyboardListener(new KeyboardChangeLayout.OnKeyboardListener() {
			@Override
			public void onKeyboardShown() {
				if (MainActivity.this.bottomMenu != null
						&& MainActivity.this.appConfig.getBottomMenuItems().size() > 0
						&& MainActivity.this.appConfig.isBottomMenuShown()) {
					if (MainActivity.this.orientation == Configuration.ORIENTATION_PORTRAIT) {
						MainActivity.this.bottomMenu.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onKeyboardHidden() {
				if (MainActivity.this.bottomMenu != null
						&&MainActivity.this.appConfig.getBottomMenuItems().size() > 0
						&& MainActivity.this.appConfig.isBottomMenuShown()) {
					MainActivity.this.bottomMenu.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	// ========================================================================
	// WebView Navigation and Lifecycle
	// ========================================================================
	
	@Override
	public void onBackPressed() {
		// The callback is handed to the active controller, which decides when to call
		// onCannotGoBack. Back mode 0 exits at once, mode 1 needs two presses within 500 ms, and
		// mode 2 asks in a dialog. Any other mode does nothing. A null config exits.
		BackPressCallback backPressCallback = new BackPressCallback() {
			@Override
			public void onCannotGoBack() {
				if (appConfig != null) {
					switch (appConfig.getBackMode()) {
						case 0:
							finish();
							break;
						case 1:
							// Example: presses at 1000 and 1400 ms are 400 ms apart, which is
							// under 500, so the activity finishes. Presses at 1000 and 1700 ms
							// only show the toast again, and the stored time moves to 1700.
							if (System.currentTimeMillis() - lastBackPressTime < 500L) {
								finish();
							} else {
								ToastUtils.getInstance().show("连点两次退出应用");
							}
							lastBackPressTime = System.currentTimeMillis();
							break;
						case 2:
							showExitDialog();
							break;
					}
				} else {
					finish();
				}
			}
		};
		
		if (useX5) {
			x5Controller.handleBack(backPressCallback);
		} else {
			systemController.goBack(backPressCallback);
		}
	}
	
	
	/**
	 * Clears the cookie stores of both engines, whichever one is active. On API 22 and later,
	 * removeAllCookies runs asynchronously and flush writes the change out. Older versions use the
	 * CookieSyncManager start, remove, stop and sync sequence.
	 */
	public void clearCookies(Context context) {
		// Clear X5 cookies
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);
			com.tencent.smtt.sdk.CookieManager.getInstance().flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
		
		// Clear system WebView cookies
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			android.webkit.CookieManager.getInstance().removeAllCookies(null);
			android.webkit.CookieManager.getInstance().flush();
		} else {
			android.webkit.CookieSyncManager cookieSyncMngr = android.webkit.CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}
	
	// ========================================================================
	// Activity Result and Event Handling
	// ========================================================================
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes 1 and 2 belong to the active controller; other codes fall through to the
		// scanner check below.
		if (requestCode == 1 || requestCode == 2) {
			if (useX5) {
				x5Controller.handleActivityResult(requestCode, resultCode, data);
			} else {
				systemController.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		// A scan result arrives as result code 9999, and data must then be non-null, because the
		// extra is read from it without a check.
		if (resultCode == 9999) {
			String scanResult = data.getStringExtra("SCAN_RESULT");
			Log.e("rkk", "onActivityResult: " + scanResult);
			// An http or https result is loaded directly into the active WebView. Any other text
			// containing "://" is offered to other apps. Everything else, including an empty
			// result, is shown in a dialog with a copy button.
			if (!TextUtils.isEmpty(scanResult) && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
				if (useX5) {
					x5WebView.loadUrl(scanResult);
				} else {
					systemWebView.loadUrl(scanResult);
				}
			} else if (!TextUtils.isEmpty(scanResult) && scanResult.contains("://")) {
				openExternalUrl(scanResult);
			} else {
				new SweetAlertDialog(MainActivity.this, 3).a("扫描的内容是：").b(scanResult).d("点击复制").a(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.a();
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard != null) {
							// The text is trimmed before it is copied. The success toast only
							// appears when the clipboard service is available.
							clipboard.setText(scanResult.trim());
							ToastUtils.getInstance().show("复制成功");
						}
					}
				}).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftSecondImageView:
				if (useX5) {
					// Closes the child window or child web view opened by the page, the same as
					// onHomeRequested.
					x5Controller.closeChildWindow();
				} else {
					systemController.closeChildWebView();
				}
				break;
			case R.id.rightFirstImageView: {
				// Unlike startScanner, this opens the capture screen with no camera permission
				// check. Request code 0 is not matched by the 1 or 2 branch of onActivityResult;
				// the scan comes back through result code 9999.
				startActivityForResult(new Intent(this, TestCaptureActivity.class), 0);
			}
			break;
			case R.id.title_text_view:
				// 连续快速点击标题超过10次时显示调试信息
				if (System.currentTimeMillis() - lastTitleClickTime > 600L) {
					titleClickCount = 0;
				}
				lastTitleClickTime = System.currentTimeMillis();
				titleClickCount++;
				if (titleClickCount > 10) {
					titleClickCount = 0;
					DebugUtils.showDebugInfo(this);
				}
				break;
			case R.id.rightSecondImageView:
				if (useX5) {
					x5Controller.reload();
				} else {
					systemController.reload();
				}
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The bottom menu is set up again and the stored orientation updated whenever the
		// configuration changes while this activity is handling the change itself.
		applyConfiguration(newConfig);
	}

	/**
	 * BottomMenuUtils.setup runs on every call, before visibility is decided. Landscape hides the
	 * menu only when the hide-in-landscape flag is set. Portrait shows it whenever the menu is
	 * enabled and has items, and an undefined orientation leaves it as it is.
	 */
	private void applyConfiguration(Configuration config) {
		BottomMenuUtils.setup(this, bottomMenu, appConfig);
		orientation = config.orientation;
		// 横屏时隐藏底部菜单
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (bottomMenu != null && appConfig != null && appConfig.isBottomMenuShown()) {
				if (appConfig.getBottomMenuItems().size() > 0 && appConfig.isBottomMenuHiddenInLandscape()) {
					bottomMenu.setVisibility(View.GONE);
				}
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (bottomMenu != null && appConfig != null && appConfig.isBottomMenuShown()) {
				if (appConfig.getBottomMenuItems().size() > 0) {
					bottomMenu.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 侧边栏菜单适配器
	 */
	public class SideBarAdapter extends BaseAdapter {
		
		/**
		 * The empty list is replaced in the constructor by the caller's list, which getCount and
		 * getView read directly.
		 */
		private List<SideBarItem> items = new ArrayList<>();
		private Context context;
		
		public SideBarAdapter(Context context, List<SideBarItem> items) {
			this.context = context;
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int i) {
			return items.get(i);
		}
		
		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is ignored, so each call
			// costs a fresh inflation.
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_side_bar, null);
			TextView titleTextView = itemView.findViewById(R.id.titleTextView);
			ImageView iconImageView = itemView.findViewById(R.id.iconImageView);
			titleTextView.setText(items.get(i).getTitle());
			iconImageView.setImageResource(getResources().getIdentifier(items.get(i).getIcon(), "drawable", getPackageName()));
			// Color.parseColor runs for every row and throws IllegalArgumentException if the
			// sidebar text color is malformed.
			final int textColor = Color.parseColor(MainActivity.this.appConfig.getSideBarTextColor());
			titleTextView.setTextColor(textColor);
			ViewUtils.setTint(iconImageView, textColor);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The drawer is closed before the link is acted on. The selected menu is set
					// to 1 whichever row was tapped.
					if (drawer != null) {
						drawer.c();
					}
					if (useX5) {
					 x5Controller.setSelectedMenu(1);
					} else {
					 systemController.setSelectedMenu(1);
					}
					selectedMenuIndex = 1;
					String link = items.get(i).getLink();
					Log.e("rkk, link: ", ": " + link);
					if (!TextUtils.isEmpty(link)) {
						// A link starting with "@" is an in-app action for UrlOpener. A link
						// starting with "http" loads in the active engine with redirectUrl as the
						// fallback. Any other link containing "://" goes to other apps, with
						// exceptions caught. Anything else does nothing.
						if (link.startsWith("@")) {
							UrlOpener.open(link, MainActivity.this);
						} else if (link.startsWith("http")) {
							if (useX5) {
								x5Controller.loadUrlOrDefault(x5WebView, link, redirectUrl);
							} else {
								systemController.loadUrlOrFallback(systemWebView, link, redirectUrl);
							}
						} else if (link.contains("://")) {
							try {
								openExternalUrl(link);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			return itemView;
		}
	}
	
	public void showExitDialog() {
		// The button labelled 确认 dismisses the dialog and finishes the activity; the one labelled
		// 取消 only dismisses it.
		new android.support.v7.app.AlertDialog.Builder(this)
				.b("确认退出吗？").a("提示:")
				.a(R.drawable.icon)
				.a("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						finish();
					}
				}).b("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		}).b()
				.show();
	}
	
	@Override
	public void onRetry() {
		// Called from the loading view: it refreshes the current page when currentUrl is set, and
		// otherwise loads the start page again.
		if (!TextUtils.isEmpty(currentUrl)) {
			if (useX5) {
				x5Controller.refresh();
			} else {
				systemController.reloadCurrentPage();
			}
		} else {
			if (useX5) {
				x5Controller.loadStartPage();
			} else {
				systemController.loadInitialUrl();
			}
		}
	}
	
	@Override
	public void onClose() {
		finish();
	}
	
	public void onPageFinished() {}
	
	@Override
	protected void onSlideBack() {
		if (useX5) {
			x5Controller.goBackIfAllowed();
		} else {
			systemController.goBackIfPossible();
		}
	}
	
	@Override
	public void onRefresh() {
		if (useX5) {
			x5Controller.reloadCurrent();
		} else {
			systemController.retryLoad();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		// When touch tracking is on, the controller is told about each touch before it is
		// dispatched. The event is dispatched normally in both branches.
		if (appConfig != null && appConfig.isTouchTrackingEnabled()) {
			if (useX5) {
				x5Controller.onUserTouch();
			} else {
				systemController.onUserTouch();
			}
			result = super.dispatchTouchEvent(ev);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (useX5) {
			x5Controller.resumePage();
		} else {
			systemController.onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs before the controller's cleanup; the pause and resume hooks also
		// forward only after their super calls.
		if (useX5) {
			x5Controller.destroyPage();
		} else {
			systemController.onExit();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (useX5) {
			x5Controller.pausePage();
		} else {
			systemController.onPause();
		}
	}
	
	@Override
	public void onHomeRequested() {
		if (useX5) {
			x5Controller.closeChildWindow();
		} else {
			systemController.closeChildWebView();
		}
	}
	
	@Override
	public void goForward() {
		if (useX5) {
			x5Controller.goForward();
		} else {
			systemController.goForward();
		}
	}
	
	@Override
	public void onBackRequested() {
		// Goes through the same path as the hardware back key, including the configured back mode.
		onBackPressed();
	}
	
	@Override
	public void onRefreshRequested() {
		if (useX5) {
			x5Controller.reload();
		} else {
			systemController.reload();
		}
	}
	
	@Override
	public void onExitRequested() {
		showExitDialog();
	}
	
	@Override
	public void startScanner() {
		// Before Android 6.0, no runtime permission is needed. Otherwise a missing camera
		// permission is requested with code 200, and a grant calls this method again, which then
		// passes the check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startActivityForResult(new Intent(this, TestCaptureActivity.class), 0);
		} else {
			String[] requestPermissions = {Manifest.permission.CAMERA};
			if (android.support.v4.content.a_2.b(this, requestPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, requestPermissions, 200);
			} else {
				startActivityForResult(new Intent(this, TestCaptureActivity.class), 0);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On a denial, a toast is shown and the app's system settings screen is opened, using
			// the permission's request code. onActivityResult does not act on codes 200 or 201, so
			// the scanner does not start on return.
			if (requestCode == 200) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startScanner();
				} else {
					Toast.makeText(this, "请在设置中打开权限后继续", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, 200);
				}
			}
			// Only a denial of the storage request is handled; a grant needs no follow-up.
			if (requestCode == 201 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(this, "请在设置中打开权限后继续", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivityForResult(intent, 201);
			}
		}
	}
	
	@Override
	public void openUrl(String url) {
		openExternalUrl(url);
	}
	
	public void openExternalUrl(String url) {
		// When no installed app can handle the intent, resolveActivity returns null and the URL is
		// silently dropped instead of throwing ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}
	
	@Override
	public void toggleSideBar() {
		if (drawer != null) {
			// The branch on drawer.d() decides between drawer.c() and drawer.b(). With no drawer,
			// a tip dialog is shown with the no_side_bar string.
			if (drawer.d()) {
				drawer.c();
			} else {
				drawer.b();
			}
		} else {
			ToastUtils.showDialog(this, getString(R.string.tip), getString(R.string.no_side_bar));
		}
	}
	
	@Override
	public void loadUrl(String url) {
		if (useX5) {
			// Takes the same load path as http sidebar links, with redirectUrl as the fallback
			// argument.
			x5Controller.loadUrlOrDefault(x5WebView, url, redirectUrl);
		} else {
			systemController.loadUrlOrFallback(systemWebView, url, redirectUrl);
		}
	}
	
	@Override
	public void share(ShareUtils.ShareType shareType) {
		shareCurrentPage(shareType);
	}
	
	@Override
	public void clearCacheAndCookies() {
		// Cookies are cleared for both engines but the cache only for the active one. The page is
		// then reloaded so it starts without its old session.
		clearCookies(this);
		clearWebViewCache();
		onRefreshRequested();
		ToastUtils.show(this, "清除成功");
	}
	
	/**
	 * 清理WebView缓存
	 */
	private void clearWebViewCache() {
		// Only the active WebView is cleared. On the platform WebView, the true argument also
		// removes files cached on disk.
		if (useX5) {
			x5WebView.clearCache(true);
		} else {
			systemWebView.clearCache(true);
		}
	}
}
