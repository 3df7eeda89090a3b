package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat storage: the time of the last heartbeat of each SDK name, and of the last one of any
 * name, kept in SharedPreferences.
 */
class HeartBeatInfoStorage {
    private static final String GLOBAL = "fire-global";
    /**
     * This is 86,400,000 ms. A heartbeat is due again once this much time has passed since the
     * stored time.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final SharedPreferences sharedPreferences;

    private HeartBeatInfoStorage(final Context context) {
        this.sharedPreferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static HeartBeatInfoStorage getInstance(final Context context) {
        return new HeartBeatInfoStorage(context);
    }

    /**
     * True when no heartbeat of this name was stored in the last day; the time is then stored.
     */
    synchronized boolean shouldSendSdkHeartBeat(final String name, final long millis) {
        // A stored time exactly one day old counts as due. If the clock was set back, the
        // difference is negative, so the result is false.
        if (this.sharedPreferences.contains(name) && millis - this.sharedPreferences.getLong(name, -1L) < ONE_DAY_MILLIS) {
            return false;
        }
        this.sharedPreferences.edit().putLong(name, millis).apply();
        return true;
    }

    /**
     * True when no heartbeat of any name was stored in the last day; the time is then stored.
     */
    synchronized boolean shouldSendGlobalHeartBeat(final long millis) {
        // Uses the same check under the key "fire-global", so an SDK name equal to that key would
        // share its entry.
        return this.shouldSendSdkHeartBeat(GLOBAL, millis);
    }
}
