/*
 * Shows a scan notice screen titled 扫描提示, whose message text comes from the "txt" extra of the
 * launching intent.
 */
package com.taldario.android.privilege.activity.code;

import android.os.Bundle;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;

public class CodeErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codeerror);
		DDService.setTitle(mthis, "扫描提示");
		String text = this.getIntent().getStringExtra("txt");
		TextView textView = (TextView) findViewById(R.id.text); 
		textView.setText(text);
	}

}
