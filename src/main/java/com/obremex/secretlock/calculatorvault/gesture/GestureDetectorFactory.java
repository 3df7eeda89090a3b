/*
 * Builds the gesture detector that matches the running platform level and attaches the listener
 * before returning it.
 */
package com.obremex.secretlock.calculatorvault.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static GestureDetector create(Context context, OnGestureListener listener) {
        // Decides whether to use eclair API.
        final int sdkVersion = Build.VERSION.SDK_INT;
        GestureDetector detector;
        // Below ECLAIR the single-pointer detector is used, from ECLAIR up to FROYO the
        // multi-pointer one, and later levels get FroyoGestureDetector.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new EclairGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }
        detector.setListener(listener);
        return detector;    
    }

}
