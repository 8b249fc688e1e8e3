/*
 * Paints a view with one solid colour, picked from a fixed table by the theme index.
 */
package com.nordelor.changreader.utils;

import android.view.View;

/**
 * The reading backgrounds, indexed by the theme ReaderSettings stores (3 by default, 5 at night).
 */
public class ThemeBitmapUtil {

    private static final int[] BACKGROUNDS = {
            0xFFFFFFFF, // 0 white
            0xFFF6EFD9, // 1 cream
            0xFFCCE8CF, // 2 green
            0xFFE6D7B5, // 3 parchment
            0xFFDCE4F2, // 4 blue
            0xFF1C1C1E  // 5 night
    };

    /**
     * An index outside 0..5 falls back to the default theme 3.
     */
    public static void setBackground(int theme, View view) {
        // The range check means a negative or too-large theme, such as 9, uses entry 3 rather than
        // throwing ArrayIndexOutOfBoundsException.
        view.setBackgroundColor(BACKGROUNDS[theme >= 0 && theme < BACKGROUNDS.length ? theme : 3]);
    }
}
