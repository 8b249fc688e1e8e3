/*
 * Fixes the app's storage locations as static strings and holds the icon arrays for the reading
 * menu. The strings are computed once, when the class is first loaded, from the app cache path and
 * the external storage root. appDataDir reads ChangReaderApplication.getAppContext(), so this
 * class must not load before onCreate has stored that context.
 */
package com.nordelor.changreader.config;

import android.os.Environment;

import com.nordelor.changreader.R;
import com.nordelor.changreader.application.ChangReaderApplication;
import com.nordelor.changreader.utils.FileUtils;

public class AppPaths {
    public final static String appDataDir = FileUtils.getCacheDirPath(ChangReaderApplication.getAppContext());
    /**
     * These fields are not final, so reassigning cacheDir later does not change bookCacheDir,
     * which was built from it at load time.
     */
    public static String cacheDir = appDataDir + "/cache";
    public static String baiduTtsCacheDir = appDataDir + "/baiduTTS";
    public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String downloadPath = "/ChangReader/download";
    public static String baiduTtsPath = "/ChangReader/baiduTTS";
    public static String imagePath = "/ChangReader/image";
    public static String logPath = "/ChangReader/log";
    /**
     * Each external directory is the storage root plus a relative path; for example, root /sdcard
     * gives /sdcard/ChangReader/download.
     */
    public static String downloadDir = externalStorageDir + downloadPath;
    public static String baiduTtsDir = externalStorageDir + baiduTtsPath;
    public static String imageDir = externalStorageDir + imagePath;
    public static String logDir = externalStorageDir + logPath;
    /**
     * Unlike the other directories, this one ends with a slash, so a file name can be appended
     * directly: appDataDir + "/cache/book/" + name.
     */
    public static String bookCacheDir = cacheDir + "/book/";
    public static String fileProviderAuthority = "com.nordelor.changreader.fileprovider";

    public static final int[] readMenuIcons = new int[] {
            R.drawable.read_menu_cache_icon, R.drawable.read_menu_screen_icon, R.drawable.read_menu_font_icon,
            R.drawable.read_menu_night_icon, R.drawable.read_menu_listener_icon, R.drawable.read_menu_chapter_icon
    };

    /**
     * Index 0 holds the night icon and index 1 the day icon; readMenuIcons has the night icon at
     * index 3.
     */
    public static final int[] nightDayIcons = new int[] {
            R.drawable.read_menu_night_icon, R.drawable.read_menu_day_icon
    };
}
