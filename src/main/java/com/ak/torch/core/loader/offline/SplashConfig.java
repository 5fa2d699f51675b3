/*
 * Per-space polling interval, start offset and last request time kept in a JsonFileCache file;
 * getNextDelay turns them into the wait before the next offline poll.
 */
package com.ak.torch.core.loader.offline;

import com.ak.util.log.Logger;
import com.ak.util.date.DateUtils;
import com.ak.file.JsonFileCache;
import com.ak.torch.config.CachePaths;

public final class SplashConfig extends JsonFileCache {

	private String spaceId;

	public SplashConfig(String spaceId) {
		super(CachePaths.getSharedDir(), "splash_conf_" + spaceId);
		this.spaceId = spaceId;
	}

	public final void setInterval(int interval) {
		this.putInt("polling_interval_" + this.spaceId, interval);
		this.save();
	}

	public final void setStartDelay(int startDelay) {
		this.putInt("polling_start_" + this.spaceId, startDelay);
		this.save();
	}

	public final long getPollingInterval() {
		int interval = this.getInt("polling_interval_" + this.spaceId, -1);
		Logger.debug("getPollingInterval:" + interval + "    polling_interval_" + spaceId);
		// Stored seconds become milliseconds; a missing or non-positive value falls back to the
		// cloud offline_interval in hours, default 4, giving 14,400,000 ms.
		if (interval <= 0) {
			int clInterval = com.ak.torch.core.task.config.CloudSwitchCache.getInt("offline_interval", 4);
			if (clInterval <= 0) {
				clInterval = 4;
			}
			return clInterval * 3600000L;
		} else {
			return interval * 1000L;
		}
	}

	public final long getNextDelay() {
		long delay = 30000L;
		long lastTime = this.getLong("last_req_time_" + this.spaceId);
		long today = DateUtils.parseTime("yyyyMMdd", DateUtils.formatDateOffset("yyyyMMdd", 0));
		long now = DateUtils.currentTimeOrZero();
		// With no request yet today, wait until the start offset past midnight, or 30 s if that
		// has passed; otherwise last plus interval, moved to tomorrow's start if past midnight, or
		// 30 s if due. Last 10:00, interval 4 h, now 11:00 gives 3 h.
		if (lastTime < today) {
			if (now <= today + this.getPollingStart()) {
				delay = today + this.getPollingStart() - now;
			}
		} else {
			long next = lastTime + this.getPollingInterval();
			long tomorrow = DateUtils.parseTime("yyyyMMdd", DateUtils.formatDateOffset("yyyyMMdd", 1));
			if (next > tomorrow) {
				delay = tomorrow + this.getPollingStart() - now;
			} else if (next < now) {
				delay = 30000L;
			} else {
				delay = next - now;
			}
		}
		return delay;
	}

	private long getPollingStart() {
		// Seconds after midnight, 30 when unset.
		int start = this.getInt("polling_start_" + this.spaceId, 30);
		return start * 1000L;
	}

	public final void markRequested() {
		this.putLong("last_req_time_" + this.spaceId, DateUtils.currentTimeOrZero());
		this.save();
	}

}
