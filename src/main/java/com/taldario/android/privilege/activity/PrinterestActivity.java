/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.os.Bundle;

public class PrinterestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
