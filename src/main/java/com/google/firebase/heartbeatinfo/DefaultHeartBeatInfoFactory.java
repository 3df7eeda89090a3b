/*
 * Stateless singleton factory that the heartbeat component registers; create hands the container
 * to DefaultHeartBeatInfo.fromContainer, which takes the Context and the consumer set from it.
 */
package com.google.firebase.heartbeatinfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory of the heartbeat component.
 */
final class DefaultHeartBeatInfoFactory implements ComponentFactory<HeartBeatInfo> {
    /**
     * One shared instance is enough, since the factory holds no state.
     */
    private static final DefaultHeartBeatInfoFactory INSTANCE = new DefaultHeartBeatInfoFactory();

    private DefaultHeartBeatInfoFactory() {
    }

    public static ComponentFactory<HeartBeatInfo> instance() {
        return DefaultHeartBeatInfoFactory.INSTANCE;
    }

    @Override
    public HeartBeatInfo create(final ComponentContainer container) {
        return DefaultHeartBeatInfo.fromContainer(container);
    }
}
