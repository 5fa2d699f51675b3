package com.ak.torch.download.extend;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 预下载被用户接手时已补报过下载事件 (41/42/43) 的广告 (AdInfo.getDesc), 保存在本地, 不再重复上报
 */
final class ReportedAds {

  private static final String PREFS_NAME = "torch_reported_ads";
  private static final String KEY = "descs";

  static synchronized boolean contains(Context context, String desc) {
    return prefs(context).getStringSet(KEY, new HashSet<String>()).contains(desc);
  }

  static synchronized void add(Context context, String desc) {
    SharedPreferences prefs = prefs(context);
    // getStringSet 返回的集合不能改, 复制后再存
    Set<String> descs = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
    descs.add(desc);
    prefs.edit().putStringSet(KEY, descs).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
