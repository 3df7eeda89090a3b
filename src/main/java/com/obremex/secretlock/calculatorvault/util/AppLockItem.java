package com.obremex.secretlock.calculatorvault.util;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lock list: an app (or the Wi-Fi / Bluetooth switch) and whether it is locked.
 * The header row is not selectable.
 */
public class AppLockItem {
    public String packageName;
    public String name;
    public Drawable icon;
    public boolean locked;
    /**
     * Fixed at construction: unlike the public fields it has no setter.
     */
    private boolean selectable;

    /**
     * Pass selectable false for the header row.
     */
    public AppLockItem(String packageName, String name, Drawable icon, boolean locked, boolean selectable) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.locked = locked;
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }
}
