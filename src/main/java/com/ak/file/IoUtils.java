/*
 * Closes resources in order, skipping nulls and swallowing failures so later ones still close.
 */
package com.ak.file;

import java.io.Closeable;

/**
 * IO工具类
 */
public final class IoUtils {

	/**
	 * 依次关闭，忽略null和关闭时的异常
	 */
	public static void close(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
