/*
 * Runs the slow part of a cache clear off the UI thread. It empties the ImageLoader disc and
 * memory caches and ImageCache, then deletes the files under the cache directory and
 * DdUtil.IMGPFILEPATH, reporting through the progress bar. Finally it posts ClearCacheDoneRunnable
 * to the UI thread.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ProgressBar;

import com.taldario.android.util.DdUtil;
import com.taldario.framework.image.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;

class ClearCacheThread extends Thread {

    final ClearCacheClickListener owner;
    private final Activity activity;
    private final ProgressBar progressBar;
    private final ProgressDialog progressDialog;

    ClearCacheThread(ClearCacheClickListener owner, Activity activity, ProgressBar progressBar, ProgressDialog progressDialog) {
        this.owner = owner;
        this.activity = activity;
        this.progressBar = progressBar;
        this.progressDialog = progressDialog;
    }

    public void run() {
        // All steps share one try, so the first exception skips the remaining clears and
        // deletions.
        try {
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageCache.getInstance().clearCache();
            // isdel and getcount run first, in that order, on the same directory that is deleted
            // next.
            DdUtil.isdel = true;
            DdUtil.getcount(activity,
                    "/sdcard/taldario/cache/");
            if (DdUtil.hasSdCard()) {
                DdUtil.delAllFile(activity,
                        "/sdcard/taldario/cache/", progressBar);
            }
            DdUtil.delAllFile(activity,
                    DdUtil.IMGPFILEPATH, progressBar);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted outside the try, so the progress UI is closed whether or not clearing failed.
        activity.runOnUiThread(new ClearCacheDoneRunnable(this, progressBar, activity, progressDialog));
    }
}
