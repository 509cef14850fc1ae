/*
 * Shows an expired-code notice, and the "flag" extra decides what its single button does. Flags 1
 * and 2 open the shared POI list for the nearby or same-category offers of "pid", then finish.
 * Flags 0 and 3 show a no-data message and hide the button.
 */
package com.taldario.android.privilege.activity.code;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.activity.CommonPoiListActivity;
import com.taldario.android.util.DdUtil;

public class CodeExpiredAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_expired);
		// 1：附近优惠，2：同类优惠，0或3时显示暂无数据，其他值只隐藏按钮
		int butType = getIntent().getIntExtra("flag", 0);
		String title = getIntent().getStringExtra("title");
		// pid is final because the button listeners capture it.
		final String pid = getIntent().getStringExtra("pid");
		DdUtil.setTitle(mthis, "友情提示");

		Button but = (Button) findViewById(R.id.code_expired_but);
		switch (butType) {
		case 1:
			but.setText("看看附近优惠券");
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mthis, CommonPoiListActivity.class);
					intent.putExtra("pid", pid);
					// The "type" extra carries the same 1 or 2 as the flag, so the list screen
					// knows which set to load. The notice then finishes so that back does not
					// return to it.
					intent.putExtra("type", 1);
					intent.putExtra("title", "附近优惠");
					startActivity(intent);
					finish();
				}
			});
			break;
		case 2:
			but.setText("看看同类优惠券");
			but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mthis, CommonPoiListActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("type", 2);
					intent.putExtra("title", "同类优惠");
					startActivity(intent);
					finish();
				}
			});
			break;
		case 0:
		case 3:
			TextView tv = (TextView) findViewById(R.id.tv123);
			tv.setText("暂无数据");
			but.setVisibility(View.GONE);
			break;
		default:
			but.setVisibility(View.GONE);
			break;
		}
	}

}
