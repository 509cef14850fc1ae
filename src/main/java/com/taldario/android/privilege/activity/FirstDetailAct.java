/*
 * Reads the "guide_type" extra when created and, on destroy, writes false to one of two
 * first-visit preference flags, so each guide is meant to be shown only once. A click finishes the
 * activity with result code 10001, and the back key sets the same code before normal key handling
 * runs.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldario.android.util.DdUtil;

public class FirstDetailAct extends Activity implements View.OnClickListener {

	private View view;
	private String guide_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guide_type = getIntent().getStringExtra("guide_type");
	}

	@Override
	public void onClick(View v) {
		this.setResult(10001);
		finish();
	}

	@Override
	protected void onDestroy() {
		// A missing guide_type, or any value other than "detail_act", falls through to clearing
		// "is_first_come_near".
		if (guide_type != null && "detail_act".equals(guide_type)) {
			DdUtil.writePreferencesBoolean(FirstDetailAct.this, "is_first_come_detail", false);
		} else {
			DdUtil.writePreferencesBoolean(FirstDetailAct.this, "is_first_come_near", false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key event is not consumed, so the default back handling still closes the
			// activity with this result.
			this.setResult(10001);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
