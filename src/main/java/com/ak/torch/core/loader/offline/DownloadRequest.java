/*
 * Plain holder for one download: source URL, target directory and file name, key and expected MD5,
 * built directly or from the JSON form WifiDownloadManager stores.
 */
package com.ak.torch.core.loader.offline;

import org.json.JSONObject;

public final class DownloadRequest {

	public String url;

	public String fileName;

	public String fileDir;

	public String key;

	public String fileMD5;

	private DownloadRequest(String url, String fileDir, String fileName, String key) {
		this.url = url;
		this.key = key;
		this.fileDir = fileDir;
		this.fileName = fileName;
	}

	public DownloadRequest(String url, String fileDir, String fileName, String key, String fileMd5) {
		this(url, fileDir, fileName, key);
		this.fileMD5 = fileMd5;
	}

	/**
	 * Absent keys become empty strings via optString, never null.
	 */
	public DownloadRequest(JSONObject storedJson) {
		this.url = storedJson.optString("url");
		this.key = storedJson.optString("key");
		this.fileDir = storedJson.optString("fileDir");
		this.fileName = storedJson.optString("fileName");
		this.fileMD5 = storedJson.optString("fileMD5");
	}

}
