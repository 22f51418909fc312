/*
 * Stand-in for AdReceiveFailed of the Smaato SOMA SDK.
 */
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
