/*
 * Stand-in for Presage of the Ogury Presage SDK, which no registry here serves. It fetches
 * nothing: an ad request is answered on the main looper, never inside the call; a found ad reports
 * itself displayed and then closed.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

import standin.sdk.AdPlaceholder;

public class Presage {

    private static Presage instance = null;

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void adToServe(String type, final IADHandler handler) {
        AdPlaceholder.post(this, () -> {
            handler.onAdFound();
            handler.onAdDisplayed();
            handler.onAdClosed();
        });
    }
}
