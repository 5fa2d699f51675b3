package com.ak.ad.model;

import org.json.JSONObject;

/**
 * What a click on an ad does: the url to open, extras for the handler ("path" is the url to
 * open, optionally "browser_pkg"), and for app ads the package, app name and download token.
 */
public class ClickAction {
    /**
     * Plain holder: every field starts null and is read and written directly.
     */
    public String url;
    public JSONObject extras;
    public String packageName;
    public String appName;
    public String token;
}
