package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat storage: the time of the last heartbeat of each SDK name, and of the last one of any
 * name, kept in SharedPreferences.
 */
class g_2 {
    private static final String GLOBAL = "fire-global";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final SharedPreferences a;

    private g_2(final Context context) {
        this.a = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    static g_2 a(final Context context) {
        return new g_2(context);
    }

    /**
     * True when no heartbeat of this name was stored in the last day; the time is then stored.
     */
    synchronized boolean d(final String name, final long millis) {
        if (this.a.contains(name) && millis - this.a.getLong(name, -1L) < ONE_DAY_MILLIS) {
            return false;
        }
        this.a.edit().putLong(name, millis).apply();
        return true;
    }

    /**
     * True when no heartbeat of any name was stored in the last day; the time is then stored.
     */
    synchronized boolean c(final long millis) {
        return this.d(GLOBAL, millis);
    }
}
