package com.nordelor.changreader.utils;

import android.provider.Settings;
import android.util.DisplayMetrics;

import com.nordelor.changreader.application.ChangReaderApplication;

public class ScreenUtils {

    public static int getScreenWidth() {

        return ChangReaderApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {

        return ChangReaderApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts dp to raw px.
     *
     * @param dp The dp value to convert.
     * @return The converted px value.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = ChangReaderApplication.getAppContext().getResources().getDisplayMetrics();
        return displayMetrics.density * dp;
    }

    /**
     * Converts dp to rounded px.
     *
     * @param dp The dp value to convert.
     * @return The converted px value.
     */
    public static int dpToPxRounded(float dp) {
        // Adding 0.5 before truncation rounds half up for non-negative values: 3dp at density 2.75
        // is 8.25px, giving 8. Negative values are not rounded the same way.
        return (int) (dpToPx(dp) + 0.5f);
    }

    //获取当前屏幕的亮度
    public static int getSystemBrightness() {
        // 255 is returned only if the lookup throws; a missing setting yields 122.
        int systemBrightness = 255;
        try {
            systemBrightness = Settings.System.getInt(ChangReaderApplication.getAppContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 122);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }
}
