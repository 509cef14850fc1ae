/* Stand-in for the Kaixin connect SDK: an authorisation error. */
package com.kaixin.connect.exception;

public class KaixinAuthError extends Exception {
	public KaixinAuthError(String message) {
		super(message);
	}
}
