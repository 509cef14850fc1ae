/*
 * Shows the prize notice screen for a prize that was claimed or has expired, using the title, mid
 * and hasexpired extras, and reports the message through DDService.updateMessageDetail. A
 * hasexpired of "n" shows the claimed text; any other value shows the expiry text and reveals the
 * award_fail_tip view.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.privilege.R;

public class MyMessageAwardFailAcitivty extends TaldarioActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_award_fail);
		DDService.setTitle(mthis, "领奖通知", null, null);
		String titleStr = getIntent().getStringExtra("title");
		String mid = getIntent().getStringExtra("mid");
		TextView title = (TextView)findViewById(R.id.award_fail_title);
		TextView content = (TextView)findViewById(R.id.award_fail_content);
		DDService.updateMessageDetail(mthis, mid);
		if("n".equals(getIntent().getStringExtra("hasexpired"))){
			title.setText("您的奖品" + titleStr);
			content.setText("已领取");
		}else{
			title.setText("真可惜！您的奖品" + titleStr);
			content.setText("领取时间已过期；");
			((TextView)findViewById(R.id.award_fail_tip)).setVisibility(View.VISIBLE);
		}
		
	}
}
