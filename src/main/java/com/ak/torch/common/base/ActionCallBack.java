package com.ak.torch.common.base;

/**
 * The shell's callback for the action a click on an ad starts; NativeAd (73202/73218) hands it
 * to the ad's handler, which carries it through redirects and deep links to handleClick.
 */
public interface ActionCallBack {
    /**
     * 打开落地页：shell 在自己的 Activity 中用 LandingBridge 103003 的 LandingPageBridge 加载 url；
     * key 为广告的缓存 key（落地页的上报、下载按它取广告）。
     */
    void onLandingPage(String key, String url);

    /**
     * 点击经 deeplink 打开了其他应用（SplashOrchestrator.resume），开屏等页面可以继续。
     */
    void onAppOpened();
}
