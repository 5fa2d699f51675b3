/*
 * Routes numeric method codes to actions. 103001 stores the context and app key, then installs the
 * crash handler and starts or schedules the background tasks. 102006 builds the request page for
 * an ad space from its cloud-cached platform list. resolvePage hands the whole list to a
 * PageLoader, and the returned page keeps that loader and the number of platforms left so it can
 * retry later ones.
 */
package com.ak.torch.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.ak.torch.common.base.Config;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.cache3.PageLoader;
import com.ak.torch.core.task.CacheCleanTask;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.core.task.DeviceInfoCollector;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.core.task.config.CoreUpdateTask;
import com.ak.torch.core.upload.LogReuploadTask;
import com.ak.torch.profile.ProfileTask;
import com.ak.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 内核启动和广告位请求页
 */
public class CommonBridge {

    private static volatile CommonBridge instance;

    public static CommonBridge getInstance() {
        if (instance == null) {
            synchronized (CommonBridge.class) {
                if (instance == null) {
                    instance = new CommonBridge();
                }
            }
        }
        return instance;
    }

    private CommonBridge() {
    }

    /**
     * 103001 (Context, String appKey): 设置应用上下文和APPKEY，启动后台任务，返回null。
     * 102006 (String adSpaceId, Integer adType): 该广告位的请求页，无平台列表时为null。
     */
    public static Object dispatch(int method, Object... params) {
        Object result = null;
        // Unknown method codes match no case and return null.
        switch (method) {
            case 103001:
                // The context and app key are stored before any of the tasks below are started or
                // scheduled.
                AppContext.setContext((Context) params[0]);
                Config.APPKEY = (String) params[1];
                CrashHandler.install();
                CacheCleanTask.start();
                DeviceInfoCollector.start();
                LogReuploadTask.start();
                CoreUpdateTask.schedule();
                ProfileTask.schedule();
                break;
            case 102006:
                // params[1] is unboxed from Integer, so a null ad type throws NullPointerException
                // here.
                result = resolvePage((String) params[0], (Integer) params[1]);
                break;
        }
        return result;
    }

    /**
     * 平台列表在云控缓存的 "space_" + 广告位ID 下，为JSON数组（或其字符串），按请求顺序排列，如
     * [{"platform": 2, "spaceid": "8000", "appid": "1101"}, {"platform": 1, "spaceid": "1001"}]，
     * 列表项见 PageLoader。第一项为返回的页，其余各项供失败后依次重试。
     */
    private static PageCursor resolvePage(String adSpaceId, int adType) {
        String list = CloudSwitchCache.getString("space_" + adSpaceId, "");
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        try {
            JSONArray platforms = new JSONArray(list);
            PageLoader loader = new PageLoader(platforms);
            PageCursor page = loader.loadPage(adSpaceId, adType);
            if (page != null) {
                // The remaining loads are the list length minus one: a list of 3 platforms leaves
                // 2 retries after the first page.
                page.setRemainingLoads(platforms.length() - 1);
                page.setLoader(loader);
            }
            return page;
        } catch (JSONException e) {
            return null;
        }
    }
}
