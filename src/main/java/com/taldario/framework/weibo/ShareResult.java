/*
 * Two no-argument callbacks reporting that a share succeeded or failed.
 */
package com.taldario.framework.weibo;

/**
 * 分享结果回调
 *
 */
public interface ShareResult {
	public void share_success();
	public void share_failure();
}
