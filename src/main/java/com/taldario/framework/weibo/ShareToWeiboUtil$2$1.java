package com.taldario.framework.weibo;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.framework.listener.IshareLogin;

class ShareToWeiboUtil$2$1 implements IshareLogin {
	final ShareToWeiboUtil$2 outer;
	private final BaseActivity activity;

	ShareToWeiboUtil$2$1(ShareToWeiboUtil$2 o, BaseActivity activity) {
	    outer = o;
	    this.activity = activity;
	}
	/**
	 * Runs after login finishes, so it shares whatever real_content holds at that moment, not at
	 * construction.
	 */
	@Override
	public void loginend() {
	    ShareToWeiboUtil.toAtFriendAct(activity, String.valueOf(1),ShareToWeiboUtil.real_content);
	}
}
