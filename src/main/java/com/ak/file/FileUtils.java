/*
 * Static file helpers built on java.io: create a file together with its directories, read or write
 * a whole text file, delete recursively, delete all but one entry of a directory, and check an MD5
 * through Md5Utils. ensureFile is the base for writeText and for AbstractCache's file creation.
 * FileReader and FileWriter use the platform default charset.
 */
package com.ak.file;

import android.text.TextUtils;

import com.ak.util.digest.Md5Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * File操作工具类
 */
public final class FileUtils {

	/**
	 * 创建文件
	 * 
	 * @return 是否成功
	 */
	public static boolean createIfMissing(final File f) throws IOException {
		// Parsed as (ensureDir && !isExistingFile) ? createNewFile : false. It returns false when
		// the file already exists, when the parent cannot be made, or when the path has no parent.
		return ensureDir(f.getParentFile()) && !isExistingFile(f) ? f.createNewFile() : false;
	}

	/**
	 * 创建文件和目录
	 */
	public static boolean ensureFile(File file) throws IOException {
		boolean created = false;
		if (file != null) {
			// The result is ignored; the parent check on the next lines decides.
			FileUtils.ensureDir(file.getParentFile());
			File parentFile = file.getParentFile();
			if ((parentFile != null && parentFile.exists() && parentFile.isDirectory())) {
				// True when a regular file is already there or was just created; a directory at
				// the path gives false.
				if ((file.exists() && file.isFile()) || file.createNewFile()) {
					created = true;
				}
			}
		}
		return created;
	}

	/**
	 * 创建目录
	 * 
	 * @return 是否成功
	 */
	private static boolean ensureDir(final File f) {
		// A null parent gives false; an existing directory gives true without calling mkdirs.
		return f != null && (f.exists() && f.isDirectory() || f.mkdirs());
	}

	/**
	 * 根据文件路径获取文本文件中的字符串。
	 */
	public static String readText(final File f) throws IOException {
		// A missing file gives "", the same as an empty file, so callers cannot tell the two
		// apart.
		if (f.exists()) {
			StringBuffer sb = new StringBuffer();
			char[] buffer = new char[1024];
			FileReader reader = new FileReader(f);
			int len;
			try {
				while ((len = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, len);
				}
			} finally {
				IoUtils.close(reader);
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 根据指定路径创建本地文本文件，并写入字符串内容
	 */
	public static boolean writeText(final File file, String content) throws IOException {
		boolean success = false;
		if (file.exists()) {
			// The old file is deleted and recreated by ensureFile. If it cannot be created,
			// nothing is written and the method returns false.
			file.delete();
		}
		if (ensureFile(file)) {
			FileWriter fw = new FileWriter(file, false);
			try {
				fw.write(content);
				fw.flush();
			} finally {
				IoUtils.close(fw);
			}
			success = true;
		}
		return success;
	}

	/**
	 * 递归删除file下所有文件
	 * 
	 * @return 是否成功
	 */
	public static boolean deleteRecursively(File file) {
		// Starts true, so null input gives true. Children are deleted before their directory,
		// because File.delete fails on a non-empty directory. One failure makes the result false,
		// but deletion goes on.
		boolean deleted = true;
		if (file != null) {
			if (file.isDirectory()) {
				File[] subFiles = file.listFiles();
				if (subFiles != null && subFiles.length > 0) {
					for (File subFile : subFiles) {
						deleted &= deleteRecursively(subFile);
					}
				}
			}
			deleted &= file.delete();
		}
		return deleted;
	}

	/**
	 * 校验md5码
	 */
	public static boolean verifyMd5(File file, String md5) throws IOException, NoSuchAlgorithmException {
		if (!isExistingFile(file)) {
			// A missing file throws instead of returning false.
			throw new RuntimeException("md5 file is not exist");
		}
		String fileMd5 = Md5Utils.md5File(file);
		// An empty expected value passes without any comparison; otherwise the comparison ignores
		// case, so "A1" matches "a1".
		return TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(md5));
	}

	/**
	 * 删除目录下除指定名称外的所有文件
	 */
	public static boolean deleteOthers(String dir, String exclude) {
		boolean done = false;
		try {
			File directory = new File(dir);
			if (directory.exists() && directory.isDirectory()) {
				File[] files = directory.listFiles();
				for (File file : files) {
					// An entry named exclude is kept even if it is a directory. done becomes true
					// once the listing is walked, whether or not each delete succeeded.
					if(!file.getName().equals(exclude)) {
						FileUtils.deleteRecursively(file);
					}
				}
				done = true;
			}
		} catch (Throwable e) {
		}
		return done;
	}

	/**
	 * 判断文件是否存在，并且是一个文件。
	 * 
	 * @return true/false
	 */
	public static boolean isExistingFile(File file) {
		return file != null && file.exists() && file.isFile();
	}

}
