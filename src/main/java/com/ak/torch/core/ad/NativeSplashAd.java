package com.ak.torch.core.ad;

import com.ak.torch.action.AdActionHandler;

/**
 * 开屏广告对象（102005），和 NativeAd 一样把 shell 的调用交给广告的处理器；开屏加载器从 adData
 * 取广告和素材。
 */
public final class NativeSplashAd extends NativeAd {
    public final AdActionHandler adData;

    public NativeSplashAd(AdActionHandler adData) {
        super(adData);
        this.adData = adData;
    }
}
