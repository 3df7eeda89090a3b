package com.obremex.secretlock.calculatorvault.utils;

import android.view.ViewGroup;
import android.view.Window;

/**
 * Window set-up for the lock screens.
 */
public class WindowUtils {

    /**
     * Lays the window out over the whole screen, also when its theme makes it float like a
     * dialog.
     */
    public static void setupWindow(Window window) {
        // Only floating windows wrap their content; a normal window already fills the screen.
        if (window.isFloating()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
