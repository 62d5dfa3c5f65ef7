package com.cyvelix.friends;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.cyvelix.friends.SJ13.SJ13Table;

/**
 * A row of overlapping cards. The pile is the one whose id is the digits of the view's tag; the
 * adapter builds each card view. Card i is 0.625 of the row's height wide and starts at
 * i * widthPct * 0.625 * height. The row scrolls by drag and fling; taps go to the card views.
 */
public class HorizontalListView extends ViewGroup {

    /**
     * Step between cards as a share of a card's width.
     */
    public double widthPct = 1.0;

    private ListAdapter adapter;
    private boolean dataChanged;
    private boolean dragging;
    private int minX, maxX;
    private final OverScroller scroller;
    private final GestureDetector gesture;

    /**
     * Moves the row one frame along a smooth scroll or fling, frame after frame until it ends.
     */
    private final Runnable scrolling = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                scrollToX(getScrollX() + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(getScrollX(), 0, (int) -vx, 0, minX, maxX, 0, 0);
                postOnAnimation(scrolling);
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    /**
     * Left edge of card i in a row of the given width, from the offset of that card.
     */
    protected int place(int offset, int cardWidth, int width) {
        return offset;
    }

    /**
     * Scrolls smoothly so that x is the row's left edge.
     */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, clamp(x) - getScrollX(), 0);
        postOnAnimation(scrolling);
    }

    /**
     * Jumps so that x is the row's left edge.
     */
    public void scrollToX(int x) {
        scroller.forceFinished(true);
        scrollTo(clamp(x), 0);
    }

    /**
     * Scrolls smoothly back to the start of the row.
     */
    public void panRight() {
        scrollTo(0);
    }

    private int clamp(int x) {
        return Math.max(minX, Math.min(maxX, x));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed && !dataChanged || adapter == null) {
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        int w = r - l, h = b - t, cardWidth = (int) (0.625 * h);
        int count = SJ13Table.GetPileById(Integer.parseInt(getTag().toString().replaceAll("[^0-9]", ""))).size();
        minX = 0;
        maxX = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            int x = place((int) (i * widthPct * cardWidth), cardWidth, w);
            addViewInLayout(child, -1, new LayoutParams(cardWidth, h), true);
            child.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + cardWidth, h);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x + cardWidth - w);
        }
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Raised cards may leave the row's top, but scrolled cards stay within its sides.
        canvas.save();
        canvas.clipRect(getScrollX(), -getHeight(), getScrollX() + getWidth(), 2 * getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // a touch that stops a running fling selects nothing
            dragging = !scroller.isFinished() && OverScrollerCompat.getCurrVelocity(scroller) > 0;
            scroller.forceFinished(true);
        }
        // The card views see each move before the row scrolls under it and takes the gesture over.
        boolean handled = super.dispatchTouchEvent(ev);
        gesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
