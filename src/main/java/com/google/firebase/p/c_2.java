package com.google.firebase.p;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a string of "name/version" entries separated by single spaces.
 */
public class c_2 implements i
{
    private final d_2 b;
    private final String a;
    
    /**
     * The static set is formatted once here; registrar entries are formatted again on every a().
     */
    c_2(final Set<f_2> set, final d_2 registrar) {
        this.a = d(set);
        this.b = registrar;
    }
    
    public static com.google.firebase.components.Component<i> b() {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(i.class);
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b_2.b());
        return builder.build();
    }
    
    // Creates the component from its container.
    static i access$900(final com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(f_2.class), d_2.a());
    }
    
    /**
     * Example: entries (a, 1.0) and (b, 2.0) give "a/1.0 b/2.0". An empty set gives "". Order
     * follows the set's iteration.
     */
    private static String d(final Set<f_2> set) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<f_2> iterator = set.iterator();
        while (iterator.hasNext()) {
            final f_2 libraryVersion = iterator.next();
            sb.append(libraryVersion.b());
            sb.append('/');
            sb.append(libraryVersion.c());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
    
    @Override
    public String a() {
        // With no registrar entries the cached string is returned as is, so no trailing space is
        // added.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b.b());
    }
}
