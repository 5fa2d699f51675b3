package com.ak.torch.download.extend;

/**
 * 安装一个已下载的 apk (DownloadCountDownTimer 在假进度走完后调用)
 */
interface InstallAction {

  void run();
}
