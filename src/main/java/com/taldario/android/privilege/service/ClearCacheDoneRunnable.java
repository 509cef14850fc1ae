/*
 * Finishes a cache clear on the UI thread. ClearCacheThread posts it with runOnUiThread once
 * deletion ends, and it fills and hides the progress bar, shows a tip and dismisses the progress
 * dialog.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.taldario.android.util.DdUtil;

class ClearCacheDoneRunnable implements Runnable {
    final ClearCacheThread owner;
    private final ProgressBar progressBar;
    private final Activity activity;
    private final ProgressDialog progressDialog;

    ClearCacheDoneRunnable(ClearCacheThread owner, ProgressBar progressBar, Activity activity, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public void run() {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        DdUtil.showTip(activity, "已删除本地缓存");

        // A failure to dismiss is only logged; by then the bar and the tip have already been
        // updated.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
