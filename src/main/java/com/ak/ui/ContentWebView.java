package com.ak.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows ad content pages: JavaScript and DOM storage are on, as landing pages need them.
 */
public class ContentWebView extends WebView {

    public ContentWebView(Context context) {
        super(context);
        // The settings are applied once here, before any caller loads a page.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
