package com.google.firebase.p;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registrar of library versions, added to the user agent after the versions
 * registered as components.
 */
public class d_2 {
    private static final d_2 b = new d_2();
    private final Set<f_2> a = new HashSet<f_2>();

    public static d_2 a() {
        return d_2.b;
    }

    /**
     * The registered versions, read-only.
     */
    Set<f_2> b() {
        return Collections.unmodifiableSet(this.a);
    }
}
