package com.google.firebase.p;

import android.content.Context;

/**
 * Factory whose version is computed from the app Context each time the component is resolved.
 */
final class g_2 implements com.google.firebase.components.h
{
    private final h.a_2<Context> b;
    private final String a;
    
    private g_2(final String a, final h.a_2<Context> b) {
        this.a = a;
        this.b = b;
    }
    
    public static com.google.firebase.components.h b(final String s, final h.a_2<Context> extractor) {
        return new g_2(s, extractor);
    }
    
    @Override
    public Object a(final com.google.firebase.components.e_2 container) {
        // The extractor gets the container's Context; its result becomes the version paired with
        // name a.
        return f_2.a(this.a, this.b.a(container.a(Context.class)));
    }
}
