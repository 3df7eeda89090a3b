/*
 * Decides which heartbeat kinds are due for an SDK tag, using the once-a-day timestamps in
 * HeartBeatInfoStorage, and registers itself as a Firebase component. The container calls
 * DefaultHeartBeatInfoFactory, which calls fromContainer, which builds the instance through the
 * first constructor. Storage is reached through a Lazy over HeartBeatInfoStorageProvider, whose
 * get() calls storageFor. Executor threads come from HeartBeatThreadFactory, which calls
 * newExecutorThread.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatInfo implements HeartBeatInfo {
    private static final ThreadFactory THREAD_FACTORY = HeartBeatThreadFactory.instance();
    private final Executor backgroundExecutor;
    private com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider;

    DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> consumers) {
        // Core size 0, at most one thread and an unbounded queue: tasks run one at a time on a
        // single thread, which ends after 30 seconds idle and is started again by the next task.
        this(new Lazy<>(HeartBeatInfoStorageProvider.of(context)), consumers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), DefaultHeartBeatInfo.THREAD_FACTORY));
    }

    DefaultHeartBeatInfo(final com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider, final Set<HeartBeatConsumer> consumers, final Executor executor) {
        this.storageProvider = storageProvider;
        this.backgroundExecutor = executor;
    }

    /**
     * Registration needs a Context and a set of HeartBeatConsumer from the container; the factory
     * comes from DefaultHeartBeatInfoFactory.instance().
     */
    public static com.google.firebase.components.Component<HeartBeatInfo> component() {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(HeartBeatInfo.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(HeartBeatConsumer.class));
        builder.factory(DefaultHeartBeatInfoFactory.instance());
        return builder.build();
    }

    // Creates the component from its container.
    static HeartBeatInfo fromContainer(com.google.firebase.components.ComponentContainer container) {
        return new DefaultHeartBeatInfo(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
    }

    // Supplies the storage lazily.
    static HeartBeatInfoStorage storageFor(Context context) {
        return HeartBeatInfoStorage.getInstance(context);
    }

    // Creates the worker thread of the executor.
    static Thread newExecutorThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public HeartBeatInfo.HeartBeat getHeartBeatCode(final String heartBeatTag) {
        final long currentTimeMillis = System.currentTimeMillis();
        boolean combined = true;
        // Both checks run on every call, before the result is chosen, so each one that is due
        // stores its new time even when the other is not due; the tag's time is written before the
        // global one.
        final boolean shouldSendSdkHeartBeat = this.storageProvider.get().shouldSendSdkHeartBeat(heartBeatTag, currentTimeMillis);
        final boolean shouldSendGlobalHeartBeat = this.storageProvider.get().shouldSendGlobalHeartBeat(currentTimeMillis);
        if (!shouldSendSdkHeartBeat || !shouldSendGlobalHeartBeat) {
            combined = false;
        }
        HeartBeatInfo.HeartBeat heartBeatCode;
        // Example with empty storage: the first call for tag A gives COMBINED (3). A call for tag
        // B an hour later gives SDK, since B is new but the global time is under a day old. A
        // further call for A then gives NONE.
        if (combined) {
            heartBeatCode = HeartBeatInfo.HeartBeat.COMBINED;
        }
        else if (shouldSendGlobalHeartBeat) {
            heartBeatCode = HeartBeatInfo.HeartBeat.GLOBAL;
        }
        else if (shouldSendSdkHeartBeat) {
            heartBeatCode = HeartBeatInfo.HeartBeat.SDK;
        }
        else {
            heartBeatCode = HeartBeatInfo.HeartBeat.NONE;
        }
        return heartBeatCode;
    }
}
