/*
 * Holds one static array of five ids: four framework attributes, then one raw number.
 */
package com.obremex.secretlock;

public final class StyleableAttrs
{
    // Attribute ids of a styleable.
    public static final int[] attrs;
    
    static {
        attrs = new int[] { android.R.attr.entries, android.R.attr.popupBackground, android.R.attr.prompt, android.R.attr.dropDownWidth, 2130903673 };
    }
}
