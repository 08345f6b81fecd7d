// Part of the ZXing Android Embedded replacement: receives the text of a decoded barcode.
package com.journeyapps.barcodescanner;

public interface BarcodeCallback {
    void barcodeResult(String text);
}
