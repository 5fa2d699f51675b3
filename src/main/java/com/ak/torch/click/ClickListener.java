package com.ak.torch.click;

/**
 * What ClickReporter hands on after requesting the click URL.
 */
public interface ClickListener {
    /**
     * Download ads (actionType 1): the final URL and click id from the reply; the click id is
     * already filled into the download and install tracking URLs.
     */
    void onClickResult(String landingUrl, String clickId);

    /**
     * Other ads (actionType 0): the reply body, the final URL, is already the ad's click action.
     */
    void onReportSuccess();
}
