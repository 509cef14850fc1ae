package com.taldario.framework.weibo;

import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.framework.listener.IshareLogin;

class ShareToWeiboUtil$4$2 implements IshareLogin {
	final ShareToWeiboUtil$4 outer;
	private final BaseActivity activity;
	private final int channel;

	ShareToWeiboUtil$4$2(ShareToWeiboUtil$4 o, BaseActivity activity, int i) {
	    outer = o;
	    this.activity = activity;
	    channel = i;
	}
	/**
	 * Runs once login finishes. It passes the stored channel along and reads real_content at that
	 * moment.
	 */
	@Override
	public void loginend() {
		    ShareToWeiboUtil.toAtFriendAct(activity, String.valueOf(1),ShareToWeiboUtil.real_content,channel);
	}
}
