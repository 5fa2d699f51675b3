package com.ak.download;

import java.io.File;

/**
 * Callbacks run on the thread that finished the task: a pool thread, or the caller's thread when
 * the file is already cached or the url is rejected.
 */
public interface DownloadListener {

	/**
	 * 下载完成回调
	 * @param key 任务的id(一个唯一标识符,默认是url+dir),文件名可能是服务器重置过的,请根据这里的id来判断响应的那个任务.
	 * @param result 完成时在本地的文件
	 */
    void onCompleted(String key,File result);
    
    /**
     * 下载失败
     * @param key 任务的id(一个唯一标识符,默认是url+dir),文件名可能是服务器重置过的,请根据这里的id来判断响应的那个任务.
     * @param error 失败的原因,不同环境下的内容会有所差异
     */
    void onFailed(String key,String error);
}
