/* Stand-in for the Renren mobile SDK: the listener that receives a request's answer. */
package com.renren.mobile.rmsdk.core.async;

import com.renren.mobile.rmsdk.core.exception.RRException;

public interface ResponseListener<T> {
	void onComplete(T response);

	void onRRException(RRException exception);
}
