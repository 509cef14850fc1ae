/*
 * Runs only the base onCreate, without setting any layout or loading data.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.os.Bundle;

public class YouLikeActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
