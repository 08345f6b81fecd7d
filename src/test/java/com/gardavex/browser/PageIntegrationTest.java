/*
 * Tests, for both engines, how the page's file requests and its non-web addresses are handled. The
 * file chooser is driven through the chrome client, its item dialog, and results fed back with
 * callOnActivityResult. Downloads, intent and other schemes, failed loads and the storage
 * permission result are checked for what the activity starts outside itself. The static `got` is
 * shared between Input, which receives each chooser result, and the tests, which read it; pick
 * resets it before every request.
 */
package com.gardavex.browser;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.*;

import com.gardavex.activity.MainActivity;
import com.gwaqw.qhqhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.*;

import static android.Manifest.permission.*;
import static com.gardavex.AppSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageIntegrationTest {

	/**
	 * Holds the last value any Input received: the first Uri of an array, or the value itself,
	 * null included. pick sets it to "none", so a later assertNull passes only if a callback
	 * actually delivered null.
	 */
	static Object got;

	/** The device's MediaStore (asked about a camera's output file); any concrete provider serves as a base. */
	public static class Media extends SearchRecentSuggestionsProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String m, String a, Bundle e) { return new Bundle(); }
	}

	/**
	 * Implements both engines' raw ValueCallback types, so one instance can be handed to either
	 * chrome client.
	 */
	static class Input implements ValueCallback, com.tencent.smtt.sdk.ValueCallback {
		public void onReceiveValue(Object value) {
			got = value instanceof Uri[] ? ((Uri[]) value)[0] : value;
		}
	}

	/** The page asks for a file, the user taps this item; returns what was started (a chooser's request). */
	static Intent pick(MainActivity main, int item) {
		got = "none";
		assertTrue(chrome(page(main)).onShowFileChooser(page(main), new Input(), null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		return r == null || r.requestCode != 1 ? r == null ? null : r.intent : (Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static WebResourceRequest request(final String url) {
		// Answers getUrl with the parsed address and every boolean method with false, since
		// returning null there would fail on unboxing. All other methods return null.
		return (WebResourceRequest) Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class[]{WebResourceRequest.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				return m.getName().equals("getUrl") ? Uri.parse(url) : m.getReturnType() == boolean.class ? false : null;
			}
		});
	}

	@Test
	public void fileUpload() {
		// Registers the provider under the "media" authority so the camera's output file can be
		// resolved.
		Robolectric.setupContentProvider(Media.class, "media");
		for (int type = 0; type < 2; type++) {
			ActivityController<MainActivity> c = main("{\"webViewType\":" + type + "}");
			MainActivity main = c.get();
			// Starts with camera and storage denied, so the gallery and file items work but the
			// capture items cannot.
			shadowOf(main.getApplication()).denyPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
			assertEquals("image/*", pick(main, 1).getType());
			assertArrayEquals(new String[]{"拍照", "图库", "拍视频", "文件管理器"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
			// Result -1 is RESULT_OK; the chosen Uri in the data goes straight to the callback.
			shadowOf(main).callOnActivityResult(1, -1, new Intent().setData(Uri.EMPTY));
			assertEquals(Uri.EMPTY, got);
			assertEquals("*/*", pick(main, 3).getType());
			shadowOf(main).callOnActivityResult(1, -1, null);
			assertNull(got);

			pick(main, 0);
			// The denied camera request is settled on resume, with a toast and a null result.
			c.pause().resume();
			assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
			assertNull(got);
			pick(main, 2);
			shadowOf(main.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
			// Granting while the video request is pending lets the resume continue it and start
			// VIDEO_CAPTURE under code 2. The result carries no data, yet the callback gets a file
			// ending in .mp4.
			c.pause().resume();
			assertEquals("android.media.action.VIDEO_CAPTURE", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
			shadowOf(main).callOnActivityResult(2, -1, null);
			assertTrue(got.toString().endsWith(".mp4"));
			assertEquals("android.media.action.IMAGE_CAPTURE", pick(main, 0).getAction());
			// Result 0 is a cancelled capture, which delivers null.
			shadowOf(main).callOnActivityResult(2, 0, null); // no photo taken
			assertNull(got);
			chrome(page(main)).onShowFileChooser(page(main), new Input(), null);
			// Cancelling the item dialog must also deliver null, or the page would be left
			// waiting.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			ShadowLooper.idleMainLooper();
			assertNull(got);
			if (type == 1) { // X5's older file input
				((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webview)).getWebChromeClient().openFileChooser(new Input(), "", "");
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
				shadowOf(main).callOnActivityResult(1, -1, new Intent().setData(Uri.EMPTY));
				assertEquals(Uri.EMPTY, got);
				((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.webview)).getWebChromeClient().openFileChooser(new Input(), "", "");
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				shadowOf(main).callOnActivityResult(2, 0, null);
				assertNull(got);
			}
		}
	}

	@Test
	public void downloadsOtherAppsAndStoragePermission() {
		canOpen("x");
		canOpen("mqqwpa");
		for (int type = 0; type < 2; type++) {
			MainActivity main = main("{\"startUrl\":\"x://start\",\"webViewType\":" + type + "}").get();
			// A start address with a non-web scheme is opened outside, and start-up asks for
			// storage read permission.
			assertEquals(READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
			assertEquals("x://start", opened(main));
			WebView page = page(main);
			shadowOf(page).getDownloadListener().onDownloadStart("http://d/f", "", "", "", 1);
			assertEquals("http://d/f", opened(main));
			WebViewClient client = client(page);
			// A finger-up first, so the following navigations count as the user's own.
			page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertTrue(client.shouldOverrideUrlLoading(page, "intent://a/b#Intent;scheme=x;end"));
			assertEquals("x://a/b#Intent", opened(main));
			assertTrue(client.shouldOverrideUrlLoading(page, "mqqwpa://a?v=1&uin=123"));
			assertTrue(opened(main).matches("mqqwpa://im/chat\\?.*uin=123"));
			assertTrue(client.shouldOverrideUrlLoading(page, "x://other"));
			assertEquals("x://other", opened(main));
			// A scheme with no handling app is still claimed, but nothing is started.
			assertTrue(client.shouldOverrideUrlLoading(page, "nope://other"));
			assertNull(opened(main));
			assertTrue(client.shouldOverrideUrlLoading(page, "http://wpa.qq.com/"));
			assertEquals("http://wpa.qq.com/", shadowOf(page).getLastLoadedUrl());
			client.shouldInterceptRequest(page, request("x://res"));
			assertEquals("x://res", opened(main));
			// A finger-down with no finger-up since makes both intercept overloads open nothing.
			page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			client.shouldInterceptRequest(page, "x://res");
			client.shouldInterceptRequest(page, request("x://res"));
			assertNull(opened(main)); // no finger-up before the page asked for it
			client.onReceivedError(page, -10, "", "x://failed");
			assertEquals("x://failed", opened(main));
			// Denial under code 201 sends the user to this app's settings page.
			main.onRequestPermissionsResult(201, null, new int[]{-1});
			assertEquals("请在设置中打开权限后继续", ShadowToast.getTextOfLatestToast());
			assertEquals("package:com.gwaqw.qhqhw", opened(main));
			// With externalSchemeEnabled false, nothing opens even after a finger-up.
			MainActivity off = main("{\"externalSchemeEnabled\":false,\"webViewType\":" + type + "}").get();
			page(off).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			client(page(off)).shouldInterceptRequest(page(off), request("x://res"));
			assertNull(opened(off));
		}
	}
}
