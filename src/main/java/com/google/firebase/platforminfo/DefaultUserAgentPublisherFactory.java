/*
 * Stateless singleton factory registered by DefaultUserAgentPublisher.component(); create passes
 * the container to DefaultUserAgentPublisher.fromContainer, which reads the LibraryVersion set and
 * pairs it with the global registrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory of the user-agent component.
 */
final class DefaultUserAgentPublisherFactory implements ComponentFactory<UserAgentPublisher> {
    private static final DefaultUserAgentPublisherFactory INSTANCE = new DefaultUserAgentPublisherFactory();

    private DefaultUserAgentPublisherFactory() {
    }

    public static ComponentFactory<UserAgentPublisher> instance() {
        return DefaultUserAgentPublisherFactory.INSTANCE;
    }

    @Override
    public UserAgentPublisher create(final ComponentContainer container) {
        return DefaultUserAgentPublisher.fromContainer(container);
    }
}
