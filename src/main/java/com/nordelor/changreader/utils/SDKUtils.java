/*
 * Maps each app event to a fixed snake_case name and passes it to record with at most one text
 * detail, such as a page, channel id, query, title or hour. The methods keep no state, so they can
 * be called in any order and from any caller.
 */
package com.nordelor.changreader.utils;

import android.content.Context;

/**
 * Page views and user events. No analytics service is named by the app, so each one is recorded
 * through LogUtils under the "Analytics" tag.
 */
public class SDKUtils {

    private static final String TAG = "Analytics";

    public static void onPageStart(Context context, String page) {
        record("page_start", page);
    }

    public static void onPageEnd(Context context, String page) {
        record("page_end", page);
    }

    public static void addADRequestEvent(Context context, String page) {
        record("ad_request", page);
    }

    public static void addADImpressionEvent(Context context, String page) {
        record("ad_impression", page);
    }

    public static void addADClickEvent(Context context, String page) {
        record("ad_click", page);
    }

    public static void addHotChannelEvent(Context context, String channelId) {
        record("hot_channel", channelId);
    }

    public static void addSearchBookEvent(Context context, String query) {
        record("search_book", query);
    }

    public static void addFavoriteBookEvent(Context context, String title) {
        record("favorite_book", title);
    }

    /**
     * Events that have no detail pass null, so only the event name is logged.
     */
    public static void addBookCacheEvent(Context context) {
        record("book_cache", null);
    }

    public static void addNightModeEvent(Context context, String hourOfDay) {
        record("night_mode", hourOfDay);
    }

    public static void addBrightnessEvent(Context context) {
        record("brightness", null);
    }

    public static void addFontSizeEvent(Context context) {
        record("font_size", null);
    }

    public static void addVoiceOpenEvent(Context context) {
        record("voice_open", null);
    }

    public static void addVoiceDownloadEvent(Context context) {
        record("voice_download", null);
    }

    /**
     * The line is the event name alone when value is null, or "event: value" otherwise. For
     * example, addNightModeEvent(ctx, "23") logs "night_mode: 23" and addBookCacheEvent logs
     * "book_cache". An empty string is not null, so it gives "event: " with nothing after it.
     */
    private static void record(String event, String value) {
        LogUtils.info(TAG, value == null ? event : event + ": " + value);
    }
}
