/*
 * Download listener that checks a finished file against an expected MD5 and deletes it when they
 * differ; failed downloads are ignored.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.download.DownloadListener;
import com.ak.file.FileUtils;

import java.io.File;

final class DownloadCallback implements DownloadListener {

	private String md5;

	public DownloadCallback(String fileMd5) {
		this.md5 = fileMd5;
	}

	@Override
	public void onFailed(String url, String error) {

	}

	@Override
	public final void onCompleted(String url, File localFile) {
		// With no expected MD5 the file is kept unchecked.
		if (!TextUtils.isEmpty(this.md5)) {
			try {
				if (!FileUtils.verifyMd5(localFile, md5)) {
					localFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
