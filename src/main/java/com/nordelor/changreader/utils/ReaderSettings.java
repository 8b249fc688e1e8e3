/*
 * Typed reader settings over PreferenceUtils: per-book reading position, font size, theme, night
 * mode, brightness and speech options, each under a fixed key. Some values are derived rather than
 * read back. getFontSize uses a dimension resource unless the default flag is off, and
 * getReadTheme forces theme 5 in night mode. getScreenBrightness substitutes the system value for
 * 0, and isSpeechEnabled reports false while the download flag is set. Volume flip and update
 * notifications come from the default SharedPreferences file instead. The instance holds no
 * fields, so every getter reads storage afresh.
 */
package com.nordelor.changreader.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelor.changreader.R;
import com.nordelor.changreader.application.ChangReaderApplication;

public class ReaderSettings {

    private static volatile ReaderSettings instance;

    /**
     * Created on the first call; since the object keeps no state of its own, all settings live in
     * preferences.
     */
    public static ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();
        }
        return instance;
    }

    /**
     * Writes go to keys derived from bookName, e.g. "Book-chapter", "Book-startPos" and
     * "Book-endPos", as three separate commits; synchronized orders concurrent saves made through
     * this instance.
     */
    public synchronized void saveReadPosition(String bookName, int chapterNum, int paragraph, int offset) {
        PreferenceUtils.putInt(chapterKey(bookName), chapterNum);
        PreferenceUtils.putInt(startPosKey(bookName), paragraph);
        PreferenceUtils.putInt(endPosKey(bookName), offset);
    }

    public int[] getReadPosition(String bookName) {
        // Returns {chapter, paragraph, offset}, defaulting to chapter 1 at 0, 0 for a book never
        // saved.
        return new int[] {PreferenceUtils.getInt(chapterKey(bookName), 1),
             PreferenceUtils.getInt(startPosKey(bookName), 0),
             PreferenceUtils.getInt(endPosKey(bookName), 0)};
    }


    public void setFontSize(int size) {
        PreferenceUtils.putInt("readFontSize", size);
    }

    public int getFontSize() {
        // The stored "readFontSize" counts only when "readFontSizeDefault" is false, so
        // setFontSize alone changes nothing until setUseDefaultFontSize(false) is also called.
        int fontSize = ChangReaderApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.read_body_text_default_size);
        boolean isDefault = PreferenceUtils.getBoolean("readFontSizeDefault", true);
        if(!isDefault) {
            fontSize = PreferenceUtils.getInt("readFontSize", fontSize);
        }
        return fontSize;
    }

    public int getMaxFontSize() {
        return ChangReaderApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.read_body_text_max_size);
    }

    public int getMinFontSize() {
        return ChangReaderApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.read_body_text_min_size);
    }

    public int getFontSizeStep() {
        return ChangReaderApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.read_body_text_add_sub_size);
    }

    public boolean isFirstRead() {
        return PreferenceUtils.getBoolean("first_read", true);
    }

    public void setFirstRead(boolean isFirst) {
        PreferenceUtils.putBoolean("first_read", isFirst);
    }

    /**
     * The key is just the book name plus a suffix, so two books with the same name share one saved
     * position.
     */
    private String chapterKey(String book) {
        return book + "-chapter";
    }

    private String startPosKey(String book) {
        return book + "-" + "startPos";
    }

    private String endPosKey(String book) {
        return book + "-" + "endPos";
    }

    public boolean isNightMode() {
        return PreferenceUtils.getBoolean("isNight", false);
    }

    public void setNightMode(boolean isNight) {
        PreferenceUtils.putBoolean("isNight", isNight);
    }

    public int getReadTheme() {
        // 夜间模式固定使用夜间主题
        boolean isNight = PreferenceUtils.getBoolean("isNight", false);
        if(isNight) {
            // Night mode returns 5 whatever "readtheme" holds; the stored theme is left untouched,
            // and 3 is its default when unset.
            return 5;
        }

        return PreferenceUtils.getInt("readtheme", 3);
    }

    public void setReadTheme(int theme) {
        PreferenceUtils.putInt("readtheme", theme);
    }

    public void setScreenBrightness(int brightness) {
        PreferenceUtils.putInt("screen_brightness", brightness);
    }

    public int getScreenBrightness() {
        int brightness =  PreferenceUtils.getInt("screen_brightness", 0);
        // 0 means unset: a stored 0 returns the system brightness, a stored 120 returns 120. A
        // real brightness of 0 therefore cannot be kept.
        if(brightness == 0) {
            brightness = ScreenUtils.getSystemBrightness();
        }
        return brightness;
    }

    public void setSystemBrightness(boolean system) {
        PreferenceUtils.putBoolean("screen_system", system);
    }

    public boolean isSystemBrightness() {
        return PreferenceUtils.getBoolean("screen_system", true);
    }

    public void setUseDefaultFontSize(boolean selected) {
        PreferenceUtils.putBoolean("readFontSizeDefault", selected);
    }

    public boolean isUseDefaultFontSize() {
        return PreferenceUtils.getBoolean("readFontSizeDefault", true);
    }

    public void setSpeechSpeaker(int speaker) {
        PreferenceUtils.putInt("read_speech_speaker", speaker);
    }

    public int getSpeechSpeaker() {
        return PreferenceUtils.getInt("read_speech_speaker", 0);
    }

    public void setSpeechSpeed(int speed) {
        PreferenceUtils.putInt("read_speech_speed", speed);
    }

    public int getSpeechSpeed() {
        return PreferenceUtils.getInt("read_speech_speed", 5);
    }

    public boolean isVolumeFlipEnabled() {
        // This key comes from a string resource and lives in the default SharedPreferences, not
        // PreferenceUtils' file, so PreferenceUtils calls do not change it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChangReaderApplication.getAppContext());
        return sharedPreferences.getBoolean(ChangReaderApplication.getAppContext().getString(R.string.pref_volume_flip_key), false);
    }

    public boolean isSpeechEnabled() {
        // While downloading is set this returns false even when "read_speech_enable" is true. The
        // stored flag is untouched and takes effect again after setSpeechDownloading(false).
        if(isSpeechDownloading()) {
            return false;
        }
        return PreferenceUtils.getBoolean("read_speech_enable", false);
    }

    public void setSpeechEnabled(boolean enabled) {
        PreferenceUtils.putBoolean("read_speech_enable", enabled);
    }

    public boolean isSpeechDownloading() {
        return PreferenceUtils.getBoolean("read_speech_downloading", false);
    }

    public void setSpeechDownloading(boolean downloading) {
        PreferenceUtils.putBoolean("read_speech_downloading", downloading);
    }

    public boolean isUpdateNotificationEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChangReaderApplication.getAppContext());
        // Same default file as isVolumeFlipEnabled, but defaults to true when unset.
        return sharedPreferences.getBoolean(ChangReaderApplication.getAppContext().getString(R.string.pref_update_notification_key), true);
    }
}
