/*
 * Tab activity that only runs the base onCreate; it sets no layout and no tabs.
 */
package com.taldario.android.privilege.activity;

import android.app.TabActivity;
import android.os.Bundle;

public class PriviliegeUserMain extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
