/*
 * Eagerly created singleton that caches one SplashConfig per key, building it on first request;
 * callers pass CipherUtil.buildKey(spaceId, ...), so that key names the config file.
 */
package com.ak.torch.core.loader.offline;

import java.util.HashMap;
import java.util.Map;

public final class SplashConfigRegistry {

	private static SplashConfigRegistry instance;

	private Map configs;

	public static SplashConfigRegistry getInstance() {
		return instance;
	}

	static {
		instance = new SplashConfigRegistry();
	}

	private SplashConfigRegistry() {
		configs = new HashMap();
	}

	public final SplashConfig getConfig(String adSpaceId) {
		SplashConfig conf;
		if (configs.containsKey(adSpaceId)) {
			conf = (SplashConfig) configs.get(adSpaceId);
		} else {
			conf = new SplashConfig(adSpaceId);
			configs.put(adSpaceId, conf);
		}
		return conf;
	}
}
