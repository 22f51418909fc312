/*
 * Stand-in for Presage of the Ogury Presage SDK, which no registry here serves. It fetches
 * nothing: an ad request is answered on the main looper, never inside the call; a found ad reports
 * itself displayed and then closed.
 */
package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.IADHandler;

public class Presage {

    /**
     * Set only by tests: every Ogury ad request then answers no fill.
     */
    public static boolean NO_FILL = false;

    private static Presage instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());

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
        final boolean noFill = NO_FILL;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    handler.onAdNotFound();
                } else {
                    handler.onAdFound();
                    handler.onAdDisplayed();
                    handler.onAdClosed();
                }
            }
        });
    }
}
