/*
 * Wraps android.util.Log behind two separate gates under one tag. level governs the banner blocks
 * from logBlock and logErrorBlock. debugEnabled governs debug and logError. The two flags are
 * static, so one setting applies to every caller.
 */
package io.talvodex;

import android.util.Log;

import io.talvodex.utils.MiscUtils;

class Logger {

    /**
     * Banner blocks print by default.
     */
    private static LogLevel level = LogLevel.VERBOSE;
    /**
     * Off by default, so debug and logError output is dropped until setDebugEnabled(true) is
     * called.
     */
    private static boolean debugEnabled = false;

    public static void setLevel(LogLevel level) {
        Logger.level = level;
    }

    public static void logBlock(String message) {
        if (level == LogLevel.NONE) {
            return;
        }

        String banner = bannerText();
        Log.v("TalvodexSDK.Logger", banner);
        Log.v("TalvodexSDK.Logger", message);
        // The closing line of stars matches the banner's length, so the block appears framed.
        Log.v("TalvodexSDK.Logger", createSeparator(banner.length()));
    }

    public static void logErrorBlock(String message) {
        if (level == LogLevel.NONE) {
            return;
        }

        String banner = bannerText();
        Log.e("TalvodexSDK.Logger", banner);
        Log.e("TalvodexSDK.Logger", message);
        Log.e("TalvodexSDK.Logger", createSeparator(banner.length()));
    }

    private static String bannerText() {
        // This version text is written out by hand and must be kept in step with TalvodexSdk's
        // SG_VERSION.
        return "**************** TalvodexSDK (0.4.0) ****************";
    }

    private static String createSeparator(int length) {
        return MiscUtils.repeat("*", length);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d("TalvodexSDK.Logger", message);
        }
    }

    /**
     * Despite the name, this is gated by debugEnabled, not by level.
     */
    public static void logError(String message) {
        if (debugEnabled) {
            Log.e("TalvodexSDK.Logger", message);
        }
    }
}
