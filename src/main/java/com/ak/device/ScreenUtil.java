/*
 * Reads screen size, density and orientation from the shared app context's resources. It reports
 * whether rotation is locked from the system auto-rotate setting.
 */
package com.ak.device;

import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ak.util.AppContext;

/**
 * 屏幕尺寸、密度和方向
 */
public final class ScreenUtil {

    private static DisplayMetrics getMetrics() {
        // Metrics are looked up on every call rather than cached.
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽, 像素
     */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * 屏幕高, 像素
     */
    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * 密度比例, 如 2.0 (320dpi)
     */
    public static float getDensity() {
        return getMetrics().density;
    }

    public static int getDpi() {
        // Density in dots per inch, e.g. 320 where getDensity gives 2.0.
        return getMetrics().densityDpi;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) 或 ORIENTATION_LANDSCAPE (2)
     */
    public static int getOrientation() {
        return AppContext.getContext().getResources().getConfiguration().orientation;
    }

    /**
     * 横竖屏是否锁定: 自动旋转关闭时为 1, 否则为 0
     */
    public static int getOrientationLock() {
        int autoRotate = Settings.System.getInt(AppContext.getContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        // A missing setting reads as 0 and so reports locked (1); auto-rotate on (1) gives 0.
        return autoRotate == 0 ? 1 : 0;
    }
}
