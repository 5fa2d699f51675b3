/*
 * Supplies tracking URL lists for a native ad from its JSON. The impression and click lists each
 * get one entry at construction. The download-start, download-complete and install-complete lists
 * are filled lazily with the conversion_link value on first request.
 */
package com.ak.torch.nativead;

import com.ak.torch.core.cache.EmptyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdLinks extends EmptyResponse {

    @Override
    public List getDownloadStartUrls() { if (downloadLinks.size() == 0) {
            downloadLinks.add(rawJson.optString("conversion_link"));
        }
        return downloadLinks; }

    @Override
    public List getClickUrls() {
        return clickLinks;
    }

    @Override
    public List getImpressionUrls() {
        return impressionLinks;
    }

    @Override
    public List getInstallCompleteUrls() {
        if (installLinks.size() == 0) {
            installLinks.add(rawJson.optString("conversion_link"));
        }
        return installLinks;
    }

    @Override
    public List getDownloadCompleteUrls() {
        if (downloadCompleteLinks.size() == 0) {
            downloadCompleteLinks.add(rawJson.optString("conversion_link"));
        }
        return downloadCompleteLinks;
    }

    public AdLinks(JSONObject json) {
        super(json);
        try {
            // The lazy getters read this reparsed copy, while impressions and clicks come from the
            // constructor's argument.
            rawJson = new JSONObject(json.toString());
        } catch (JSONException e) {
        }
        impressionLinks = new ArrayList();
        impressionLinks.add(json.optString("impression_link"));
        clickLinks = new ArrayList();
        clickLinks.add(json.optString("click_link"));
        downloadLinks = new ArrayList();
        installLinks = new ArrayList();
        downloadCompleteLinks = new ArrayList();
    }

    private JSONObject rawJson;

    private List<String> impressionLinks;

    private List<String> clickLinks;

    private List<String> downloadLinks;

    private List<String> installLinks;

    private List<String> downloadCompleteLinks;

}
