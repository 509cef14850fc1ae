/* Stand-in for the Kaixin connect SDK: an error of an API call. */
package com.kaixin.connect.exception;

public class KaixinError extends Exception {
	public KaixinError(String message) {
		super(message);
	}
}
