/*
 * Barcode scan screen: CaptureHelper drives the CompoundBarcodeView, and this activity forwards
 * its lifecycle, saved state and key events to them. When the helper reports a result, that intent
 * goes back to the caller with result code 9999 and the screen closes.
 */
package com.gardavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gardavex.MainApplication;
import com.gardavex.util.CaptureHelper;
import com.gwaqw.qhqhw.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TestCaptureActivity extends Activity {
    private CaptureHelper scanHelper;
    private CompoundBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        QMUITopBarLayout topBarLayout = findViewById(R.id.topbar);
        topBarLayout.a().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both config colors must be strings Color.parseColor accepts; without a config the top
        // bar keeps its layout colors.
        if (MainApplication.getConfig() != null) {
            topBarLayout.setBackgroundColor(Color.parseColor(MainApplication.getConfig().getToolbarColor()));
            topBarLayout.a("扫一扫").setTextColor(Color.parseColor(MainApplication.getConfig().getTitleColor()));

        }

        scanHelper = new CaptureHelper(this, barcodeView);
        // The helper gets the launch intent and any saved state before start is called.
        scanHelper.initialize(getIntent(), savedInstanceState);
        scanHelper.start();
        scanHelper.setResultListener(new CaptureHelper.ResultListener() {
            @Override
            public void onResult(Intent resultIntent) {
                // Callers must check for 9999, not RESULT_OK, to read the scan result.
                setResult(9999, resultIntent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume, pause and destroy are forwarded so the helper follows this activity's lifecycle.
        scanHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanHelper.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper store its state so initialize can read it back from savedInstanceState.
        scanHelper.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; the default handling runs only if it returns
        // false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
