/*
 * Hands out one PageCursor per platform entry, in list order, and advances a counter kept across
 * calls.
 */
package com.ak.torch.core.cache3;

import com.ak.torch.common.base.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位的平台列表，按顺序逐页给出：每次 loadPage 返回列表中下一个平台的请求页，列表用完时为null。
 * 列表项：{"platform": 1 自有 / 2 GDT / 3 InMobi, "spaceid": 该平台的广告位ID, "appid": 该平台的应用ID（缺省为APPKEY）}
 */
public final class PageLoader {

    private final JSONArray platforms;
    private int next = 0;

    public PageLoader(JSONArray platforms) {
        this.platforms = platforms;
    }

    /**
     * @param token  SDK的广告位ID，各页相同
     * @param offset 广告类型（3 原生，7 开屏）
     */
    public final PageCursor loadPage(String token, int offset) {
        // next advances even when null is returned, so once the list is used up every later call
        // also returns null. Example: with two entries the calls give pages for entries 0 and 1,
        // then null.
        JSONObject platform = platforms.optJSONObject(next++);
        if (platform == null) {
            return null;
        }
        PageCursor page = new PageCursor();
        page.setPageToken(token);
        page.setAdSpaceId(platform.optString("spaceid", ""));
        page.setAppId(platform.optString("appid", Config.APPKEY));
        page.setPlatform(platform.optInt("platform"));
        page.setAdType(offset);
        return page;
    }
}
