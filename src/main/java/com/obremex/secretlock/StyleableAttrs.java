package com.obremex.secretlock;

public final class StyleableAttrs
{
    // Attribute ids of a styleable.
    public static final int[] attrs;
    
    static {
        // Values are ascending, which obtainStyledAttributes expects; keep that order when adding
        // entries.
        attrs = new int[] { 16842930, 16843126, 16843131, 16843362, 2130903673 };
    }
}
