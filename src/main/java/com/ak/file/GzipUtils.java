/*
 * Gzip-compresses and decompresses byte arrays in memory with java.util.zip; null or empty input
 * gives an empty array in both directions.
 */
package com.ak.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip工具类
 */
public final class GzipUtils {

	/**
	 * 压缩方法
	 */
	public static byte[] compress(byte[] data) throws IOException {
		byte[] result;
		if (data == null || data.length == 0) {
			result = new byte[0];
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			IoUtils.close(out, gzip);
			// The bytes are taken only after the gzip stream has been closed, since closing writes
			// the remaining compressed data and the trailer.
			result = out.toByteArray();
		}
		return result;
	}

	/**
	 * 解压缩方法
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			return new byte[0];
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		ByteArrayInputStream in = new ByteArrayInputStream(data);
		// Input that is not gzip data makes this constructor throw IOException.
		GZIPInputStream gzip = new GZIPInputStream(in);

		byte[] buffer = new byte[256];
		int n;
		// read returns -1 at the end of the stream; data is copied in 256-byte chunks until then.
		while ((n = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}

		IoUtils.close(out, gzip, in);
		return out.toByteArray();
	}
}
