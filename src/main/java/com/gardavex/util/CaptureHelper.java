/*
 * Wraps a barcode view for a scan screen. start asks the view to decode a single code, wraps the
 * text in an Intent under the extra SCAN_RESULT and hands it to the registered listener. resume,
 * pause and destroy forward the lifecycle calls to the view.
 */
package com.gardavex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * 扫码页的助手：让扫码视图识别一次，结果放进带 SCAN_RESULT 的 Intent 交给监听者
 */
public class CaptureHelper {

    public interface ResultListener {
        void onResult(Intent resultIntent);
    }

    private final CompoundBarcodeView barcodeView;
    private ResultListener resultListener;

    public CaptureHelper(Activity activity, CompoundBarcodeView barcodeView) {
        this.barcodeView = barcodeView;
    }

    public void initialize(Intent intent, Bundle savedInstanceState) {
    }

    public void start() {
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(String text) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("SCAN_RESULT", text);
                // The listener is read only when a result arrives, so one set after start still
                // receives it.
                if (resultListener != null) {
                    resultListener.onResult(resultIntent);
                }
            }
        });
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void resume() {
        barcodeView.resume();
    }

    public void pause() {
        barcodeView.pause();
    }

    /**
     * After destroy the listener is cleared, so a decode finishing later is dropped.
     */
    public void destroy() {
        barcodeView.pause();
        resultListener = null;
    }

    public void saveState(Bundle outState) {
    }
}
