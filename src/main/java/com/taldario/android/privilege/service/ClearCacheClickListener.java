/*
 * Handles the confirm button of a clear-cache dialog on the UI thread. It removes cached
 * data-version keys and a few other entries from the app preferences, then clears the binary cache
 * in DBService and the FinalBitmap cache. It then shows the progress dialog and hands file
 * deletion to a ClearCacheThread, which later posts ClearCacheDoneRunnable to close the progress
 * UI.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import com.taldario.android.util.DdUtil;

import net.tsz.afinal.FinalBitmap;

class ClearCacheClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final ProgressDialog progressDialog;
    private final ProgressBar progressBar;

    ClearCacheClickListener(Activity activity, ProgressDialog progressDialog, ProgressBar progressBar) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.progressBar = progressBar;
    }

    public void onClick(DialogInterface dialog,
                        int whichButton) {
        SharedPreferences settings = DdUtil.getPreferences(activity);
        String key = "";
        // Removes the numbered keys dataversion_new0 through dataversion_new999, committing each
        // removal separately. Keys that were never stored are simply absent, so removing them
        // changes nothing.
        for (int i = 0; i < 1000; i++) {
            SharedPreferences.Editor editor = settings.edit();
            key = "dataversion_new" + i;
            editor.remove(key);
            editor.commit();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("city_dataversion_new");
        editor.remove("ALIPAY_ACCESS_TOKEN");
        editor.remove("dataversion_new" + "_"
                + DdUtil.appversion + "_" + DdUtil.getCurrentCityId(activity));
        editor.commit();
        DBService.getinstance(activity).clearBinCache();
        // If show() throws, the exception is only logged and the clearing below still starts.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FinalBitmap.create(activity).clearCache();
        new ClearCacheThread(this, activity, progressBar, progressDialog).start();
    }
}
