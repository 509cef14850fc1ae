/*
 * Runs on the UI thread for QrCodeCallback: it hides the optional login view and shows the bitmap
 * in the code image view.
 */
package com.taldario.android.privilege.service;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class QrCodeShowRunnable implements Runnable {
    final QrCodeCallback owner;
    private final View loginView;
    private final ImageView codeImageView;
    private final Bitmap bitmap;

    QrCodeShowRunnable(QrCodeCallback owner, View loginView, ImageView codeImageView, Bitmap bitmap){
        this.owner = owner;
        this.loginView = loginView;
        this.codeImageView = codeImageView;
        this.bitmap = bitmap;
    }

    public void run() {
        // A null loginView is skipped, but codeImageView must be non-null.
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
        // A null bitmap clears the image, yet the view is still made visible.
        codeImageView.setImageBitmap(bitmap);
        codeImageView.setVisibility(View.VISIBLE);
    }
}
