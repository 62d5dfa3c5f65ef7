package com.cyvelix.friends;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class OverScrollerCompat {
    private OverScrollerCompat() {}

    @TargetApi(14)
    public static float getCurrVelocity(OverScroller overScroller) {
        // Below API 14 no current velocity is available, so zero is reported.
        return Build.VERSION.SDK_INT >= 14 ? overScroller.getCurrVelocity() : 0;
    }
}
