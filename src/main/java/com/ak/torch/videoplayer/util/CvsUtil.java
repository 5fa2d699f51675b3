/*
 * Decodes image files at a reduced sample size chosen from the display size. A lazily created
 * single instance owns a 16 KB scratch buffer, and decodeBitmap holds that instance's lock for the
 * whole decode so the buffer serves one decode at a time.
 */
package com.ak.torch.videoplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片解码：按显示大小缩小采样，解码共用一块临时缓冲
 */
public final class CvsUtil {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile CvsUtil instance;

    /**
     * 解码时的临时缓冲
     */
    private final byte[] tempStorage = new byte[16 * 1024];

    private CvsUtil() {
    }

    public static CvsUtil getInstance() {
        if (instance == null) {
            synchronized (CvsUtil.class) {
                if (instance == null) {
                    instance = new CvsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 解码图片文件，宽高不小于给定大小的前提下尽量缩小采样
     *
     * @param file   图片文件
     * @param width  显示宽度，0 表示不缩小
     * @param height 显示高度，0 表示不缩小
     * @return 图片，文件不存在或无法解码时为 null
     */
    public static Bitmap decodeBitmap(File file, int width, int height) {
        if (file == null || !file.isFile()) {
            return null;
        }
        CvsUtil util = getInstance();
        synchronized (util) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = util.tempStorage;
            // The first pass only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            if (width > 0 && height > 0) {
                // Doubles the sample while one more halving would still cover the target. A
                // 4000x3000 image for 900x600 goes to 2 (2000x1500), then 4 (1000x750), then stops
                // because 500 is below 900, so sample is 4.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
    }
}
