/*
 * Declares how ad results reach a caller: an untyped list of ads, an error code with message, or
 * raw JSON.
 */
package com.ak.torch.callback;

import java.util.List;

import org.json.JSONObject;

public interface AdResultCallback {
    void onSuccess(List akNativeAds);
    void onError(int code, String message);
    void onData(final JSONObject jsonObj);
}
