package com.google.firebase.platforminfo;

public final class KotlinDetector
{
    /**
     * Returns null when kotlin.KotlinVersion is absent at runtime; callers must accept null.
     */
    public static String detectVersion() {
        try {
            // Touching KotlinVersion is the step that throws when the Kotlin runtime is missing.
            return kotlin.KotlinVersion.CURRENT.toString();
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            return null;
        }
    }
}
