/* Stand-in for the Kaixin connect SDK: the listener that authorisation reports to. */
package com.kaixin.connect.listener;

import android.os.Bundle;

import com.kaixin.connect.exception.KaixinAuthError;

public interface KaixinAuthListener {
	void onAuthComplete(Bundle values);

	void onAuthError(KaixinAuthError error);

	void onAuthCancelLogin();

	void onAuthCancel(Bundle values);
}
