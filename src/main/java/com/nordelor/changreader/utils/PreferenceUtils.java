/*
 * Thin wrapper over one private SharedPreferences file named after the package plus "_preference",
 * fetched through the application context on every call. Reads return the given default when a key
 * is absent. Each write opens its own editor and commits synchronously, so the value is stored
 * when the method returns and the caller's thread waits for it.
 */
package com.nordelor.changreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordelor.changreader.application.ChangReaderApplication;

public class PreferenceUtils {

    /**
     * Computed when the class loads, so ChangReaderApplication.getAppContext() must already return
     * a context the first time this class is used.
     */
    public static final String preferenceName = ChangReaderApplication.getAppContext().getPackageName() + "_preference";

    private static SharedPreferences getPrefs() {
        return ChangReaderApplication.getAppContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // commit's boolean result is ignored, so a failed write is not reported.
        editor.commit();
    }
    /**
     * Takes a boxed Boolean; a null value throws NullPointerException when unboxed for
     * editor.putBoolean.
     */
    public static void putBoolean(String key, Boolean value) {

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static void putInt(String key, int value) {

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        editor.commit();
    }
}
