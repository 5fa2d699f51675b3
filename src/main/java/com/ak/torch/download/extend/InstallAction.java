package com.ak.torch.download.extend;

/**
 * Installs a downloaded apk (DownloadCountDownTimer runs it when its simulated progress ends)
 */
interface InstallAction {

  /**
   * Returns nothing, so an implementation handles its own failures.
   */
  void run();
}
