/*
 * A SingleRunTask that repeats hourly after a 30000 delay. It sends the full device info when at
 * least a day has passed since the stored last_upload_time, and only dynamic info otherwise. The
 * time is read from and written to the torch_sdk_config preferences, and the base directory comes
 * from CachePaths.
 */
package com.ak.torch.core.task;

import android.content.SharedPreferences;

import com.ak.task.SingleRunTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.core.report.DeviceInfoReporter;
import com.ak.torch.config.CachePaths;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;

public final class DeviceInfoCollector extends SingleRunTask {

    private DeviceInfoCollector() {
        super("device_collector", 3600000);

        // Together with the one-hour interval, this makes the task repeat indefinitely.
        repeatCount = Integer.MAX_VALUE;

        setInterval(3600000);
        setDelay(30000);
    }

    public static void start() {
        TaskScheduler.getInstance().schedule(new DeviceInfoCollector());
    }

    // full device info at most once a day, dynamic info otherwise
    @Override
    protected final void doWork() {
        long lastUploadTime = AppContext.getPreferences("torch_sdk_config").getLong("last_upload_time", 0L);
        // Example: with no stored time the default 0 makes the difference huge, so the first run
        // uploads everything.
        boolean uploadAll = DateUtils.currentTimeOrZero() - lastUploadTime >= 86400000;

        if (uploadAll) {
            DeviceInfoReporter.reportDeviceInfo();
            SharedPreferences prefs = AppContext.getPreferences("torch_sdk_config");
            SharedPreferences.Editor edit = prefs.edit();
            // The timestamp is written only after the full report call, so later runs send dynamic
            // info for the next 86,400,000 ms.
            edit.putLong("last_upload_time", DateUtils.currentTimeOrZero());
            edit.commit();
        } else {
            DeviceInfoReporter.reportDynamicInfo();
        }
    }

    @Override
    protected final String getBaseDir() {
        return CachePaths.getSingleDir();
    }
}
