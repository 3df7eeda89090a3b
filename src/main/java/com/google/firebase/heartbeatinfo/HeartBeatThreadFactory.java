/*
 * Stateless singleton ThreadFactory for the heartbeat executor; each thread comes from
 * DefaultHeartBeatInfo.newExecutorThread, so all of them carry the name
 * heartbeat-information-executor.
 */
package com.google.firebase.heartbeatinfo;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory of the heartbeat executor.
 */
final class HeartBeatThreadFactory implements ThreadFactory {
    private static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

    private HeartBeatThreadFactory() {
    }

    public static ThreadFactory instance() {
        return HeartBeatThreadFactory.INSTANCE;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return DefaultHeartBeatInfo.newExecutorThread(runnable);
    }
}
