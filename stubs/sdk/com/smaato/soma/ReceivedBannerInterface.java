/*
 * Stand-in for ReceivedBannerInterface of the Smaato SOMA SDK: the outcome of a load.
 */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {

    BannerStatus getStatus();

    String getErrorCode();

    String getErrorMessage();
}
