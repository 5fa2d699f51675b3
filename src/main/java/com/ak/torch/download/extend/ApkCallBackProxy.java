package com.ak.torch.download.extend;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.ak.torch.model.AdInfo;

/**
 * 壳经 103002 [100, BridgeObject] 设置的 apk 监听: 每个待安装的 apk 以
 * invoke(8003, 类型, 广告 key, 包名, 应用名, apk 的 md5) 交给它 (类型见 ApkEvent.TYPE_*; 广告已不在缓存时 key/包名/应用名为 null)
 */
public final class ApkCallBackProxy extends BridgeObjectProxy {

  static final int METHOD_APK_EVENT = 8003;

  public ApkCallBackProxy(BridgeObject impl) {
    super(impl);
  }

  void onApkEvent(ApkEvent event) {
    AdInfo data = event.ad == null ? null : event.ad.getAdData();
    invoke(METHOD_APK_EVENT, event.type, data == null ? null : data.getId(),
        data == null ? null : data.getListener().packageName,
        data == null ? null : data.getListener().appName, event.md5);
  }
}
