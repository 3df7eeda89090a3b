/*
 * Factory behind LibraryVersionComponent.fromContext: it keeps the library name and extractor, and
 * the container calls create to build the set entry once the required Context can be had.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

final class LibraryVersionFromContextFactory implements com.google.firebase.components.ComponentFactory
{
    /**
     * Used only inside create, so the extractor runs when the component is instantiated, not when
     * it is registered.
     */
    private final LibraryVersionComponent.VersionExtractor<Context> extractor;
    private final String libraryName;
    
    private LibraryVersionFromContextFactory(final String libraryName, final LibraryVersionComponent.VersionExtractor<Context> extractor) {
        this.libraryName = libraryName;
        this.extractor = extractor;
    }
    
    public static com.google.firebase.components.ComponentFactory of(final String libraryName, final LibraryVersionComponent.VersionExtractor<Context> extractor) {
        return new LibraryVersionFromContextFactory(libraryName, extractor);
    }
    
    @Override
    public Object create(final com.google.firebase.components.ComponentContainer container) {
        // The extractor gets the container's Context; its result becomes the version paired with
        // libraryName.
        return LibraryVersion.create(this.libraryName, this.extractor.extract(container.get(Context.class)));
    }
}
