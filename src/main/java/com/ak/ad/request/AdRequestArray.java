/*
 * Puts the JSON of each ad space into one JSONArray, in the order of the given array; an empty
 * array gives an empty JSONArray.
 */
package com.ak.ad.request;

import org.json.JSONArray;

/**
 * 广告位列表转为请求中的JSON数组
 */
public final class AdRequestArray {

    public static JSONArray toJsonArray(AdSpace[] spaces) {
        JSONArray array = new JSONArray();
        for (AdSpace space : spaces) {
            array.put(space.getJson());
        }
        return array;
    }
}
