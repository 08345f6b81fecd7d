// Stand-in for ZXing Android Embedded's CompoundBarcodeView. The camera is a device and is not rebuilt:
// this is a plain view; camera frames are handed in as Bitmaps through onFrame(..) while it is resumed,
// decoded for real with zxing core, and the first text found goes once to the callback of decodeSingle(..).
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * The real view takes frames from its own camera and has no onFrame. Here the caller hands frames
 * in.
 */
public class CompoundBarcodeView extends FrameLayout {

    private BarcodeCallback callback;
    private boolean resumed;

    public CompoundBarcodeView(Context context) {
        this(context, null);
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Asks for one result: the next code found goes to this callback. */
    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
    }

    /** Starts taking frames (the camera preview runs). */
    public void resume() {
        resumed = true;
    }

    /** Stops taking frames. */
    public void pause() {
        resumed = false;
    }

    /** A camera frame: decoded when the view is resumed and a scan was asked for. */
    public void onFrame(Bitmap frame) {
        if (!resumed || callback == null || frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        final String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        }
        final BarcodeCallback target = callback;
        callback = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.barcodeResult(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.barcodeResult(text);
                }
            });
        }
    }
}
