package com.ixdalio.meteocommon.util;

/**
 * Why a forecast failed to load, with a message for the user.
 */
public class LoadingError {

	public enum ErrorType {
		CAPTIVE_PORTAL
	}

	private ErrorType type;
	private String message;

	public LoadingError(ErrorType type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
