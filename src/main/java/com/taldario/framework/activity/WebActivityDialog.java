/*
 * Web activity shown without a title bar using the webview_dialog layout. The window feature is
 * requested first because features must be requested before content is added.
 */
package com.taldario.framework.activity;

import android.os.Bundle;
import android.view.Window;

import com.taldario.android.privilege.R;

public class WebActivityDialog extends WebViewActivity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_dialog);
	}
}
