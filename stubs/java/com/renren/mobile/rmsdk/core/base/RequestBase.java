/* Stand-in for the Renren mobile SDK: what the requests have in common; answer() is the reply that
 * the stand-in gives once the request is sent. */
package com.renren.mobile.rmsdk.core.base;

public abstract class RequestBase<T> {
	public abstract T answer();
}
