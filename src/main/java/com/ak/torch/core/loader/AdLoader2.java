package com.ak.torch.core.loader;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 广告加载器：请求参数的设置、加载和释放
 */
public interface AdLoader2 {

    /**
     * 发起一次广告请求
     *
     * @param limit 请求次数（reqtimes），Integer.MIN_VALUE 时不上报
     */
    void load(int limit);

    /**
     * 扩展参数（extra），键值对
     */
    void setExtras(HashMap extras);

    /**
     * 推荐标签ID（recom_tagid）
     */
    void setFilter(HashSet filterIds);

    /**
     * 用户兴趣标签（utag）
     */
    void setExcludes(HashSet excludes);

    /**
     * 推荐应用的名称和包名（recom_appname, recom_apppkg）
     */
    void setSpace(String appName, String appPackage);

    /**
     * 释放加载器，之后不再回调
     */
    void release();
}
