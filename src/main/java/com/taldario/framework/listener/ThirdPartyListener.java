/*
 * Callback with separate success and failure methods, each receiving a CommonProtoBufResult.rs
 * result.
 */
package com.taldario.framework.listener;

import com.taldario.framework.entity.CommonProtoBufResult;

public interface ThirdPartyListener {
	public void onThirdLoginSuc(CommonProtoBufResult.rs bin);
	public void onThirdLoginFail(CommonProtoBufResult.rs bin);
}
