package com.ak.torch.core.ad;

import com.ak.torch.action.AdActionHandler;

/**
 * The splash ad object (102005): like NativeAd it hands the shell's calls to the ad's handler;
 * the splash loaders read the ad and its material through handler.
 */
public final class NativeSplashAd extends NativeAd {
    public final AdActionHandler handler;

    public NativeSplashAd(AdActionHandler handler) {
        super(handler);
        this.handler = handler;
    }
}
