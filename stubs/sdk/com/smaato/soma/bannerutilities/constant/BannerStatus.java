/*
 * Stand-in for BannerStatus of the Smaato SOMA SDK.
 */
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS,
    ERROR
}
