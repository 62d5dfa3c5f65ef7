/*
 * Reads an OverScroller's current velocity, returning 0 without calling it when the SDK level is
 * below Ice Cream Sandwich.
 */
package com.cyvelix.friends;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class OverScrollerCompat {
    private OverScrollerCompat() {}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(OverScroller overScroller) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? overScroller.getCurrVelocity() : 0;
    }
}
