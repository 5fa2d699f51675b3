/*
 * Date helpers that format and parse with the device default locale, creating a new
 * SimpleDateFormat on each call.
 */
package com.ak.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public final class DateUtils {

    /**
     * 当前时间毫秒数，获取失败时为0
     */
    public static long currentTimeOrZero() {
        try {
            return new Date().getTime();
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 按格式输出今天加dayOffset天的日期，如("yyyy-MM-dd", 1)为明天
     */
    public static String formatDateOffset(String pattern, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls into the next month or year when the offset runs past the
        // end of the month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * 按格式解析时间为毫秒数，解析失败时为0
     */
    public static long parseTime(String pattern, String text) {
        try {
            // Only ParseException is caught; a null text or an invalid pattern still throws.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 比较两个日期：a晚于b为1，相同为0，早于b为-1
     */
    public static int compareDates(String a, String b, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Both strings must parse with the same pattern, or ParseException is thrown;
        // Date.compareTo then gives -1, 0 or 1.
        return format.parse(a).compareTo(format.parse(b));
    }
}
