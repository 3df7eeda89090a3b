package com.google.firebase.p;

public final class e_2
{
    /**
     * Returns null when the class behind e.a_2 is absent at runtime; callers must accept null.
     */
    public static String a() {
        try {
            return e.a_2.h.toString();
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            return null;
        }
    }
}
