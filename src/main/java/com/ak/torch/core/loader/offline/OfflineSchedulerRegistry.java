/*
 * Lazily created singleton that keeps one OfflineSplashScheduler per ad space id and starts it
 * when first registered.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.ad.request.AdRequest;

import java.util.HashMap;

public class OfflineSchedulerRegistry {

	private static volatile OfflineSchedulerRegistry instance;

	private HashMap tasks = new HashMap();

	public static OfflineSchedulerRegistry getInstance() {
		if (instance == null) {
			synchronized (OfflineSchedulerRegistry.class) {
				if (instance == null) {
					instance = new OfflineSchedulerRegistry();
				}
			}
		}
		return instance;
	}

	public synchronized final void start(AdRequest adRequest, boolean auto) {
		// Empty ids are ignored and a repeat id is a no-op, so a later call cannot change that
		// scheduler's autoStart.
		if (TextUtils.isEmpty(adRequest.getAdSpaceId()) || tasks.containsKey(adRequest.getAdSpaceId())) {
			return;
		}
		OfflineSplashScheduler scheduler = new OfflineSplashScheduler(adRequest);
		tasks.put(adRequest.getAdSpaceId(), scheduler);
		scheduler.start(auto);
	}

	public final OfflineSplashScheduler getTask(String spaceId) {
		return (OfflineSplashScheduler) this.tasks.get(spaceId);
	}

}
