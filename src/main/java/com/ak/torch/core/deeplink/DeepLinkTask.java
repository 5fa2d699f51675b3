/*
 * Runs on a background executor, trying the path in the given browser first and then as a plain
 * deep link, resuming the splash flow once either succeeds.
 */
package com.ak.torch.core.deeplink;

import android.text.TextUtils;

import com.ak.launch.DeepLinkLauncher;
import com.ak.torch.core.splash.SplashOrchestrator;

import org.json.JSONObject;

final class DeepLinkTask implements Runnable{

    private JSONObject params;

    DeepLinkTask(JSONObject params) {
        this.params = params;
    }

    @Override
    public final void run() {
        // Missing keys become empty strings, so a JSON without path does nothing at all.
        String deepLink = params.optString("path", "");
        String browserPackage = params.optString("browser_pkg", "");

        if (!TextUtils.isEmpty(deepLink)) {
            if(DeepLinkLauncher.openInBrowser(browserPackage, deepLink)) {
                SplashOrchestrator.getInstance().resume();
            } else if(DeepLinkLauncher.openDeepLink(deepLink)) {
                SplashOrchestrator.getInstance().resume();
            }
        }
    }
}
