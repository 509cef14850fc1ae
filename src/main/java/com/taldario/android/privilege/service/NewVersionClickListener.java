/*
 * Dismisses a new-version notice when tapped. It hides the parent view, stores true under
 * version_first plus the app version string, and clears DDService.isnewversion_main. Since the key
 * includes the version, the stored flag applies per version.
 */
package com.taldario.android.privilege.service;

import android.app.Activity;
import android.view.View;

import com.taldario.android.util.DdUtil;

class NewVersionClickListener implements View.OnClickListener {
    final DDService.AppUpdateListener owner;
    private final View newVersionParentView;
    private final Activity activity;

    NewVersionClickListener(DDService.AppUpdateListener owner, View newVersionParentView, Activity activity){
        this.owner = owner;
        this.newVersionParentView = newVersionParentView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        newVersionParentView.setVisibility(View.GONE);
        DdUtil.writePreferences(activity, "version_first"
                + DdUtil.appversionStr, true);
        DDService.isnewversion_main = false;
    }
}
