package com.google.firebase.p;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory of the user-agent component.
 */
final class b_2 implements ComponentFactory<i> {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory<i> b() {
        return b_2.a;
    }

    @Override
    public i create(final ComponentContainer container) {
        return c_2.access$900(container);
    }
}
