package com.ixdalio.android.billing;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixdalio.meteocommon.dao.AdDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ixdalio.HostTestRunner;
import org.robolectric.annotation.Config;

/**
 * Purchases restored at launch clear the "paid" flag that the host keeps in AdDao when the user owns
 * none. The remove-ads job test covers the purchases themselves.
 */
@RunWith(HostTestRunner.class)
@Config(application = Application.class)
public class BillingTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Keeps "paid" in AdDao, as the app's main activity does.
     */
    private class Host implements Billing.Billable {
        boolean adsRemoved = false;

        @Override
        public boolean userPaid() {
            return new AdDao(activity).getPaid();
        }

        @Override
        public boolean userPaid(String type) {
            return userPaid();
        }

        @Override
        public void removeAds() {
            adsRemoved = true;
        }

        @Override
        public void savePaid(boolean paid) {
            new AdDao(activity).savePaid(paid);
        }
    }

    @Test
    public void restoringWithNoPurchaseLeavesPaidFalse() {
        Host host = new Host();
        host.savePaid(true);

        new Billing(activity, host);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(host.userPaid());
        assertFalse(host.adsRemoved);
    }
}
