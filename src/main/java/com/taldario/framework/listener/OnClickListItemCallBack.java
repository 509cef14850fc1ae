/*
 * Callback passing a list position plus two strings, url and dataurl.
 */
package com.taldario.framework.listener;

public interface OnClickListItemCallBack {
	/** 回调数据
	 */
    public void OnListItemClick(int pos, String url, String dataurl);
}
