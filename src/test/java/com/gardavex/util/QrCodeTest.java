/*
 * Robolectric tests of the QR-code paths: the scan button's camera-permission flow into the
 * capture screen and back; how MainActivity treats a scan result (web address, other scheme, or
 * plain text in a copy dialog); and long-pressing a web image, fetched over HTTP or given as a
 * data URI, for each webViewType. The helpers draw real QR codes with zxing, turn them into PNG
 * bytes or data URIs, fake a WebView hit and poll for the toast that the code under test shows.
 */
package com.gardavex.util;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardavex.activity.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gwaqw.qhqhw.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.sun.net.httpserver.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;

import static android.Manifest.permission.CAMERA;
import static android.webkit.WebView.HitTestResult.*;
import static com.gardavex.AppSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 99, 99);
		Bitmap b = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 99 * 99; i++) {
			// Index i walks the 99x99 grid row by row, at x = i % 99 and y = i / 99 (i = 100 gives
			// pixel 1,1); set modules become opaque black and the rest -1, which is opaque white.
			b.setPixel(i % 99, i / 99, m.get(i % 99, i / 99) ? 0xff000000 : -1);
		}
		return b;
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static String data(Bitmap b) {
		// Flag 0 is Base64.DEFAULT, so the payload carries line breaks every 76 characters.
		return "data:image/png;base64," + Base64.encodeToString(png(b), 0);
	}

	/** Long-presses this hit; waits up to ms for a toast; true when taken. */
	static boolean press(WebView page, int type, String extra, int ms) throws Exception {
		// Clearing the old toast makes toast() null until this press shows a new one, which the
		// wait loop below relies on.
		ShadowToast.reset();
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		boolean taken = shadowOf(page).getOnLongClickListener().onLongClick(page);
		// Polls every 20 ms and idles the main looper so posted work, such as an HTTP answer, can
		// run; ms = 9000 allows up to 450 rounds, ms = 0 none. The return value is the listener's,
		// whether or not a toast came.
		for (int i = 0; i < ms / 20 && toast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return taken;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static TestCaptureActivity frame(ActivityController<TestCaptureActivity> c) throws Exception {
		((CompoundBarcodeView) c.get().findViewById(R.id.zxing_barcode_scanner)).onFrame(qr("hi"));
		return c.get();
	}

	static void scanned(MainActivity main, String text) {
		// Result code 9999 matches the code the capture screen sets on a scan.
		shadowOf(main).callOnActivityResult(0, 9999, new Intent().putExtra("SCAN_RESULT", text));
	}

	@Test
	public void scanScreen() throws Exception {
		MainActivity main = main("{}").get();
		main.findViewById(R.id.rightFirstImageView).performClick(); // @scan
		assertEquals(CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// -1 is PERMISSION_DENIED and request code 200 is used; the denial shows a toast and opens
		// the app's settings page.
		main.onRequestPermissionsResult(200, null, new int[]{-1});
		assertEquals("请在设置中打开权限后继续", toast());
		assertEquals("package:com.gwaqw.qhqhw", opened(main));
		// The permission is granted for real before the granted (0) result, so a later check of
		// the held permission agrees with it.
		shadowOf(main.getApplication()).grantPermissions(CAMERA);
		main.onRequestPermissionsResult(200, null, new int[]{0});
		Intent scan = shadowOf(main).getNextStartedActivity();

		ActivityController<TestCaptureActivity> c = Robolectric.buildActivity(TestCaptureActivity.class, scan).setup();
		ViewGroup bar = c.get().findViewById(R.id.topbar);
		assertEquals("扫一扫", "" + ((TextView) bar.getChildAt(1)).getText());
		assertEquals(0xff2f8fe7, ((ColorDrawable) bar.getBackground()).getColor());
		// While paused the frame is ignored and the screen stays open; after resume the same frame
		// finishes it with result 9999 and the text.
		assertFalse(frame(c.pause()).isFinishing());
		assertTrue(frame(c.resume()).isFinishing());
		assertEquals(9999, shadowOf(c.get()).getResultCode());
		assertEquals("hi", shadowOf(c.get()).getResultIntent().getStringExtra("SCAN_RESULT"));
		// Built with no scan intent; the first top-bar child closes it and leaves no result.
		c = Robolectric.buildActivity(TestCaptureActivity.class).setup();
		((ViewGroup) c.get().findViewById(R.id.topbar)).getChildAt(0).performClick();
		assertTrue(c.get().isFinishing());
		assertNull(shadowOf(c.get()).getResultIntent());

		// With an empty rightButtons list the same button still starts the capture screen.
		main = main("{\"rightButtons\":[]}").get();
		main.findViewById(R.id.rightFirstImageView).performClick();
		assertEquals(scan.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void scanResultInMainScreen() {
		MainActivity main = main("{}").get();
		scanned(main, "https://a.b/");
		assertEquals("https://a.b/", shadowOf(page(main)).getLastLoadedUrl());
		canOpen("x");
		scanned(main, "x://a");
		assertEquals("x://a", opened(main));
		scanned(main, "plain");
		// In the dialog's content, child 0 is the label and child 2 the copy button.
		ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("扫描的内容是：", "" + ((TextView) box.getChildAt(0)).getText());
		box.getChildAt(2).performClick(); // 点击复制
		assertEquals("plain", "" + ((ClipboardManager) main.getSystemService("clipboard")).getText());
		assertEquals("复制成功", toast());
	}

	@Test
	public void longPressOnImage() throws Exception {
		final byte[] image = png(qr("http://a.b/"));
		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qr.png", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
				ex.close();
			}
		});
		server.start();
		String at = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// Each assertion runs for webViewType 0 and 1.
			for (int type = 0; type < 2; type++) {
				WebView page = page(main("{\"webViewType\":" + type + "}").get());
				assertTrue(press(page, IMAGE_TYPE, at + "/qr.png", 9000));
				assertEquals("扫描结果：http://a.b/", toast());
				assertEquals("http://a.b/", shadowOf(page).getLastLoadedUrl());
				press(page, SRC_IMAGE_ANCHOR_TYPE, data(qr("hi")), 9000);
				assertEquals("扫描结果：hi,不是网址，无法打开", toast());
				// an image with no code, one that cannot be fetched
				press(page, IMAGE_TYPE, data(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)), 1000);
				assertNull(toast());
				// No context matches /none.png, so the server answers 404 and no toast follows.
				press(page, IMAGE_TYPE, at + "/none.png", 1000);
				assertNull(toast());
				// Neither failed press loaded anything, so the page still shows the first decoded
				// address.
				assertEquals("http://a.b/", shadowOf(page).getLastLoadedUrl());

				page = page(main("{\"webViewType\":" + type + ",\"qrCodeScanEnabled\":false,\"longPressEnabled\":false}").get());
				// With scanning and long press turned off, the listener does not take the press
				// and shows nothing.
				assertFalse(press(page, IMAGE_TYPE, at + "/qr.png", 1000));
				assertNull(toast());
				// An UNKNOWN_TYPE hit is still taken under this config; ms = 0 skips the wait.
				assertTrue(press(page, UNKNOWN_TYPE, null, 0));
			}
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
