/*
 * Orders files by last-modified time, newest first, so CacheCleanTask can keep the newest apks at
 * the front.
 */
package com.ak.torch.core.task;

import java.io.File;
import java.util.Comparator;

final class FileTimeComparator implements Comparator {
	// newest first
	@Override
	public final int compare(Object fo, Object so) {
		File f = (File) fo;
		File s = (File) so;
		long diff = f.lastModified() - s.lastModified();

		// Comparing the sign of the long difference avoids casting it to int; a newer f gives -1
		// and sorts first.
		return (diff > 0) ? -1 : (diff == 0) ? 0 : 1;
	}

	@Override
	public final boolean equals(Object obj) {
		return true;
	}
}
