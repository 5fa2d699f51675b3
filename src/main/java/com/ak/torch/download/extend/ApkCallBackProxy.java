package com.ak.torch.download.extend;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.ak.torch.model.AdInfo;

/**
 * The apk listener the shell sets through 103002 [100, BridgeObject]: each apk waiting to be
 * installed goes to it as invoke(8003, type, ad key, package, app name, apk md5); the type is
 * ApkEvent.type, and key, package and app name are null when the ad is no longer cached
 */
public final class ApkCallBackProxy extends BridgeObjectProxy {

  static final int METHOD_APK_EVENT = 8003;

  public ApkCallBackProxy(BridgeObject impl) {
    super(impl);
  }

  void onApkEvent(ApkEvent event) {
    AdInfo data = event.ad == null ? null : event.ad.getAdData();
    // The argument order must match what the shell listener reads. md5 is passed even when the ad
    // is gone.
    invoke(METHOD_APK_EVENT, event.type, data == null ? null : data.getId(),
        data == null ? null : data.getListener().packageName,
        data == null ? null : data.getListener().appName, event.md5);
  }
}
