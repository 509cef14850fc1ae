/*
 * Callbacks for a Kaixin record send: a result string on success, a KaixinError on failure.
 */
package com.taldario.framework.weibo;

import com.kaixin.connect.exception.KaixinError;

public interface OnKaixinSendRecord {
	public void onSendRecordSuc(String result);

	public void onSendRecordFail(KaixinError error);

}
