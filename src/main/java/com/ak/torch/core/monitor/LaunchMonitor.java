/*
 * Keeps one lazily created instance, whose start runs a background pass over UninstallCache. The
 * pass rebuilds each stored record and collects the keys that AdBlacklist reports as installed or
 * launch-forbidden. It then removes all of them with a single removeAll after the loop.
 */
package com.ak.torch.core.monitor;

import com.ak.filter.AdBlacklist;
import com.ak.torch.core.uninstall.UninstallCache;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.util.AppContext;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 打开已安装的应用后, 在后台核对"已下载未安装"的记录: 已装上的应用 (进程不在时装上, 没收到安装广播)
 * 删除记录, 不再提醒安装。
 */
public final class LaunchMonitor {

    private static volatile LaunchMonitor instance;

    public static LaunchMonitor getInstance() {
        if (instance == null) {
            synchronized (LaunchMonitor.class) {
                if (instance == null) {
                    instance = new LaunchMonitor();
                }
            }
        }
        return instance;
    }

    private LaunchMonitor() {
    }

    public void start() {
        // Runs on AppContext's executor, so start returns at once, and each call queues another
        // full pass.
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                Set<String> installed = new HashSet<>();
                // Keys are gathered first and removed only after the loop, so the entries are not
                // changed while their values are being iterated.
                for (JSONObject json : UninstallCache.getEntries().values()) {
                    UninstallRecord record = UninstallRecord.fromJson(json);
                    if (AdBlacklist.isInstalled(record.key) || AdBlacklist.isLaunchForbidden(record.key)) {
                        installed.add(record.key);
                    }
                }
                if (!installed.isEmpty()) {
                    UninstallCache.removeAll(installed);
                }
            }
        });
    }
}
