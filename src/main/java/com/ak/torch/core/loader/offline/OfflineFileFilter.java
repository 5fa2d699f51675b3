/*
 * Accepts a file only by its ".d" suffix; the rest of the name is not checked.
 */
package com.ak.torch.core.loader.offline;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 离线广告文件过滤器：只接受 OfflineAdCacher 写入的 .d 文件（adId_position_sequence.d）
 */
final class OfflineFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".d");
	}

}
