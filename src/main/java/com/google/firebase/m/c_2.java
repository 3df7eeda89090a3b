package com.google.firebase.m;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory of the heartbeat executor.
 */
final class c_2 implements ThreadFactory {
    private static final c_2 a = new c_2();

    private c_2() {
    }

    public static ThreadFactory a() {
        return c_2.a;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return d_2.access$1300(runnable);
    }
}
