/*
 * Routes ad actions by integer code: starting an ad request for a page cursor, wrapping a parsed
 * ad in a native or splash ad object, and rebuilding an ad from a JSON response. dispatch is
 * static and keeps no state of its own, so getInstance only makes sure the singleton exists.
 * Results come back as the return value, except for the request action, which reports through its
 * callback. createAd picks a handler by the ad's priority and the requested kind, and stores video
 * handlers where PlayerBridge later looks them up by unit id.
 */
package com.ak.torch.bridge;

import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.callback.AdResultCallback;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.d.request.GdtAdRequest;
import com.ak.torch.gdt.response.GdtAdResponse;
import com.ak.torch.inmobi.nativead.InteractionAd;
import com.ak.torch.inmobi.model.InMobiAdResponse;
import com.ak.torch.inmobi.request.InMobiRequest;
import com.ak.torch.videoplayer.VideoAdCache;
import com.ak.util.log.Logger;

import org.json.JSONObject;

/**
 * 广告相关接口调用
 */
public class AdBridge {

    /**
     * Created lazily; volatile so that the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile AdBridge instance;

    public static AdBridge getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, under the
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AdBridge.class) {
                if (instance == null) {
                    instance = new AdBridge();
                }
            }
        }
        return instance;
    }

    private AdBridge() {
    }

    /**
     * Params are positional and unchecked, so a wrong count or type throws
     * ArrayIndexOutOfBoundsException or ClassCastException here. Unlisted codes return null, and
     * so does the request code, whose outcome goes to the callback instead.
     */
    public static Object dispatch(int action, Object... params) {
        Object result = null;
        switch (action) {
            case 102001: {
                PageCursor pageCursor = (PageCursor) params[0];
                String adspaceId = (String) params[1];
                AdResultCallback callback = (AdResultCallback) params[2];
                // The platform picks the request type: 1 ApiAdRequest, 2 GdtAdRequest, 3
                // InMobiRequest. Any other platform fails through callback.onError.
                switch (pageCursor.getPlatform()) {
                    case 1:
                        new com.ak.torch.core.request.AdRequest(
                                new com.ak.torch.ad.request.AdRequest(pageCursor, adspaceId), callback).startRequest();
                        break;
                    case 2:
                        new com.ak.torch.core.request.AdRequest(
                                new GdtAdRequest(pageCursor, adspaceId), callback).startRequest();
                        break;
                    case 3:
                        new com.ak.torch.core.request.AdRequest(
                                new InMobiRequest(pageCursor, adspaceId), callback).startRequest();
                        break;
                    default:
                        callback.onError(1104002, "广告请求队列返回平台不支持");
                        break;
                }
                break;
            }
            case 102003: {
                // A null handler gives a null result rather than an ad, for example on an unknown
                // priority. params[1] is unboxed, so a null duration throws NullPointerException.
                AdActionHandler adHandler = createAd(3, ((TorchAd) params[0]), (Integer) params[1]);
                result = adHandler != null ? new NativeAd(adHandler) : null;
                break;
            }
            case 102005: {
                // The type only matters for priority 1; priorities 2 and 3 get the same handler
                // classes as the native path.
                AdActionHandler adHandler = createAd(7, ((TorchAd) params[0]), (Integer) params[1]);
                result = adHandler != null ? new NativeSplashAd(adHandler) : null;
                break;
            }
            case 102007: {
                // The cast unboxes an Integer; type 1, 2 or 3 picks the response parser, and any
                // other value returns null.
                int type = (int) params[0];
                JSONObject response = (JSONObject) params[1];
                result = createSession(type, response);
                break;
            }
        }
        return result;
    }

    /**
     * Any exception from the response constructors is logged and swallowed, so malformed JSON
     * yields null instead of throwing.
     */
    private static TorchAd createSession(int type, JSONObject response) {
        TorchAd session = null;
        try {
            switch (type) {
                case 1:
                    session = new ApiAdResponse(response);
                    break;
                case 2:
                    session = new GdtAdResponse(response);
                    break;
                case 3:
                    session = new InMobiAdResponse(response);
                    break;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return session;
    }

    /**
     * 按广告来源创建广告处理器（type 3：原生广告，7：开屏广告），视频广告同时缓存
     */
    private static AdActionHandler createAd(final int type, final TorchAd session, final int duration) {
        AdActionHandler handler = null;
        // Priority 1 splits by type, 2 gives ClickAdHandler, 3 gives InteractionAd; any other
        // priority leaves handler null, and nothing is cached.
        switch (session.getAdData().getPriority()) {
            case 1:
                switch (type) {
                    case 3:
                        handler = new com.ak.torch.ad.interaction.AdActionHandler(session, duration);
                        break;
                    case 7:
                        handler = new com.ak.torch.ad.interaction.LinkedImageAdHandler(session, duration);
                        break;
                }
                break;
            case 2:
                handler = new com.ak.torch.d.click.ClickAdHandler(session, duration);
                break;
            case 3:
                handler = new InteractionAd(session, duration);
                break;
        }
        // Both the session on disk and the handler in VideoAdCache are keyed so that PlayerBridge
        // can find them by the handler's unit id; without either one it returns no player.
        if (handler != null && handler.isVideo()) {
            ResponseCache.saveToDisk(session);
            VideoAdCache.put(handler.getUnitId(), handler);
        }
        return handler;
    }

}
