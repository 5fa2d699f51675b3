/*
 * Sends a tracking event with code 93 for the ad of the handler's pageView each time report()
 * runs; pageView is read at report time, not at construction.
 */
package com.ak.torch.landingpage;

import com.ak.torch.core.report.TrackingRequest;

/**
 * Describe:到达落地页上报 <br>
 */
final class LandingShowReporter implements LoadStateAction {

    /**
     * 落地页对象
     */
    private WebViewHandler landingPage;

    LandingShowReporter(WebViewHandler landingPage) {
        this.landingPage = landingPage;
    }

    @Override
    public final void report() {
        new TrackingRequest(landingPage.pageView.getAdInfo(), 93, 0, 0).track();
    }
}
