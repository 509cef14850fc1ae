/*
 * Stand-in for the packaged barcode-scanner activity com.zxing.CaptureActivity (served by no
 * registry). The camera is a device and is not rebuilt: this is a plain Activity with an empty
 * screen, and a scan arrives when handleDecode(Result, Bitmap) is called (by a test), with a
 * Result from the served zxing core.
 */
package com.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /** A code was read; subclasses act on it. */
    public void handleDecode(Result result, Bitmap barcode) {
    }
}
