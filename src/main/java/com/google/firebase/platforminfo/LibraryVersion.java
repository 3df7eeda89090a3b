/*
 * Immutable name-and-version value gathered into the LibraryVersion set that
 * DefaultUserAgentPublisher formats; value equality lets a set hold a given name and version only
 * once.
 */
package com.google.firebase.platforminfo;

/**
 * A library name and its version; two are equal when both match.
 */
final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(final String libraryName, final String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    static LibraryVersion create(final String name, final String version) {
        return new LibraryVersion(name, version);
    }

    String getLibraryName() {
        return this.libraryName;
    }

    String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        final LibraryVersion other = (LibraryVersion) o;
        return this.libraryName.equals(other.libraryName) && this.version.equals(other.version);
    }

    @Override
    public int hashCode() {
        // Computed as 31 times the name hash plus the version hash, consistent with equals; both
        // fields must be non-null here and in equals, or a NullPointerException is thrown.
        return 31 * this.libraryName.hashCode() + this.version.hashCode();
    }
}
