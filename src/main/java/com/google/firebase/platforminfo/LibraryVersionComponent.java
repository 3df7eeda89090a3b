/*
 * Builds components that add one LibraryVersion to the container's LibraryVersion set. create uses
 * a fixed version. fromContext uses LibraryVersionFromContextFactory to compute the version from
 * the app Context when the component is instantiated, and declares Context as required.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class LibraryVersionComponent
{
    public static com.google.firebase.components.Component<?> create(final String libraryName, final String version) {
        return com.google.firebase.components.Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }
    
    public static com.google.firebase.components.Component<?> fromContext(final String libraryName, final VersionExtractor<Context> extractor) {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.intoSetBuilder(LibraryVersion.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(LibraryVersionFromContextFactory.of(libraryName, extractor));
        return builder.build();
    }
    
    /**
     * Maps a value, here the Context, to a version string.
     */
    public interface VersionExtractor<T>
    {
        String extract(final T value);
    }
}
