package com.ak.torch.download.extend;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ad keys (ResponseCache keys) by download id: which ads wait for the result of a download
 */
public final class AdKeyRegistry {

  private final ConcurrentHashMap<String, Set<String>> keys = new ConcurrentHashMap<>();

  public void put(String downloadId, String adKey) {
    Set<String> set = keys.get(downloadId);
    if (set == null) {
      // putIfAbsent and the re-read make racing callers share one set. The set is concurrent, so
      // adds need no lock.
      keys.putIfAbsent(downloadId, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
      set = keys.get(downloadId);
    }
    set.add(adKey);
  }

  /**
   * Takes out the download's ad keys; an empty set when it has none
   */
  public Set<String> remove(String downloadId) {
    Set<String> set = keys.remove(downloadId);
    // After removal, keys added for the same id go to a new set.
    return set == null ? Collections.<String>emptySet() : set;
  }

  public Set<String> downloadIds() {
    // A live view of the map. Callers that remove while iterating copy it first.
    return keys.keySet();
  }
}
