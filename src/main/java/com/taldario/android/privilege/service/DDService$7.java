package com.taldario.android.privilege.service;

import android.app.Activity;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

/**
 * Version-check listener: only onGetFinish acts; progress and error callbacks do nothing.
 */
class DDService$7 implements OnGetBinListener {
	private final Activity val$mthis;
	private final boolean val$showNoUpdateTip;

	DDService$7(Activity activity, boolean flag) {
		super();
		val$mthis = activity;
		val$showNoUpdateTip = flag;
	}

	@Override
	public void onGet(int i) {
	}

	@Override
	public void onGetBinError(String errMsg) {
	}

	@Override
	public void onGetFinish(CommonProtoBufResult.rs resultmessage, byte[] data) {
		String hasUpdate;
		// The message count is refreshed before the null check, so it runs even when the result
		// has no info map.
		DDService.getMessageNumber(val$mthis, null);
		if (resultmessage.getInfoMap() == null) {
			return;
		}
		hasUpdate = resultmessage.getInfoMap().get("hasUpdate");
		// Only the exact value "y" counts as an update; any other value or a missing key takes the
		// no-update branch.
		if ("y".equals(hasUpdate)) {
			DDService.isnewversion = true;
			if (val$mthis.findViewById(R.id.img_new)!=null) {
				val$mthis.findViewById(R.id.img_new).setVisibility(0);
			}
			if (val$mthis.findViewById(R.id.txt_version)!=null) {
				val$mthis.findViewById(R.id.txt_version).setVisibility(0);
			}
			if (val$mthis.findViewById(R.id.setting_new_image)!=null) {
				DdUtil.setPreferStr(val$mthis, "newSettingFlag", "1");
				val$mthis.findViewById(R.id.setting_new_image).setVisibility(0);
			}
			View closeVersionView=null;
			View newVersionParentView=null;
			// On MainActivity these views sit in the list header, so they are looked up there
			// instead of in the activity layout.
			if (val$mthis instanceof MainActivity) {
				MainActivity mthis=(MainActivity)val$mthis;
				closeVersionView=mthis.mListHeaderView.findViewById(R.id.xx);
				newVersionParentView=mthis.mListHeaderView.findViewById(R.id.txt_version_rel);
			}
			else{
				closeVersionView=val$mthis.findViewById(R.id.xx);
				newVersionParentView=val$mthis.findViewById(R.id.txt_version_rel);
			}
			if (closeVersionView != null) {
					closeVersionView.setOnClickListener(new DDService$7$1(this, newVersionParentView, val$mthis));
			}
			if (newVersionParentView != null) {
				DDService.isnewversion_main = true;
				newVersionParentView.setVisibility(0);
				newVersionParentView.setOnClickListener(new DDService$7$2(this, val$mthis, resultmessage));
			}
			// With showNoUpdateTip set, the update prompt opens at once; otherwise only the badges
			// and banner change.
			if (val$showNoUpdateTip) {
				DDService.showUpdate(val$mthis, resultmessage);
			}
		} else if (val$showNoUpdateTip) {
			DdUtil.systemDialog(val$mthis, "已经是最新版本，谢谢您的关注！");
		}
	}
}
