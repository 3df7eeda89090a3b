package com.obremex.secretlock.calculatorvault.PatternLock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the pattern lock screen.
 */
public class PatternConfig {

    private static final String PREFS_NAME = "pattern_config";

    private static SharedPreferences prefs(Context context) {
        // A private file of its own, apart from the default shared preferences.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * How the pattern screen behaves.
     */
    public static class ConfigValues {
        private static final String KEY_MIN_WIRED_DOTS = "minWiredDots";
        private static final String KEY_MAX_RETRIES = "maxRetries";
        private static final String KEY_CAPTCHA_WIRED_DOTS = "captchaWiredDots";
        private static final String KEY_STEALTH_MODE = "stealthMode";

        /**
         * @return the fewest dots a new pattern must connect.
         */
        public static int getMinWiredDots(Context context) {
            // 4 when never set.
            return prefs(context).getInt(KEY_MIN_WIRED_DOTS, 4);
        }

        /**
         * @return the wrong patterns allowed before the screen gives up.
         */
        public static int getMaxRetries(Context context) {
            // 5 when never set.
            return prefs(context).getInt(KEY_MAX_RETRIES, 5);
        }

        /**
         * @return the number of dots in a captcha pattern.
         */
        public static int getCaptchaWiredDots(Context context) {
            // 4 when never set.
            return prefs(context).getInt(KEY_CAPTCHA_WIRED_DOTS, 4);
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean(KEY_STEALTH_MODE, false);
        }

        public static void setStealthMode(Context context, boolean stealthMode) {
            // commit writes to disk on the calling thread before it returns.
            prefs(context).edit().putBoolean(KEY_STEALTH_MODE, stealthMode).commit();
        }
    }

    /**
     * The saved pattern and how it is kept.
     */
    public static class ConfigHooks {
        private static final String KEY_AUTO_SAVE_PATTERN = "autoSavePattern";
        private static final String KEY_PATTERN = "pattern";
        private static final String KEY_CHECKER_CLASS_NAME = "checkerClassName";

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).commit();
        }

        /**
         * @return the saved pattern, or null when none is saved.
         */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString(KEY_PATTERN, null);
            // A new array on each call, so a caller can overwrite it without changing what is
            // stored.
            return pattern != null ? pattern.toCharArray() : null;
        }

        public static void setPattern(Context context, char[] pattern) {
            // Putting null removes the key, so getPattern returns null afterwards.
            prefs(context).edit().putString(KEY_PATTERN, pattern != null ? new String(pattern) : null).commit();
        }

        /**
         * @return the class name of the {@link PatternChecker} to use, or null for the plain
         * {@link PatternCodec} form.
         */
        public static char[] getCheckerClassName(Context context) {
            String name = prefs(context).getString(KEY_CHECKER_CLASS_NAME, null);
            // Stored as a string and handed out as a new char array, null when unset.
            return name != null ? name.toCharArray() : null;
        }
    }
}
