/*
 * Finds a QR code in an image given by address. scan starts a new thread that fetches the bytes,
 * decodes them into a bitmap and runs the ZXing QR reader, then posts the text to the main thread
 * for the callback. data: addresses are base64-decoded locally, while http and https images are
 * downloaded. Any failure, including finding no code, is logged, and the callback is then never
 * called.
 */
package com.gardavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码：图片地址为 http(s) 或 data:，在后台线程下载并解码，结果回到主线程
 */
public class QrCodeScanner {

    private static final String TAG = "QrCodeScanner";

    public interface ScanResultCallback {
        void onResult(String result);
    }

    public static void scan(Context context, final String imageUrl, final ScanResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, and decode runs entirely on it.
                final String text = decode(imageUrl);
                if (text == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(text);
                    }
                });
            }
        }).start();
    }

    /**
     * 取图并解码，失败时返回 null
     */
    private static String decode(String imageUrl) {
        try {
            byte[] bytes = fetch(imageUrl);
            if (bytes == null) {
                Log.w(TAG, "scan: cannot fetch image " + imageUrl);
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                Log.w(TAG, "scan: not an image " + imageUrl);
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel: a 1000×1000 image needs 1,000,000 ints, about 4 MB, on top of the
            // bitmap itself.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer turns luminance into black and white, and TRY_HARDER makes the
            // reader spend more effort locating a code.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // decode throws NotFoundException when no QR code is present, and the catch below
            // turns that into null.
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            Log.w(TAG, "scan: no QR code found in " + imageUrl, e);
            return null;
        }
    }

    private static byte[] fetch(String imageUrl) throws Exception {
        String lower = imageUrl.trim().toLowerCase();
        if (lower.startsWith("data:")) {
            // The payload is everything after the first comma: for data:image/png;base64,AAAA it
            // is AAAA. It is always decoded as base64, whatever the header says.
            int comma = imageUrl.indexOf(',');
            if (comma < 0) {
                return null;
            }
            return Base64.decode(imageUrl.substring(comma + 1), Base64.DEFAULT);
        }
        // Other schemes, such as file: or content:, give null, which decode logs as an image it
        // cannot fetch.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl.trim()).openConnection();
        // Ten-second limits on the connect and on each read keep the thread from hanging on a
        // stalled server.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only a 200 response is read; any other status gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs even when reading throws; the exception still reaches the catch in decode.
            connection.disconnect();
        }
    }
}
