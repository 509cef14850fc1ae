/*
 * Shows the QR-scanning tutorial, records that it was seen, and hands over to the scanner when the
 * start button is tapped.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;

/**
 * 扫二维码操作教程
 * 
 * 
 */
public class CodeTeach extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.code_teach);
		TextView now_begin = (TextView) findViewById(R.id.now_begin);
		DDService.setTitle(mthis, "扫二维码", null, null);
		now_begin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 扫二维码
				Intent it = new Intent(mthis, CaptureCouponActivity.class);
				startActivity(it);
				// Finishing after starting the scanner keeps Back from returning to this tutorial.
				finish();
			}
		});
		// 设置第一次已进入该页时，该值为true
		DdUtil.writePreferences(mthis, "code_teach", true);
		super.onCreate(savedInstanceState);
	}
}
