package com.ak.torch.download.extend;

import com.ak.torch.model.TorchAd;

/**
 * An apk waiting to be installed, for the shell's callback (ApkCallBackProxy)
 */
final class ApkEvent {

  /** Just downloaded; its install starts */
  static final int TYPE_DOWNLOADED = 2;

  /**
   * 1 downloaded before, installed again on the user's click; 2 just downloaded; 3 still not
   * installed some time after the download, its notification shown again
   */
  final int type;
  /** The ad, null when no longer cached */
  final TorchAd ad;
  /** md5 of the apk file */
  final String md5;

  /**
   * All fields are final, so an event posted to another thread can be read there without further
   * locking.
   */
  private ApkEvent(int type, TorchAd ad, String md5) {
    this.type = type;
    this.ad = ad;
    this.md5 = md5;
  }

  static ApkEvent create(int type, TorchAd ad, String md5) {
    return new ApkEvent(type, ad, md5);
  }
}
