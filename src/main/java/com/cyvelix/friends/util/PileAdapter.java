package com.cyvelix.friends.util;

import android.widget.BaseAdapter;

/**
 * Adapter of a card pile view. The view finds the pile by its tag, so the adapters only build the
 * card views.
 */
public abstract class PileAdapter extends BaseAdapter {
}
