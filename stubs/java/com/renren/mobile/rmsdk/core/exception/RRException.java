/* Stand-in for the Renren mobile SDK: the exception a failed request reports. */
package com.renren.mobile.rmsdk.core.exception;

public class RRException extends Exception {
	public RRException(String message) {
		super(message);
	}
}
