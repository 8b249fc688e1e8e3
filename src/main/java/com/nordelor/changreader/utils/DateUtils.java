/*
 * Turns a timestamp string into a Chinese relative phrase such as "5分钟前" or "昨天". formatDateString
 * rewrites the text to a fixed pattern, parses it with one shared formatter, then hands the Date
 * to getTimeAgo. getTimeAgo picks a bucket from the elapsed milliseconds and scales it with the
 * chained toX helpers. The formatter is a single static instance, and each call resets its pattern
 * and time zone before parsing, so all callers share and change that state.
 */
package com.nordelor.changreader.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Shared by all calls. formatDateString reapplies the pattern and zone each time, so none of
     * its earlier settings carry over.
     */
    private static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat();
    }

    public static String formatDateString(String dateString) {

        String desc = "";

        // Null or empty input yields the empty string without touching the formatter.
        if (TextUtils.isEmpty(dateString)) {
            return desc;
        }

        try {
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            // A trailing Z marks UTC; without it the time is the device's local time.
            dateFormat.setTimeZone(dateString.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            Date date = dateFormat.parse(normalizeDateString(dateString));
            desc = getTimeAgo(date);

        } catch (Exception e) {
            // On any failure the raw input is returned unchanged, so the caller still has text to
            // show.
            desc = dateString;
            LogUtils.error("getDescriptionTimeFromDateString: " + e);
        }

        return desc;
    }

    public static String normalizeDateString(String date) {
        // Replaces every T with a space and drops every Z, not just the separator and suffix,
        // turning the ISO form into what "yyyy-MM-dd HH:mm:ss" parses.
        return date.replaceAll("T", " ").replaceAll("Z", "");
    }

    public static String getTimeAgo(Date date) {
        long now = new Date().getTime();
        long diff = now - date.getTime();


        // Buckets are under 1 minute, under 45 minutes, under 24 hours, under 48 hours ("昨天"),
        // under 30 days, under 336 days (12*28), then years. A future date gives a negative diff,
        // lands in the first bucket and shows "1秒前" because of the >0 guard.
        if (diff < (60 * 1000)) {
            return (toSeconds(diff) > 0 ? toSeconds(diff) : 1) + "秒前";

        } else if (diff < (45 * 60 * 1000)) {
            return (toMinutes(diff) > 0 ? toMinutes(diff) : 1) + "分钟前";

        } else if (diff < (24 * 60 * 60 * 1000)) {
            return (toHours(diff) > 0 ? toHours(diff) : 1) + "小时前";

        } else if (diff < (2 * 24 * 60 * 60 * 1000)) {
            return "昨天";
        } else if (diff < ((long) 30 * 24 * 60 * 60 * 1000)) {
            return (toDays(diff) > 0 ? toDays(diff) : 1) + "天前";

        } else if (diff < ((long) 12 * 28 * 24 * 60 * 60 * 1000)) {
            // Months are days/30, so 100 days gives "3月前". Between 336 and 365 days toYears is 0,
            // and the guard turns that into "1年前".
            return (toMonths(diff) > 0 ? toMonths(diff) : 1) + "月前";

        } else {
            return (toYears(diff) > 0 ? toYears(diff) : 1) + "年前";
        }
    }

    private static long toSeconds(long millis) {
        return millis / 1000L;
    }

    private static long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }

    private static long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }

    private static long toDays(long millis) {
        return toHours(millis) / 24L;
    }

    private static long toMonths(long millis) {
        return toDays(millis) / 30L;
    }

    private static long toYears(long millis) {
        return toDays(millis) / 365L;
    }
}
