package com.ak.torch.core.parse;

/**
 * 激活（61）每个广告只上报一次：已上报的广告 id 存在 ResponseParser 的目录里（每个 id 一个空文件）。
 */
public final class ActivationChecker {
    private static final ResponseParser reported = new ResponseParser();

    public static boolean shouldReport(String adId) {
        return !reported.contains(adId);
    }

    public static void markReported(String adId) {
        reported.add(adId);
    }
}
