/*
 * Runs on the UI thread for LoginQrCallback: it hides the login view and shows the loaded bitmap
 * in the QR image view.
 */
package com.taldario.android.privilege.service;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class LoginQrShowRunnable implements Runnable{
    final LoginQrCallback owner;
    private final View loginView;
    private final ImageView qrImageView;
    private final Bitmap bitmap;

    LoginQrShowRunnable(LoginQrCallback owner, View loginView, ImageView qrImageView, Bitmap bitmap) {
        this.owner = owner;
        this.loginView = loginView;
        this.qrImageView = qrImageView;
        this.bitmap = bitmap;
    }

    public void run() {
        loginView.setVisibility(View.GONE);
        // bitmap is non-null here, because LoginQrCallback only posts this runnable when a bitmap
        // loaded.
        qrImageView.setImageBitmap(bitmap);
        qrImageView.setVisibility(View.VISIBLE);
    }
}
