package com.google.firebase.p;

import android.content.Context;

/**
 * Factory whose version is computed from the app Context each time the component is resolved.
 */
final class g_2 implements com.google.firebase.components.ComponentFactory
{
    private final h.a_2<Context> b;
    private final String a;
    
    private g_2(final String a, final h.a_2<Context> b) {
        this.a = a;
        this.b = b;
    }
    
    public static com.google.firebase.components.ComponentFactory b(final String s, final h.a_2<Context> extractor) {
        return new g_2(s, extractor);
    }
    
    @Override
    public Object create(final com.google.firebase.components.ComponentContainer container) {
        // The extractor gets the container's Context; its result becomes the version paired with
        // name a.
        return f_2.a(this.a, this.b.a(container.get(Context.class)));
    }
}
