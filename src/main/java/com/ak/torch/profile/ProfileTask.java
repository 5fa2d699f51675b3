/*
 * Runs the app-info profile request as a SingleRunTask: each schedule() builds a new task with its
 * own ProfileConfig, and doWork sends an AppInfoRequest whose ProfileTaskListener writes the reply
 * into that config.
 */
package com.ak.torch.profile;

import android.text.TextUtils;

import com.ak.task.SingleRunTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.config.CachePaths;
import com.ak.torch.common.base.Config;

public final class ProfileTask extends SingleRunTask {

    ProfileConfig profileConfig;

    private ProfileTask() {
        super("profile_task", 43200000L);

        this.setInterval(21600000L);

        profileConfig = new ProfileConfig();

        // Construction already calls execute(); schedule() then also hands the task to
        // TaskScheduler.
        execute();
    }

    /**
     * 执行任务
     */
    public static void schedule() {
        // 创建任务
        ProfileTask task = new ProfileTask();
        // 执行任务
        TaskScheduler.getInstance().schedule(task);
    }

    /**
     * 执行任务
     */
    @Override
    protected final void doWork() {
        // With an empty APPKEY no request is sent and the listener never runs.
        if (!TextUtils.isEmpty(Config.APPKEY)) {
            new AppInfoRequest(new ProfileTaskListener(this)).send();
        }
    }

    /**
     * 当前任务使用的缓存目录
     */
    @Override
    protected final String getBaseDir() {
        return CachePaths.getSingleDir();
    }
}
