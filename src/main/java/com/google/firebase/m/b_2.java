package com.google.firebase.m;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory of the heartbeat component.
 */
final class b_2 implements ComponentFactory<f_2> {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory<f_2> b() {
        return b_2.a;
    }

    @Override
    public f_2 create(final ComponentContainer container) {
        return d_2.access$900(container);
    }
}
