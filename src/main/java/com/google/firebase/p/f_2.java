package com.google.firebase.p;

/**
 * A library name and its version; two are equal when both match.
 */
final class f_2 {
    private final String a;
    private final String b;

    private f_2(final String a, final String b) {
        this.a = a;
        this.b = b;
    }

    static f_2 a(final String name, final String version) {
        return new f_2(name, version);
    }

    String b() {
        return this.a;
    }

    String c() {
        return this.b;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof f_2)) {
            return false;
        }
        final f_2 other = (f_2) o;
        return this.a.equals(other.a) && this.b.equals(other.b);
    }

    @Override
    public int hashCode() {
        return 31 * this.a.hashCode() + this.b.hashCode();
    }
}
