/*
 * Keeps float counters in a private SharedPreferences file that resets once per calendar day.
 * getInstance returns a shared instance and builds a new one whenever the stored clean date no
 * longer matches today; that constructor wipes every key and stamps today's date, so counts
 * restart at zero.
 */
package com.ak.torch.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;

/**
 * 平台打点计数，按天清空
 */
class TorchPrefs {
    private static volatile TorchPrefs instance;

    // A new day builds a new instance, whose constructor clears the counters
    public static TorchPrefs getInstance() {
        // Double-checked under the class lock with a volatile field, so a thread arriving after
        // the rebuild sees the fresh instance and does not build another.
        if (instance == null || instance.isStale()) {
            synchronized (TorchPrefs.class) {
                if (instance == null || instance.isStale()) {
                    instance = new TorchPrefs(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs;

    private TorchPrefs(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("queue_torch_platform", Context.MODE_PRIVATE);
        }

        // 每天打点都清空记录
        if (isStale()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("key_last_cleantime", DateUtils.formatDateOffset("yyyy-MM-dd", 0));
            editor.commit();
        }
    }

    private boolean isStale() {
        return !prefs.getString("key_last_cleantime", "").equals(DateUtils.formatDateOffset("yyyy-MM-dd", 0));
    }

    public final synchronized float getCount(String key) {
        // Missing keys read as 0.
        return prefs.getFloat(key, 0);
    }

    /**
     * 自增
     */
    public final synchronized void increment(String key) {
        // Read, add one and commit run under the instance lock, so concurrent increments on the
        // same instance don't lose counts; e.g. 2 becomes 3.
        float value = getCount(key);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, value + 1);
        edit.commit();
    }

}
