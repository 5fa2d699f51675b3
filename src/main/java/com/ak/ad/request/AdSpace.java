/*
 * One ad space of a request, exposing the JSON that AdRequestArray collects.
 */
package com.ak.ad.request;

import org.json.JSONObject;

/**
 * 请求中的一个广告位，以其JSON发给广告服务器（AdRequestArray）
 */
public interface AdSpace {
    JSONObject getJson();
}
