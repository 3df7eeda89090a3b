package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h
{
    /**
     * Name and version are fixed up front, so the component is registered as a ready value.
     */
    public static com.google.firebase.components.d_2<?> a(final String s, final String s2) {
        return com.google.firebase.components.d_2.g(f_2.a(s, s2), f_2.class);
    }
    
    /**
     * The version is derived from a Context at resolution time, hence the Context dependency.
     */
    public static com.google.firebase.components.d_2<?> b(final String s, final a_2<Context> extractor) {
        final com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
        builder.b(q.i(Context.class));
        builder.f(g_2.b(s, extractor));
        return builder.d();
    }
    
    /**
     * Turns a value into a version string.
     */
    public interface a_2<T>
    {
        String a(final T value);
    }
}
