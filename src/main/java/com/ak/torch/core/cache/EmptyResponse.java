/*
 * Holds a JSONObject and satisfies AdTrackingUrls without supplying any tracking URL list for
 * impression, click, download, install, app-open, deep-link or video events. Code iterating these
 * results must null-check each one, because none returns an empty list. The json field is
 * protected and read by none of the getters here, leaving subclasses to parse it and override the
 * getters they need.
 */
package com.ak.torch.core.cache;

import com.ak.torch.api.model.AdTrackingUrls;

import java.util.List;

import org.json.JSONObject;

/**
 * Provides no lists; every getter returns null.
 */
public class EmptyResponse implements AdTrackingUrls {
    protected JSONObject json;

    /**
     * The reference is stored as given with no check, so a null JSONObject is accepted and only
     * surfaces in a subclass that reads it.
     */
    public EmptyResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * Each getter below follows the same rule of returning null, so an override of one leaves all
     * the others empty.
     */
    @Override
    public List getImpressionUrls() {
        return null;
    }

    @Override
    public List getClickUrls() {
        return null;
    }

    @Override
    public List getDownloadStartUrls() {
        return null;
    }

    @Override
    public List getDownloadCompleteUrls() {
        return null;
    }

    @Override
    public List getInstallStartUrls() {
        return null;
    }

    @Override
    public List getInstallCompleteUrls() {
        return null;
    }

    @Override
    public List getAppOpenUrls() {
        return null;
    }

    @Override
    public List getDeepLinkSuccessUrls() {
        return null;
    }

    @Override
    public List getDeepLinkFailUrls() {
        return null;
    }

    @Override
    public List getVideoStartUrls() {
        return null;
    }

    @Override
    public List getVideoFirstQuartileUrls() {
        return null;
    }

    @Override
    public List getVideoMidpointUrls() {
        return null;
    }

    @Override
    public List getVideoThirdQuartileUrls() {
        return null;
    }

    @Override
    public List getVideoCompleteUrls() {
        return null;
    }

    @Override
    public List getVideoPauseUrls() {
        return null;
    }

    @Override
    public List getVideoResumeUrls() {
        return null;
    }

    @Override
    public List getVideoSkipUrls() {
        return null;
    }

    @Override
    public List getVideoCloseUrls() {
        return null;
    }
}
