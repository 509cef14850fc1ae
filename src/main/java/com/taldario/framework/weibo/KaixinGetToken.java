/*
 * Callback for a token request: failure, or success with the access token and token id.
 */
package com.taldario.framework.weibo;

public interface KaixinGetToken {
	public void getTokenFail();
	public void getTokenSucc(String accessToken, String tokenId);
}
