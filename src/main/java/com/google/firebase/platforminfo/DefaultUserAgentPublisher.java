/*
 * Builds the user-agent string as space-separated name/version pairs: first those registered as
 * LibraryVersion components in the container, then any held by the process-wide
 * GlobalLibraryVersionRegistrar. The component is built through DefaultUserAgentPublisherFactory
 * and fromContainer, which supplies the container's set and the registrar singleton.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher
{
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;
    private final String javaSDKVersionUserAgent;
    
    /**
     * The static set is formatted once here; registrar entries are formatted again on every
     * getUserAgent().
     */
    DefaultUserAgentPublisher(final Set<LibraryVersion> libraryVersions, final GlobalLibraryVersionRegistrar registrar) {
        this.javaSDKVersionUserAgent = toUserAgent(libraryVersions);
        this.gamesSDKRegistrar = registrar;
    }
    
    public static com.google.firebase.components.Component<UserAgentPublisher> component() {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisherFactory.instance());
        return builder.build();
    }
    
    // Creates the component from its container.
    static UserAgentPublisher fromContainer(final com.google.firebase.components.ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
    
    /**
     * Writes each entry as name/version, with one space between entries and none at the end; an
     * empty set gives an empty string. The order follows the set's iterator. Example: {a 1.0, b
     * 2.0} may give "a/1.0 b/2.0".
     */
    private static String toUserAgent(final Set<LibraryVersion> libraryVersions) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<LibraryVersion> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            final LibraryVersion libraryVersion = iterator.next();
            sb.append(libraryVersion.getLibraryName());
            sb.append('/');
            sb.append(libraryVersion.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
    
    @Override
    public String getUserAgent() {
        // With no registrar entries, the cached string is returned unchanged and no trailing space
        // is added; otherwise one space joins it to the newly formatted registrar entries.
        if (this.gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return this.javaSDKVersionUserAgent;
        }
        return this.javaSDKVersionUserAgent + ' ' + toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
    }
}
