package com.ak.torch.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.ak.ad.model.ClickAction;
import com.ak.ad.model.AdState;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.base.model.VideoProgressPoint;
import com.ak.torch.core.cache.EmptyResponse;
import com.ak.torch.core.cache2.CacheKeyUtil;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.model.AdInfo;
import com.ak.torch.model.NativeAdData;
import com.ak.torch.model.TorchExtInfo;
import com.ak.util.date.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自有平台（平台1）的一条广告，读自有广告服务器返回的 ads 数组中的一个对象。
 * <p>This is the one place the ad JSON is described; the stand-in ad server's sample ads follow
 * it. All keys are optional; a missing string is "", a missing number 0 unless noted.</p>
 * <pre>
 * adid          string  广告ID: reports, offline file names (getUrl)
 * interact_type int     0 open the landing page, 1 download the app (getType)
 * url           string  what a click opens: landing page or apk url (getListener().url, "path")
 * pkg           string  the app's package name (getListener().packageName)
 * appname       string  the app's name (getListener().appName)
 * token         string  download token (getListener().token)
 * browser_pkg   string  browser a deep link opens in first (getListener().extras)
 * deeplink      string  the app's deep link, tried before url (getSource)
 * processid     string  "0" (default) click handled here, "203" click resolved through redirects
 * title, desc, btntext, ext_text, icon, logo, contentimg, linkedimg, video, video_md5, w, h, plid
 *                       material shown by the shell; the image and video urls are swapped for
 *                       cached files once downloaded (NativeAdData, getJsonField)
 * ext           object  extra fields handed to the shell (getExtJson)
 * tpl           int     template id; 145 is the video template with view tracking (getWidth)
 * fullclick     int     1: a click anywhere on the ad counts as a click on it (isActive)
 * ttl           int     seconds the ad may be shown after it arrived, default 1800 (getTimestamp)
 * predl         int     1: pre-download the app on wifi if listed in pre_dl_list (getRetryCount)
 * date          string  yyyy-MM-dd, the day an offline splash ad is for (getTag)
 * position      int     offline splash slot, in the file name adid_position_sequence.d
 * sequence      int     order of the offline splash ad within its slot
 * reshow        int     1: an offline splash ad stays for more shows that day (isReady)
 * video_points  array   [{"second": 5, "id": 1}]: event 80 with that id once playback passes it
 * tk_imp tk_clk tk_dl_begin tk_dl_done tk_ins_begin tk_ins tk_open tk_dp_suc tk_dp_fail
 * tk_v_start tk_v_pause tk_v_skip
 *               arrays  tracking urls: show, click, download start/done, install start/done, app
 *                       open, deep link ok/failed, video start/pause/skip (getParser)
 * torchext      object  request info, written by TorchAd (TorchExtInfo)
 * </pre>
 */
public final class AdRecord implements AdInfo {
    private JSONObject json;
    private TorchExtInfo extInfo;
    private NativeAdData material;
    private ClickAction listener;
    private Tracking tracking;
    private List<VideoProgressPoint> progressEvents;
    /**
     * Starts NEW; setLevel, reset, flush and onResult move it to downloading, activated, launch
     * failed or a deep-link result.
     */
    private AdState state = AdState.NEW;
    private String key;

    public AdRecord(JSONObject json, TorchExtInfo extInfo) {
        this.json = json;
        this.extInfo = extInfo;
        this.material = new NativeAdData(json);
    }

    @Override
    public String getId() {
        // Built once and kept. It mixes adid, arrival time and request index, so one adid from two
        // requests gives two keys. Example: adid "a1", create time 1000, index 2 give the input
        // "a110002".
        if (TextUtils.isEmpty(key)) {
            key = CacheKeyUtil.buildKey(1, getUrl() + extInfo.getCreateTime() + extInfo.getIndex(), getType());
        }
        return key;
    }

    /**
     * 广告ID
     */
    @Override
    public String getUrl() {
        return json.optString("adid");
    }

    /**
     * The id the app download is kept under.
     */
    @Override
    public String getDesc() {
        // Same value as getId, so the download record and the cache entry share one key.
        return getId();
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int getType() {
        return json.optInt("interact_type");
    }

    @Override
    public int getLimit() {
        return extInfo.getAdType();
    }

    @Override
    public String getSource() {
        return json.optString("deeplink");
    }

    @Override
    public ClickAction getListener() {
        // Built once on first use; setListener replaces it. "path" always mirrors url. browser_pkg
        // is copied only when the key is present, even when its value is empty.
        if (listener == null) {
            listener = new ClickAction();
            listener.url = json.optString("url");
            listener.packageName = json.optString("pkg");
            listener.appName = json.optString("appname");
            listener.token = json.optString("token");
            listener.extras = new JSONObject();
            JsonUtil.putSafely(listener.extras, "path", listener.url);
            if (json.has("browser_pkg")) {
                JsonUtil.putSafely(listener.extras, "browser_pkg", json.optString("browser_pkg"));
            }
        }
        return listener;
    }

    @Override
    public void setListener(ClickAction listener) {
        this.listener = listener;
    }

    /**
     * Host of the url a click opens.
     */
    @Override
    public String getHost() {
        // A missing url parses to a Uri without host, so this can return null.
        return Uri.parse(getListener().url).getHost();
    }

    @Override
    public String getTag() {
        return json.optString("date");
    }

    @Override
    public long getTimestamp() {
        // ttl is in seconds, default 1800. Example: create time 1,000,000 ms and no ttl give
        // 1,000,000 + 1,800,000 = 2,800,000 ms.
        return extInfo.getCreateTime() + json.optLong("ttl", 1800) * 1000L;
    }

    @Override
    public boolean isStale() {
        // With a current time of 0 and a non-negative expiry this is always false.
        return DateUtils.currentTimeOrZero() > getTimestamp();
    }

    @Override
    public boolean isValid() {
        // Either a click url or a deep link is enough.
        return !TextUtils.isEmpty(getListener().url) || !TextUtils.isEmpty(getSource());
    }

    @Override
    public int getWidth() {
        return json.optInt("tpl");
    }

    @Override
    public boolean isActive() {
        return json.optInt("fullclick") == 1;
    }

    @Override
    public boolean isReady() {
        return json.optInt("reshow") == 1;
    }

    @Override
    public int getRetryCount() {
        return json.optInt("predl");
    }

    @Override
    public JSONObject getExtJson() {
        return JsonUtil.getJsonObject(json, "ext");
    }

    @Override
    public JSONObject getJsonField(boolean original) {
        return material.getJson(original);
    }

    @Override
    public String getStringField(String url) {
        // The argument is returned unchanged.
        return url;
    }

    @Override
    public AdTrackingUrls getParser() {
        if (tracking == null) {
            tracking = new Tracking(json);
        }
        return tracking;
    }

    @Override
    public AdState getState() {
        return state;
    }

    /**
     * 开始下载
     */
    @Override
    public void setLevel(int level) {
        // level is ignored; any call marks the ad as downloading.
        state = AdState.DOWNLOADING;
    }

    /**
     * 已激活
     */
    @Override
    public void reset() {
        state = AdState.ACTIVATED;
    }

    /**
     * 打开应用失败
     */
    @Override
    public void flush() {
        state = AdState.LAUNCH_FAILED;
    }

    /**
     * 深度链接结果
     */
    @Override
    public void onResult(boolean success, int code, String message) {
        // code and message are ignored; only success picks the state.
        state = success ? AdState.DEEPLINK_OPENED : AdState.DEEPLINK_FAILED;
    }

    // The download and install events are reported through TrackingRequest for this platform.
    @Override
    public void setTypeCode(int type) {
    }

    @Override
    public void setCount(int count) {
    }

    @Override
    public void clear() {
    }

    /**
     * "0" when the click is handled here, "203" when it is resolved through the redirect list.
     */
    public String getProcessId() {
        // "0" only when the key is absent. An explicit value is returned as is.
        return json.optString("processid", "0");
    }

    public List<VideoProgressPoint> getProgressEvents() {
        // Parsed once. Later calls return the same list, so changes made to it persist.
        if (progressEvents == null) {
            progressEvents = new ArrayList<>();
            JSONArray points = JsonUtil.getJsonArray(json, "video_points");
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = JsonUtil.getJsonObjectAt(points, i);
                progressEvents.add(new VideoProgressPoint(point.optInt("second"), point.optInt("id")));
            }
        }
        return progressEvents;
    }

    public int getPosition() {
        return json.optInt("position");
    }

    public int getSequence() {
        return json.optInt("sequence");
    }

    /**
     * The tk_* lists of the ad JSON, read once each so macro replacements stay.
     */
    private static final class Tracking extends EmptyResponse {
        /**
         * One list per tk_* key, filled on the first request for that key.
         */
        private final Map<String, List> lists = new HashMap<>();

        Tracking(JSONObject json) {
            super(json);
        }

        /**
         * Synchronized so that concurrent callers get the same list instance for a key, and edits
         * to it are not lost.
         */
        private synchronized List urls(String key) {
            List urls = lists.get(key);
            if (urls == null) {
                urls = new ArrayList();
                JSONArray array = JsonUtil.getJsonArray(json, key);
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.optString(i));
                }
                lists.put(key, urls);
            }
            return urls;
        }

        @Override
        public List getImpressionUrls() {
            return urls("tk_imp");
        }

        @Override
        public List getClickUrls() {
            return urls("tk_clk");
        }

        @Override
        public List getDownloadStartUrls() {
            return urls("tk_dl_begin");
        }

        @Override
        public List getDownloadCompleteUrls() {
            return urls("tk_dl_done");
        }

        @Override
        public List getInstallStartUrls() {
            return urls("tk_ins_begin");
        }

        @Override
        public List getInstallCompleteUrls() {
            return urls("tk_ins");
        }

        @Override
        public List getAppOpenUrls() {
            return urls("tk_open");
        }

        @Override
        public List getDeepLinkSuccessUrls() {
            return urls("tk_dp_suc");
        }

        @Override
        public List getDeepLinkFailUrls() {
            return urls("tk_dp_fail");
        }

        @Override
        public List getVideoStartUrls() {
            return urls("tk_v_start");
        }

        @Override
        public List getVideoPauseUrls() {
            return urls("tk_v_pause");
        }

        @Override
        public List getVideoSkipUrls() {
            return urls("tk_v_skip");
        }
    }
}
