package com.taldario.android.exception;

/**
 * Thrown when an address cannot be turned into a position (or back).
 */
public class GeocoderException extends Exception {
	public GeocoderException(String message) {
		super(message);
	}
}
