package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h
{
    /**
     * Name and version are fixed up front, so the component is registered as a ready value.
     */
    public static com.google.firebase.components.Component<?> a(final String s, final String s2) {
        return com.google.firebase.components.Component.intoSet(f_2.a(s, s2), f_2.class);
    }
    
    /**
     * The version is derived from a Context at resolution time, hence the Context dependency.
     */
    public static com.google.firebase.components.Component<?> b(final String s, final a_2<Context> extractor) {
        final com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.intoSetBuilder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(g_2.b(s, extractor));
        return builder.build();
    }
    
    /**
     * Turns a value into a version string.
     */
    public interface a_2<T>
    {
        String a(final T value);
    }
}
