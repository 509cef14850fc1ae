/*
 * Receives a gift picture that AQuery loaded for GiftInfoListener and shows it after passing it
 * through DdUtil.getRoundedBitmap, or hides the image view when no bitmap arrived.
 */
package com.taldario.android.privilege.service;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;

class GiftImageCallback extends BitmapAjaxCallback {
    final GiftInfoListener owner;
    private final BaseActivity activity;

    GiftImageCallback(GiftInfoListener owner, BaseActivity activity){
        this.owner = owner;
        this.activity = activity;
    }

    protected void callback(String url, ImageView iv, Bitmap bm,
                            AjaxStatus status) {
        // super.callback is not called, so the view only gets the processed copy. A null bitmap
        // collapses the view with GONE.
        if (bm != null) {
            iv.setVisibility(View.VISIBLE);
            Bitmap round = DdUtil.getRoundedBitmap(activity, bm);
            iv.setImageBitmap(round);
        } else {
            iv.setVisibility(View.GONE);
        }

    }
}
