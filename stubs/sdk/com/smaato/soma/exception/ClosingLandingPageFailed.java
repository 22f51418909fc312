/*
 * Stand-in for ClosingLandingPageFailed of the Smaato SOMA SDK.
 */
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {
}
