/*
 * Builds ACTION_VIEW intents with FLAG_ACTIVITY_NEW_TASK and starts them from the application
 * context, after checking through the package manager that some activity resolves them. launch
 * reports the outcome as a Result with a code, while openDeepLink and openInBrowser return only
 * whether an activity was started.
 */
package com.ak.launch;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.Result;
import com.ak.base.ResultStatus;
import com.ak.util.AppContext;
import com.ak.util.log.Logger;

/**
 * 用 Android 打开链接（ACTION_VIEW，新任务栈）：deeplink 唤起应用，或在指定的浏览器中打开。
 */
public final class DeepLinkLauncher {
    /** 没有 deeplink，不算失败，不上报 */
    public static final int NO_DEEP_LINK = 20;
    /** 没有能打开该链接的应用 */
    public static final int NO_APP = 21;
    /** 打开时出错 */
    public static final int START_FAILED = 22;

    /**
     * 以 deeplink 唤起应用；给出包名时只由该应用打开。
     *
     * @return 成功时 code 为 0，失败时为 NO_DEEP_LINK、NO_APP 或 START_FAILED，message 为原因
     */
    public static Result launch(String deepLink, String packageName) {
        // The Result is filled in place: fail sets the FAILURE status, code and message. On
        // success only the message is set, so status and code keep their defaults from new
        // Result().
        Result result = new Result();
        if (TextUtils.isEmpty(deepLink)) {
            return fail(result, NO_DEEP_LINK, "no deep link");
        }
        Intent intent = viewIntent(deepLink);
        // With a package set, resolution is limited to that app, so a link some other app could
        // open still yields NO_APP.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // Resolving first separates the case where nothing can open the link (NO_APP) from an
        // exception thrown while starting (START_FAILED).
        if (!canOpen(intent)) {
            return fail(result, NO_APP, "no app for " + deepLink);
        }
        try {
            AppContext.getContext().startActivity(intent);
            result.message = "ok";
        } catch (Throwable e) {
            Logger.error(e);
            fail(result, START_FAILED, e.toString());
        }
        return result;
    }

    /**
     * 由能处理它的应用打开链接。
     */
    public static boolean openDeepLink(String link) {
        return start(viewIntent(link));
    }

    /**
     * 在指定包名的浏览器中打开链接；没有给出浏览器或它打不开时为 false。
     */
    public static boolean openInBrowser(String browserPackage, String link) {
        if (TextUtils.isEmpty(browserPackage)) {
            return false;
        }
        Intent intent = viewIntent(link);
        intent.setPackage(browserPackage);
        return start(intent);
    }

    private static Intent viewIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK is required because startActivity is called on the application context, not on
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean canOpen(Intent intent) {
        return intent.resolveActivity(AppContext.getContext().getPackageManager()) != null;
    }

    private static boolean start(Intent intent) {
        if (!canOpen(intent)) {
            return false;
        }
        try {
            AppContext.getContext().startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    private static Result fail(Result result, int code, String message) {
        result.status = ResultStatus.FAILURE;
        result.code = code;
        result.message = message;
        return result;
    }
}
