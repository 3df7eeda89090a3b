package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registrar of library versions, added to the user agent after the versions
 * registered as components.
 */
public class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    /**
     * A HashSet, so a repeated name and version is kept once and the iteration order is not fixed.
     */
    private final Set<LibraryVersion> infos = new HashSet<LibraryVersion>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return GlobalLibraryVersionRegistrar.INSTANCE;
    }

    /**
     * The registered versions, read-only.
     */
    Set<LibraryVersion> getRegisteredVersions() {
        // This is a live view: later additions show through it, but callers can't change the set.
        return Collections.unmodifiableSet(this.infos);
    }
}
