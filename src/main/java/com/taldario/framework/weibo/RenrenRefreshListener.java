/*
 * A single callback that receives the RMConnectCenter once Renren authorization succeeds.
 */
package com.taldario.framework.weibo;

import com.renren.mobile.rmsdk.core.RMConnectCenter;

public interface RenrenRefreshListener {
	
	/**
	 * 当人人客户端应用授权登录成功时调用此方法。
	 */
	public void verifySucc(RMConnectCenter connectCenter);

}
