/*
 * Collects static helpers and shared static fields for the lock screens and services. The helpers
 * cover bitmap sampling and asset decoding, foreground-app detection, checks of settings and
 * device state, screen-relative text sizing, launching an app and a usage-access prompt. typeface,
 * selectedColorPosition and screenWidth are not set here, so they keep their Java defaults until a
 * caller assigns them. loadBackground depends on calculateInSampleSize. getForegroundPackage tries
 * usage events first and falls back to the running-process list.
 */
package com.obremex.secretlock.calculatorvault.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculator.applock.WindowChangeDetectingService;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shared state and helpers of the app locker screens and services.
 */
public class AppLockUtils {

    /** Broadcast that makes the lock service reload its locked packages and settings. */
    public static final String ACTION_REFRESH_LOCK = "com.obremex.secretlock.REFRESH_LOCK";
    /** Broadcast that makes the lock service start watching the foreground app. */
    public static final String ACTION_START_LOCK = "com.obremex.secretlock.START_LOCK";

    public static Typeface typeface;
    public static int selectedColorPosition;
    public static int screenWidth;

    /**
     * Delegates to AppUtils.applyNightMode, so both classes apply the same night styling.
     */
    public static void applyNightMode(View view) {
        AppUtils.applyNightMode(view);
    }

    /**
     * Reads only outHeight and outWidth, so the options must come from a bounds-only decode. The
     * result is 1 when neither dimension exceeds the request; otherwise it is a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while both halved sides still reach the request. Example: 4000x3000 asked at
            // 1000x750 gives halves 2000x1500; 1 goes to 2, then 2 goes to 4, because 1000>=1000
            // and 750>=750. At 4 the check 500<1000 stops the loop, so 4 is returned and the
            // decode is 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The package in the foreground: the last one moved to the foreground in the usage stats of the
     * past hour, else the first foreground process.
     */
    public static String getForegroundPackage(Context context) {
        String foreground = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // The window covers the last 60*60*1000 = 3,600,000 ms.
            UsageEvents events = usageStatsManager.queryEvents(now - 60 * 60 * 1000, now);
            // One Event object is reused; getNextEvent refills it for each event.
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // This keeps overwriting, so the last MOVE_TO_FOREGROUND event read is the one
                    // returned.
                    foreground = event.getPackageName();
                }
            }
        }
        // This runs below API 22, or when the hour held no foreground move.
        if (foreground == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // Uses the process's first package when it has one, otherwise its process
                        // name, and stops at the first foreground process.
                        foreground = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                        break;
                    }
                }
            }
        }
        // Gives an empty string instead of null when nothing is found, so callers always get a
        // non-null value.
        return foreground == null ? "" : foreground;
    }

    /** A text size that grows with the screen width, measured against a 320 dp wide screen. */
    public static float getScaledTextSize(float size, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 720 px wide screen at density 2 is 360 dp wide, so size 16 becomes 16*720/640
        // = 18.
        return size * metrics.widthPixels / (320f * metrics.density);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Looks for this app's WindowChangeDetectingService, written as package/ClassName, in the
        // enabled-services setting; a null setting means no service is enabled.
        return services != null && services.contains(context.getPackageName() + "/" + WindowChangeDetectingService.class.getName());
    }

    public static boolean isCallActive(TelephonyManager telephonyManager) {
        // Ringing and off-hook both count as active; only the idle state returns false.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isIgnoringBattery(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 there are no battery optimizations to ask about, so this reports true.
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    public static void launchPackage(Context context, PackageManager packageManager, String packageName) {
        // A null package, or one with no launchable activity, makes the method do nothing.
        Intent intent = packageName == null ? null : packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required when the context is not an activity, such as a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Decodes an image from the assets, sampled down to about the given size. */
    public static Bitmap loadBackground(Context context, String assetPath, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills in only the image size, with no pixels allocated.
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A missing or unreadable asset gives null.
            return null;
        }
    }

    /** Asks for usage access, which the lock needs to see the foreground app. */
    public static void showUsageAccessPrompt(final ListApplicationActivity activity) {
        // The positive button hands off to the activity's openUsageAccessSettings; cancel only
        // dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.usage_access_title)
                .setMessage(R.string.usage_access_message)
                .setPositiveButton(R.string.usage_access_allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.openUsageAccessSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
