package com.ak.torch.download.extend;

import com.ak.torch.model.TorchAd;

/**
 * 一个待安装的 apk, 交给壳设置的回调 (ApkCallBackProxy)
 */
final class ApkEvent {

  /** 刚下载完成, 开始安装 */
  static final int TYPE_DOWNLOADED = 2;

  /**
   * 1 已下载过, 用户再次点击安装; 2 刚下载完成; 3 下载完成后一段时间仍未安装, 通知已重新显示
   */
  final int type;
  /** 所属广告, 缓存里已没有时为 null */
  final TorchAd ad;
  /** apk 文件的 md5 */
  final String md5;

  private ApkEvent(int type, TorchAd ad, String md5) {
    this.type = type;
    this.ad = ad;
    this.md5 = md5;
  }

  static ApkEvent create(int type, TorchAd ad, String md5) {
    return new ApkEvent(type, ad, md5);
  }
}
