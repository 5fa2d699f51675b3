package com.ak.torch.api.model;

import java.util.List;

/**
 * The tracking-URL lists of one ad, one list (of String) per event. A platform without a list
 * returns null (see EmptyResponse). The lists are live: macro replacements made on them stay.
 */
public interface AdTrackingUrls {
    /**
     * Raw List of String. An in-place macro replacement changes the ad's own list, so copy the
     * list for a one-off change.
     */
    List getImpressionUrls();

    List getClickUrls();

    List getDownloadStartUrls();

    List getDownloadCompleteUrls();

    List getInstallStartUrls();

    List getInstallCompleteUrls();

    List getAppOpenUrls();

    List getDeepLinkSuccessUrls();

    List getDeepLinkFailUrls();

    List getVideoStartUrls();

    List getVideoFirstQuartileUrls();

    List getVideoMidpointUrls();

    List getVideoThirdQuartileUrls();

    List getVideoCompleteUrls();

    List getVideoPauseUrls();

    List getVideoResumeUrls();

    List getVideoSkipUrls();

    List getVideoCloseUrls();
}
