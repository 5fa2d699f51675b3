package com.ak.torch.core.report;

import android.text.TextUtils;

import com.ak.device.DeviceInfo;
import com.ak.torch.api.model.AdTrackingUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告监测地址的上报：取广告在某个事件上的地址，替换宏后逐个 GET。
 */
public abstract class TrackEventBase {
    /**
     * 事件类型，如 10 展示、21 点击、41 开始下载。
     */
    protected int type;
    /**
     * 本次要请求的地址。它是广告地址列表的副本，替换宏不会改动广告本身的列表。
     */
    protected List urls = new ArrayList();

    public TrackEventBase() {
    }

    /**
     * prepare() runs here once, after urls is filled, so subclasses replace their macros before
     * anything is sent.
     */
    public TrackEventBase(int type, AdTrackingUrls trackingUrls) {
        // type must be set before urlsOf reads it.
        this.type = type;
        this.urls = urlsOf(type, trackingUrls);
        // This runs before the subclass constructor body. Fields that the subclass sets there
        // still hold their defaults inside prepare.
        prepare();
    }

    public abstract void prepare();

    public void sendAll() {
        sendUrls(urls, type);
    }

    /**
     * 把每个地址里的宏（map 的 key）换成对应的值，原地修改列表；空的宏名不指任何宏，不替换。
     */
    protected static void replaceMacros(List list, Map macros) {
        // Keys are applied in the map's iteration order. If one value contains another key,
        // whether that key is replaced too depends on that order.
        for (int index = 0; index < list.size(); index++) {
            String url = (String) list.get(index);
            for (Object key : macros.keySet()) {
                // Replacing an empty string would insert the value between every character, so
                // empty keys are skipped.
                if (!TextUtils.isEmpty(String.valueOf(key))) {
                    url = url.replace(String.valueOf(key), String.valueOf(macros.get(key)));
                }
            }
            list.set(index, url);
        }
    }

    /**
     * 广告在该事件上的监测地址，去掉空地址后的新列表；事件没有地址时为空列表。
     * 10/11 展示, 21/22 点击, 41 开始下载, 42 下载完成, 43 开始安装, 51 安装完成, 61 打开应用,
     * 71/72 deeplink 成功/失败, 81 视频开始, 84 视频暂停, 85 视频跳过。
     */
    public static List urlsOf(int type, AdTrackingUrls links) {
        // A type not listed, or null links, leaves this null and gives an empty list.
        List list = null;
        if (links != null) {
            switch (type) {
                case 10:
                case 11:
                    list = links.getImpressionUrls();
                    break;
                case 21:
                case 22:
                    list = links.getClickUrls();
                    break;
                case 41:
                    list = links.getDownloadStartUrls();
                    break;
                case 42:
                    list = links.getDownloadCompleteUrls();
                    break;
                case 43:
                    list = links.getInstallStartUrls();
                    break;
                case 51:
                    list = links.getInstallCompleteUrls();
                    break;
                case 61:
                    list = links.getAppOpenUrls();
                    break;
                case 71:
                    list = links.getDeepLinkSuccessUrls();
                    break;
                case 72:
                    list = links.getDeepLinkFailUrls();
                    break;
                case 81:
                    list = links.getVideoStartUrls();
                    break;
                case 84:
                    list = links.getVideoPauseUrls();
                    break;
                case 85:
                    list = links.getVideoSkipUrls();
                    break;
                default:
                    break;
            }
        }
        // A new list every call, so macro replacement never changes the ad's own lists. Null and
        // empty entries are dropped.
        List result = new ArrayList();
        if (list != null) {
            for (Object url : list) {
                if (!TextUtils.isEmpty((String) url)) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    /**
     * 逐个 GET，带系统 WebView 的 User Agent，不关心结果。
     */
    public static void sendUrls(List list, int type) {
        for (Object url : list) {
            // Thread named by event, e.g. "torch_track_21". No callback, no cache, no retry: a
            // failed request is lost.
            HttpSender.sendRequest(HttpSender.buildRequest((String) url, "", false, "torch_track_" + type,
                    DeviceInfo.getUserAgent(), false), false, null);
        }
    }
}
