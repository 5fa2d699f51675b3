/*
 * Keeps a random identifier in a file under external storage. saveDeviceId writes one only when
 * reading gives nothing, and getDeviceId reads and trims the file.
 */
package com.ak.device;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.file.FileUtils;

import java.io.File;
import java.util.UUID;

/**
 * 设备标识, 存在外部存储的 torch 目录下, 同一设备上的各应用共用, 卸载应用后仍保留。
 * <p>外部存储不可写时取不到, 为空字符串。</p>
 */
public final class DeviceIdStore {

    private static File getStoreFile() {
        return new File(Environment.getExternalStorageDirectory(), "torch" + File.separator + ".deviceid");
    }

    /**
     * 尚无标识时生成一个随机标识并写入
     */
    public static void saveDeviceId() {
        try {
            if (TextUtils.isEmpty(getDeviceId())) {
                // A UUID with its dashes removed is 32 hex characters.
                FileUtils.writeText(getStoreFile(), UUID.randomUUID().toString().replace("-", ""));
            }
        } catch (Throwable e) {
        }
    }

    public static String getDeviceId() {
        try {
            // Any Throwable while reading gives an empty string. An empty result makes
            // saveDeviceId write a new identifier.
            return FileUtils.readText(getStoreFile()).trim();
        } catch (Throwable e) {
            return "";
        }
    }
}
