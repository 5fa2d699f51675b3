/*
 * Sends one tracking event with code 94 for the ad of the wrapped LandingPageView each time
 * report() is called through LoadStateAction.
 */
package com.ak.torch.landingpage;

import com.ak.torch.core.report.TrackingRequest;

/**
 * Describe:关闭落地页上报 <br>
 */
final class LandingCloseReporter implements LoadStateAction {

    /**
     * 落地页对象
     */
    private LandingPageView landingPage;

    LandingCloseReporter(LandingPageView landingPage) {
        this.landingPage = landingPage;
    }

    @Override
    public final void report() {
        new TrackingRequest(landingPage.getAdInfo(), 94, 0, 0).track();
    }
}
