/*
 * Returns result code 100 to its caller and closes itself as soon as it is created.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;

public class BackActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mthis.setResult(100);
		finish();
	}
}
