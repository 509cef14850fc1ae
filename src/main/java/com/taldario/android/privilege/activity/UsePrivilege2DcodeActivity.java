/*
 * Shows the QR code for a collected coupon: the title, content and hint come from the intent, then
 * the image is requested through DDService.download2DImg when DDService.checkLogin passes, and
 * otherwise DDService.useLoginDialog gets the same arguments. onActivityResult repeats the login
 * check and the download, so returning from another screen loads the code once the user is logged
 * in.
 */
package com.taldario.android.privilege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.privilege.R;

/**
 * 该页面为用户收藏优惠券登录状态，点击使用，弹出使用二维码页面
 * 
 * */
public class UsePrivilege2DcodeActivity extends TaldarioActivity {
	private String did ;
	/**
	 * Fixed at 1 and passed as the type argument to every DDService call here.
	 */
	private int type = 1;

	private RelativeLayout rlImg ;
	/**
	 * Holds the loading_text view, which is handed to DDService together with rlImg.
	 */
	private View login;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.use_privilege_2dcode); 
	 
		String priTitle = getIntent().getStringExtra("priTitle");
		final String head_title = getIntent().getStringExtra("head_title");
		String priContent = getIntent().getStringExtra("priContent");
		
		TextView priUseDexc = (TextView) findViewById(R.id.priUseDexc);
		priUseDexc.setText("请将二维码交由店员扫描");
		did = getIntent().getStringExtra("did");    
		
		TextView titleTxt = (TextView) findViewById(R.id.priTitle);
		titleTxt.setText(priTitle);
		TextView priContentTxt = (TextView)findViewById(R.id.priContent);
		priContentTxt.setText(priContent);   
		rlImg = (RelativeLayout)findViewById(R.id.use_imagedown_rl);
		login = findViewById(R.id.loading_text);  
		
		DDService.setTitle(mthis, head_title, null, null);
		if (DDService.checkLogin(mthis)) { //已登录状态直接下载二维码
			DDService.download2DImg(mthis,did,type,rlImg,login); 
		}else {
			DDService.useLoginDialog(mthis, did,type,rlImg,login);
		}    
	}
	
	/**
	 * Ignores the request and result codes; only the current login state decides whether to
	 * download.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DDService.checkLogin(mthis)) {
			DDService.download2DImg(mthis,did,type,rlImg,login); 
		}
	}
}
