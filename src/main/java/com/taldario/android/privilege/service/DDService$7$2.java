package com.taldario.android.privilege.service;

import android.app.Activity;
import android.view.View;

import com.taldario.framework.entity.CommonProtoBufResult;

/**
 * Clicking the new-version banner opens the update prompt with the result captured when the
 * version check finished.
 */
class DDService$7$2 implements View.OnClickListener {
	final DDService$7 outer;
	private final Activity val$mthis;
	private final CommonProtoBufResult.rs val$result;

	DDService$7$2(DDService$7 ddservice$7, Activity activity, CommonProtoBufResult.rs resultmessage) {
		super();
		outer = ddservice$7;
		val$mthis = activity;
		val$result = resultmessage;
	}

	@Override
	public void onClick(View view) {
		DDService.showUpdate(val$mthis, val$result);
	}
}
