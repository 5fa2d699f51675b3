/*
 * Handles deep-link launches and download reports for cached ads. handleResult launches
 * synchronously on the calling thread and tracks the outcome against the ad cached under adKey,
 * openDeepLink hands its parameters to a DeepLinkTask on AppContext's executor, and startDownload
 * reports event 104001 with the link's path.
 */
package com.ak.torch.core.deeplink;

import com.ak.util.AppContext;
import com.ak.base.Result;
import com.ak.base.ResultStatus;
import com.ak.launch.DeepLinkLauncher;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.splash.SplashOrchestrator;

import org.json.JSONObject;

public final class DeepLinkHelper {

    /**
     * Returns true only when the launch succeeded and a cached ad exists for adKey. Success
     * reports event 71 and resumes the splash flow; failure reports 72 unless the code is 20,
     * which is neither tracked nor timed.
     */
    public static boolean handleResult(String adKey, String deepLink, String packageName) {
        // The launch is attempted before the cache lookup, so it happens even when no ad is
        // cached; the method then just returns false.
        Result result = DeepLinkLauncher.launch(deepLink, packageName);
        TorchAd torchAd = ResponseCache.getEntry(adKey);
        if (torchAd != null) {
            if (result.status == ResultStatus.SUCCESS) {
                new TrackingRequest(torchAd, 71, 0, 0).putError(result.code, result.message).track();
                // The ad's data receives the same code and message that were tracked, so listener
                // and tracking report identical outcomes.
                torchAd.getAdData().onResult(true, result.code, result.message);
                SplashOrchestrator.getInstance().resume();
                return true;
            }
            if (result.code != DeepLinkLauncher.NO_DEEP_LINK) {
                new TrackingRequest(torchAd, 72, 0, 0).putError(result.code, result.message).track();
                torchAd.getAdData().onResult(false, result.code, result.message);
            }
        }
        return false;
    }

    public static void openDeepLink(JSONObject params) {
        AppContext.execute(new DeepLinkTask(params));
    }

    public static void startDownload(String adKey, JSONObject link) {
        String path = link.optString("path");
        // reportEvent is a static call taking the ad key and the link's path, which is an empty
        // string when the JSON has no path key.
        AdFactory.getInstance();
        AdFactory.reportEvent(104001, adKey, path);
    }
}
