/*
 * Stand-in for AdError of the Amazon Mobile Ads SDK.
 */
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR,
        NETWORK_ERROR,
        NETWORK_TIMEOUT,
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
