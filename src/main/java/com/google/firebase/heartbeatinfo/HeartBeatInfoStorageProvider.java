package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.inject.Provider;

/**
 * Provider of the heartbeat storage for a Context; the storage is made when first asked for.
 */
final class HeartBeatInfoStorageProvider implements Provider<HeartBeatInfoStorage> {
    private final Context context;

    private HeartBeatInfoStorageProvider(final Context context) {
        this.context = context;
    }

    public static Provider<HeartBeatInfoStorage> of(final Context context) {
        return new HeartBeatInfoStorageProvider(context);
    }

    @Override
    public HeartBeatInfoStorage get() {
        // Nothing is cached here: each get() builds a new storage, which is why
        // DefaultHeartBeatInfo wraps this provider in Lazy.
        return DefaultHeartBeatInfo.storageFor(this.context);
    }
}
