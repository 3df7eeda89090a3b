package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.inject.Provider;

/**
 * Provider of the heartbeat storage for a Context; the storage is made when first asked for.
 */
final class a_2 implements Provider<g_2> {
    private final Context a;

    private a_2(final Context a) {
        this.a = a;
    }

    public static Provider<g_2> a(final Context context) {
        return new a_2(context);
    }

    @Override
    public g_2 get() {
        return d_2.access$1200(this.a);
    }
}
