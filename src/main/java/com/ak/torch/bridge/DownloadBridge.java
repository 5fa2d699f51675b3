/*
 * Routes download codes to ApkDownloadManager or to the download package's own bridge; only code
 * 103002 can return a value, and the others return null.
 */
package com.ak.torch.bridge;

import com.ak.torch.model.TorchAd;
import com.ak.torch.download.extend.ApkDownloadManager;

/**
 * 该类专门用于下载用的
 */
public class DownloadBridge {

    private static volatile DownloadBridge instance;

    public static DownloadBridge getInstance() {
        if (instance == null) {
            synchronized (DownloadBridge.class) {
                if (instance == null) {
                    instance = new DownloadBridge();
                }
            }
        }
        return instance;
    }

    private DownloadBridge() {
    }


    public static Object dispatch(int method, Object... args) {
        Object result = null;
        switch (method) {
            case 104001:
                // args[0] and args[1] must be strings, passed in that order with a fixed third
                // argument of 0.
                ApkDownloadManager.getInstance().startDownload((String) args[0], (String) args[1], 0);
                break;
            case 8001:
                ApkDownloadManager.getInstance().restoreNotifications();
                break;
            case 8002:
                ApkDownloadManager.getInstance().reportPending((TorchAd) args[0]);
                break;
            case 103002:
                // The whole args array is forwarded, so its layout is set by the callee.
                result = com.ak.torch.download.DownloadBridge.invoke(args);
                break;
        }
        return result;
    }
}
