package com.google.firebase.p;

public final class e_2
{
    /**
     * Returns null when kotlin.KotlinVersion is absent at runtime; callers must accept null.
     */
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            return null;
        }
    }
}
