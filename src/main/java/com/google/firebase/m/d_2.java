package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Heartbeat component: picks which heartbeat kind to report for an SDK name, using storage reached
 * through a provider on every call.
 */
public class d_2 implements f_2 {
    private static final ThreadFactory c = c_2.a();
    private final Executor b;
    private com.google.firebase.inject.Provider<g_2> a;

    d_2(Context context, Set<e_2> set) {
        // At most one worker thread, which exits after 30 seconds idle. The queue is unbounded, so
        // extra tasks wait instead of adding threads.
        this(new Lazy<>(com.google.firebase.m.a_2.a(context)), set, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), d_2.c));
    }

    d_2(final com.google.firebase.inject.Provider<g_2> storageProvider, final Set<e_2> set, final Executor executor) {
        this.a = storageProvider;
        this.b = executor;
    }

    /**
     * Registration needs a Context and a set of e_2 from the container; the factory comes from
     * b_2.b().
     */
    public static com.google.firebase.components.Component<f_2> b() {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(e_2.class));
        builder.factory(b_2.b());
        return builder.build();
    }

    // Creates the component from its container.
    static f_2 access$900(com.google.firebase.components.ComponentContainer container) {
        return new d_2(container.get(Context.class), container.setOf(e_2.class));
    }

    // Supplies the storage lazily.
    static g_2 access$1200(Context context) {
        return g_2.a(context);
    }

    // Creates the worker thread of the executor.
    static Thread access$1300(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public f_2.a_2 a(final String s) {
        final long currentTimeMillis = System.currentTimeMillis();
        boolean combined = true;
        // Both checks run before the result is chosen, because the four codes depend on the pair.
        final boolean shouldSendSdkHeartBeat = this.a.get().d(s, currentTimeMillis);
        final boolean shouldSendGlobalHeartBeat = this.a.get().c(currentTimeMillis);
        if (!shouldSendSdkHeartBeat || !shouldSendGlobalHeartBeat) {
            combined = false;
        }
        f_2.a_2 heartBeatCode;
        // Mapping: both true gives COMBINED, only global gives GLOBAL, only SDK gives SDK, neither
        // gives NONE.
        if (combined) {
            heartBeatCode = f_2.a_2.COMBINED;
        }
        else if (shouldSendGlobalHeartBeat) {
            heartBeatCode = f_2.a_2.GLOBAL;
        }
        else if (shouldSendSdkHeartBeat) {
            heartBeatCode = f_2.a_2.SDK;
        }
        else {
            heartBeatCode = f_2.a_2.NONE;
        }
        return heartBeatCode;
    }
}
