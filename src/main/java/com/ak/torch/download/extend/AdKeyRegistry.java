package com.ak.torch.download.extend;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载 id 对应的广告 key (ResponseCache 的 key): 哪些广告在等这个下载的结果
 */
public final class AdKeyRegistry {

  private final ConcurrentHashMap<String, Set<String>> keys = new ConcurrentHashMap<>();

  public void put(String downloadId, String adKey) {
    Set<String> set = keys.get(downloadId);
    if (set == null) {
      keys.putIfAbsent(downloadId, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
      set = keys.get(downloadId);
    }
    set.add(adKey);
  }

  /**
   * 取出并删除该下载的广告 key, 没有时为空集合
   */
  public Set<String> remove(String downloadId) {
    Set<String> set = keys.remove(downloadId);
    return set == null ? Collections.<String>emptySet() : set;
  }

  public Set<String> downloadIds() {
    return keys.keySet();
  }
}
