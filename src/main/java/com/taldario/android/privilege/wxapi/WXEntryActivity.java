/*
 * Handles the WeChat SDK's callbacks inside this activity. onCreate builds the API object with the
 * app id, registers that id and passes the launching intent to the SDK, which then calls onReq or
 * onResp on this activity. Both callbacks finish the activity, so it only stays open while one
 * result is handled.
 */
package com.taldario.android.privilege.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.util.DdUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Preferences.DDPRIVILEGE_APP_ID, true);
        api.registerApp(Preferences.DDPRIVILEGE_APP_ID);
    	// This runs last because it needs the api built above, and it is what calls onReq or
    	// onResp.
    	api.handleIntent(getIntent(), this);
    }
    
    //微信发送请求到第三方应用时，会回调该方法
  	@Override
  	public void onReq(BaseReq req) {
  		// A request from WeChat simply opens the logo screen and closes this activity.
  		Intent intent=new Intent(this,LogoActivity.class);
  		startActivity(intent);
  		finish();
  	}
  	
  	//第三方应用发送到微信的请求处理后的响应结果，会回调该方法
		@Override
		public void onResp(BaseResp resp) {
			// Only ERR_OK shows the tip and calls shareGold; any other code skips both and just
			// closes.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				DdUtil.popSuccessTip("发送微信成功", this);
				DdUtil.shareGold(this, "4");
				break;
			default:
				break;
			}
		  finish();
		}
}
