/*
 * Builds a PlayerProxy for a cached video ad, or returns null when any piece it needs is missing.
 * It relies on AdBridge.createAd having put the handler in VideoAdCache and the session in
 * ResponseCache under the same unit id. Each missing piece is logged with the unit id.
 */
package com.ak.torch.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ak.torch.action.AdActionHandler;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.videoplayer.PlayerProxy;
import com.ak.torch.videoplayer.VideoAdCache;
import com.ak.torch.videoplayer.VideoConstants;
import com.ak.util.log.Logger;

import java.io.File;
import java.net.URI;

/**
 * 播放相关调用
 */
public class PlayerBridge {
    private static volatile PlayerBridge instance;

    public static PlayerBridge getInstance() {
        if (instance == null) {
            synchronized (PlayerBridge.class) {
                if (instance == null) {
                    instance = new PlayerBridge();
                }
            }
        }
        return instance;
    }

    private PlayerBridge() {
    }

    public static Object dispatch(int action, Object... params) {
        Object result = null;

        // These are read before the switch, so every call needs at least three entries, with
        // params[2] a non-null Boolean, even for an unknown action.
        String unitId = (String) params[1];
        boolean isSessionValid = (boolean) params[2];
        switch (action) {
            case 103004: {
                try {
                    AdActionHandler actionHandler = VideoAdCache.get(unitId);
                    if (actionHandler == null) {
                        Logger.debug("the key:" + unitId + " no ad cache");
                        // break leaves the switch with result still null; every check below exits
                        // the same way.
                        break;
                    }
                    String mediaUri = actionHandler.getExtras().optString(VideoConstants.VIDEO_URL_KEY, "");
                    if (TextUtils.isEmpty(mediaUri)) {
                        Logger.debug("the key:" + unitId + " no video");
                        break;
                    }
                    // Only file URIs are checked on disk, and other schemes pass unchecked.
                    // URI.create throws on a malformed string, which the catch below logs.
                    if (mediaUri.startsWith(VideoConstants.FILE_PREFIX)) {
                        File cache = new File(URI.create(mediaUri));
                        if (!cache.exists()) {
                            Logger.debug("the key:" + unitId + "no video file\n" + mediaUri);
                            break;
                        }
                    }
                    TorchAd ad = ResponseCache.getEntry(unitId);
                    if (ad == null) {
                        Logger.debug("the key:" + unitId + " no bean cache");
                        break;
                    }
                    // params[0] must be an Activity. The player gets the session-valid flag and
                    // the limit from the cached ad.
                    result = new PlayerProxy((Activity) params[0], actionHandler, isSessionValid, ad.getAdData().getLimit());
                } catch (Throwable e) {
                    // Any failure, including a bad cast of params[0], is logged and yields null
                    // rather than reaching the caller.
                    Logger.debug("the key:" + unitId + " exception\n" + Log.getStackTraceString(e));
                }
                break;
            }
        }

        return result;
    }

}
