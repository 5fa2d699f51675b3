package com.ak.torch.download.extend;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Ads (AdInfo.getDesc) whose download events (41/42/43) were reported when the user took over their
 * pre-download; kept on the device so they are not reported again
 */
final class ReportedAds {

  private static final String PREFS_NAME = "torch_reported_ads";
  private static final String KEY = "descs";

  /**
   * Both methods lock the class, so a contains never runs in the middle of an add.
   */
  static synchronized boolean contains(Context context, String desc) {
    // Before the first add the empty default set means nothing was reported.
    return prefs(context).getStringSet(KEY, new HashSet<String>()).contains(desc);
  }

  static synchronized void add(Context context, String desc) {
    SharedPreferences prefs = prefs(context);
    // The set getStringSet returns must not be changed: store a copy
    Set<String> descs = new HashSet<>(prefs.getStringSet(KEY, new HashSet<String>()));
    descs.add(desc);
    // apply writes to disk later, but the in-memory value changes at once, so a following contains
    // sees the desc.
    prefs.edit().putStringSet(KEY, descs).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
