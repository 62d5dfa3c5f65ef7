package com.cyvelix.friends;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A HorizontalListView laid out from the right edge: card 0 is at the right.
 */
public class RightHorizontalListView extends HorizontalListView {

    public RightHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int place(int offset, int cardWidth, int width) {
        return width - cardWidth - offset;
    }
}
