/*
 * Each getter and setter pair reads or writes one key in the private "SaveShare" preferences file,
 * so values persist across restarts and are shared by every caller with a Context. Writes use
 * apply, which updates the in-memory copy at once and saves to disk in the background, so a getter
 * called right after a setter sees the new value.
 */
package com.sms.ultils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state flags, kept in SharedPreferences.
 */
public class SaveShare {

    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences("SaveShare", Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getShare(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSettingPopup(Context context) {
        // Defaults to true when the key was never written, so popup and sound start on. The theme
        // defaults to index 0.
        return getShare(context).getBoolean("popup", true);
    }

    public static void addSettingPopup(Context context, boolean popup) {
        putBoolean(context, "popup", popup);
    }

    public static boolean getSettingSound(Context context) {
        return getShare(context).getBoolean("sound", true);
    }

    public static void addSettingSound(Context context, boolean sound) {
        putBoolean(context, "sound", sound);
    }

    public static int getAppTheme(Context context) {
        return getShare(context).getInt("theme", 0);
    }

    public static void addAppTheme(Context context, int theme) {
        getShare(context).edit().putInt("theme", theme).apply();
    }

    public static void addSmsInComing(Context context, boolean inComing) {
        putBoolean(context, "smsInComing", inComing);
    }

    /**
     * True while MainActivity or MessagesActivity is in front: they set it in onResume and clear
     * it in onPause.
     */
    public static boolean getAppRunning(Context context) {
        return getShare(context).getBoolean("appRunning", false);
    }

    public static void addAppRunning(Context context, boolean running) {
        // The flag holds the last write. Moving between these screens runs the old screen's
        // onPause before the new one's onResume, so the flag ends true.
        putBoolean(context, "appRunning", running);
    }
}
