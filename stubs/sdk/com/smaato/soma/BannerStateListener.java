/*
 * Stand-in for BannerStateListener of the Smaato SOMA SDK. A stand-in banner opens no landing
 * page, so it never calls it.
 */
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {

    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed;
}
