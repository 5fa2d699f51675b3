package com.ak.torch.core.parse;

/**
 * An app activation (61) is reported once per ad: reported ad ids are kept in ResponseParser's
 * folder, one empty file per id.
 */
public final class ActivationChecker {
    private static final ResponseParser reported = new ResponseParser();

    /**
     * True until markReported stores the id, so the caller marks it after sending 61.
     */
    public static boolean shouldReport(String adId) {
        return !reported.contains(adId);
    }

    public static void markReported(String adId) {
        reported.add(adId);
    }
}
