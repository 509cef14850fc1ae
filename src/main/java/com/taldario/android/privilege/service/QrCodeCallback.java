/*
 * Passes a loaded QR code bitmap from AQuery to QrCodeShowRunnable on the UI thread after the
 * default handling.
 */
package com.taldario.android.privilege.service;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.activity.BaseActivity;

class QrCodeCallback extends BitmapAjaxCallback {
    private final BaseActivity activity;
    private final View loginView;
    private final ImageView codeImageView;

    QrCodeCallback(BaseActivity ac,View lView,ImageView cImageView){
        this.activity = ac;
        loginView = lView;
        this.codeImageView = cImageView;
    }

    protected void callback(String url, ImageView iv, Bitmap bm,
                            AjaxStatus status) {
        super.callback(url, iv, bm, status);
        // Posted even when bm is null, so the code view becomes visible with no image. loginView
        // may be null.
        activity.runOnUiThread(new QrCodeShowRunnable(this, loginView, codeImageView, bm));

    }
}
