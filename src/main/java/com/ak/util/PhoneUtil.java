/*
 * Opens the dialer with a number filled in; when no activity can handle the intent, it logs the
 * error and returns false.
 */
package com.ak.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ak.util.log.Logger;

/**
 * 电话相关
 */
public final class PhoneUtil {

    /**
     * 打开拨号界面并填入号码，没有可处理的应用时返回false
     */
    public static boolean dial(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
            return false;
        }
    }
}
