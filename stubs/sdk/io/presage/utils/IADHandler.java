/*
 * Stand-in for IADHandler of the Ogury Presage SDK, which no registry here serves.
 */
package io.presage.utils;

public interface IADHandler {

    void onAdNotFound();

    void onAdFound();

    void onAdClosed();

    void onAdError(int code);

    void onAdDisplayed();
}
