/*
 * One polling run for a space: removes expired date folders, loads offline ads through
 * OfflineLoader, records the request time and schedules the next run.
 */
package com.ak.torch.core.loader.offline;

import com.ak.util.date.DateUtils;
import com.ak.file.FileUtils;
import com.ak.task.SingleRunTask;
import com.ak.torch.config.CachePaths;

import java.io.File;
import java.text.ParseException;

final class OfflineSplashTask extends SingleRunTask {

	private OfflineSplashScheduler scheduler;

	OfflineSplashTask(OfflineSplashScheduler scheduler, String taskId, long interval, boolean markRequested) {
		super(taskId, interval, markRequested);
		this.scheduler = scheduler;
	}

	@Override
	protected void doWork() {
		// 删除过期日期的离线目录
		File olDir = new File(CachePaths.getOlDir(scheduler.adRequest.getAdSpaceId()));
		File[] files = olDir.listFiles();
		if (files != null) {
			for (File f : files) {
				try {
					String today = DateUtils.formatDateOffset("yyyy-MM-dd", 0);
					String fileDaytime = f.getName();
					// A folder name that is not a yyyy-MM-dd date throws ParseException and is
					// kept.
					if (DateUtils.compareDates(today, fileDaytime, "yyyy-MM-dd") == 1) {
						FileUtils.deleteRecursively(f);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		OfflineLoader offlineLoader = new OfflineLoader(scheduler.adRequest);
		offlineLoader.loadFirstPage();
		// The request time is saved before rescheduling so getNextDelay counts the next interval
		// from this run.
		scheduler.splashConfig.markRequested();
		scheduler.scheduleOffline(false, true);
	}

	@Override
	protected String getBaseDir() {
		return CachePaths.getSingleDir() + "single_process_";
	}

}
