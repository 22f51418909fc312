/*
 * Stand-in for AdDownloaderInterface of the Smaato SOMA SDK.
 */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
