/*
 * Shows an unclaimed prize notice titled with the prize name. When logged in, it downloads the 2D
 * image for mid into rlImg, with the loading_text view passed along, and fills the title and
 * content through updateMessageDetail. Otherwise it opens the login dialog with the same
 * arguments. onActivityResult retries only the image download once a login check passes.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;

public class MyMessageAwardNotActivity extends TaldarioActivity {

	private String mid;
	/**
	 * Passed as the type argument to both the image download and the login dialog.
	 */
	private int type = 2;
	private RelativeLayout rlImg;
	private View login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_award_not);
		DDService.setTitle(mthis, "领奖通知", null, null);
		String titleStr = getIntent().getStringExtra("title");
		TextView priTitle = (TextView) findViewById(R.id.award_not_title);
		priTitle.setText("恭喜您获得" + titleStr);
		mid = getIntent().getStringExtra("mid");
		TextView priContent = (TextView) findViewById(R.id.award_not_content);
		rlImg = (RelativeLayout) findViewById(R.id.use_imagedown_rl);
		login = findViewById(R.id.loading_text);
		if (DDService.checkLogin(mthis)) {
			DDService.download2DImg(mthis, mid, type, rlImg, login);
			DDService.updateMessageDetail(mthis, priTitle, priContent, mid);
		} else {
			DDService.useLoginDialog(mthis, mid, type, rlImg, login);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
		if (DDService.checkLogin(mthis))
			DDService.download2DImg(mthis, mid, type, rlImg, login);
	}

}
