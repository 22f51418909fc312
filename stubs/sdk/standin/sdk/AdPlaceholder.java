/*
 * Helper of the ad stand-ins in stubs/sdk, part of no SDK: it posts their answers on the main
 * looper, never inside the call, and shows and sizes their plain grey "Ad" placeholder.
 */
package standin.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

public final class AdPlaceholder {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {
    }

    /**
     * Runs the answer on the main looper after the call returns; cancel(token) drops it until then.
     */
    public static void post(Object token, Runnable answer) {
        HANDLER.postAtTime(answer, token, SystemClock.uptimeMillis());
    }

    public static void cancel(Object token) {
        HANDLER.removeCallbacksAndMessages(token);
    }

    public static void show(TextView view) {
        view.setBackgroundColor(Color.GRAY);
        view.setTextColor(Color.BLACK);
        view.setText("Ad");
    }

    /**
     * Sizes the placeholder to an ad size given in dp.
     */
    public static void size(TextView view, int widthDp, int heightDp) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setMinWidth(Math.round(widthDp * density));
        view.setMinHeight(Math.round(heightDp * density));
    }
}
