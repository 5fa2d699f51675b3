package com.ak.downloader;

/**
 * 下载引擎的设置
 */
public final class DownloadConfig {

    /** 同时进行的下载数, 其余的排队; 在第一次下载之前设置才生效 */
    public static int maxRunning = 5;

    /** 本 SDK 在引擎上的来源名: 以它登记的监听者收到以它发起的下载的事件 */
    public static String source = "torch";
}
