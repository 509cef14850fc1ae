/*
 * Shows one point record: the user name, point name, comment and time passed as string extras go
 * into the four text views of the detail layout. A missing extra gives null, which the TextView
 * shows as empty text.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldario.android.privilege.R;

public class PriviliegePointDetail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege_point_detail_v1);

		Intent it = getIntent();

		String username = it.getStringExtra("username");
		String ptime = it.getStringExtra("ptime");
		String pcomment = it.getStringExtra("pcomment");
		String pointname = it.getStringExtra("pointname");

		((TextView) findViewById(R.id.userName)).setText(username);
		((TextView) findViewById(R.id.poinInfo)).setText(pointname);
		((TextView) findViewById(R.id.pointContent)).setText(pcomment);
		((TextView) findViewById(R.id.pointDate)).setText(ptime);

	}
}
