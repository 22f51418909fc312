/*
 * Stand-in for ReceivedBanner of the Smaato SOMA SDK: the outcome of a stand-in load, a success or
 * no fill.
 */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public class ReceivedBanner implements ReceivedBannerInterface {

    private final boolean noFill;

    public ReceivedBanner(boolean noFill) {
        this.noFill = noFill;
    }

    @Override
    public BannerStatus getStatus() {
        return noFill ? BannerStatus.ERROR : BannerStatus.SUCCESS;
    }

    @Override
    public String getErrorCode() {
        return noFill ? "NO_AD_AVAILABLE" : null;
    }

    @Override
    public String getErrorMessage() {
        return noFill ? "no fill" : null;
    }
}
