/*
 * Shows a login QR image once AQuery loads it. After the default handling, a loaded bitmap is
 * posted to LoginQrShowRunnable, which swaps the login view for the QR image on the UI thread. A
 * null bitmap only hides the login view.
 */
package com.taldario.android.privilege.service;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.activity.BaseActivity;

class LoginQrCallback extends BitmapAjaxCallback {
    final private BaseActivity activity;
    final private View loginView;
    final private ImageView qrImageView;

    LoginQrCallback(BaseActivity ac, View lView, ImageView img) {
        this.activity = ac;
        this.loginView = lView;
        this.qrImageView = img;
    }


    protected void callback(String url, ImageView iv, Bitmap bm,
                            AjaxStatus status) {
        // The default handling applies to iv before the views held here change.
        super.callback(url, iv, bm, status);
        if (bm != null) {
            activity.runOnUiThread(new LoginQrShowRunnable(this, loginView, qrImageView, bm));

        } else {
            loginView.setVisibility(View.GONE);
        }
    }
}
