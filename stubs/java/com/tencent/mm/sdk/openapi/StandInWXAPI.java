/* Stand-in for the old WeChat open SDK: plays the installed WeChat app, with no app and no network.
 * A sent request or answer is recorded in SENT, where a test can read it; a request is then reported
 * sent (ERR_OK) the way WeChat does it, by starting the app's <package>.wxapi.WXEntryActivity, whose
 * handleIntent call passes the answer to onResp. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInWXAPI implements IWXAPI {
	/** Every BaseReq and BaseResp sent, in order. */
	public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

	static final String EXTRA_ERR_CODE = "stand_in_wx_err_code";
	static final String EXTRA_TRANSACTION = "stand_in_wx_transaction";

	private final Context context;
	private String appId;

	StandInWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return appId != null;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}

	public boolean sendReq(BaseReq req) {
		if (appId == null || req == null) {
			return false;
		}
		SENT.add(req);
		Intent answer = new Intent();
		answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		answer.putExtra(EXTRA_TRANSACTION, req.transaction);
		try {
			context.startActivity(answer);
		} catch (ActivityNotFoundException e) {
			// No entry activity declared: the request is sent, with nobody to tell.
		}
		return true;
	}

	public boolean sendResp(BaseResp resp) {
		if (appId == null || resp == null) {
			return false;
		}
		SENT.add(resp);
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}
}
