package com.ak.torch.click;

/**
 * ClickReporter 请求点击地址后的结果。
 */
public interface ClickListener {
    /**
     * 下载类广告（actionType 1）：回复里的最终地址和点击 id，点击 id 已填入下载、安装的转化地址。
     */
    void onClickResult(String landingUrl, String clickId);

    /**
     * 其他广告（actionType 0）：点击地址跳转后的最终地址已写为广告的点击动作。
     */
    void onReportSuccess();
}
