// Small replacement for FlexboxLayoutManager (com.google.android:flexbox is not served at a
// version that fits support library 28): a RecyclerView.LayoutManager (support recyclerview-v7 28)
// that lays items out left to right in rows that wrap, shares a row's free width among the
// items by their flex grow, stretches items to their row's height and scrolls vertically. Only
// the items in view are attached.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    /** Item frames in content coordinates (inside the padding), including margins. */
    private final List<Rect> frames = new ArrayList<>();
    private int contentHeight;
    private int scrollOffset;

    /**
     * The context is ignored. The library's one-argument constructor also defaults to a wrapping
     * row, but it keeps the context and lets direction, wrap and alignment be changed later, which
     * this stub cannot do.
     */
    public FlexboxLayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        contentHeight = 0;
        int count = state.getItemCount();
        if (count == 0) {
            scrollOffset = 0;
            return;
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float[] grow = new float[count];
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int rowStart = 0;
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            grow[i] = lp.getFlexGrow();
            removeAndRecycleView(view, recycler);

            // An item wider than the row is still placed alone at x 0 and keeps its full width.
            // The library would shrink it by its flex shrink (default 1), which these LayoutParams
            // lack.
            if (x > 0 && x + w > width) {
                finishRow(rowStart, i, width - x, rowHeight, grow);
                y += rowHeight;
                x = 0;
                rowHeight = 0;
                rowStart = i;
            }
            frames.add(new Rect(x, y, x + w, y + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        finishRow(rowStart, count, width - x, rowHeight, grow);
        contentHeight = y + rowHeight;

        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - visibleHeight()));
        fill(recycler);
    }

    /** Gives the row's free width to the growing items and stretches all to the row height. */
    private void finishRow(int start, int end, int free, int rowHeight, float[] grow) {
        float totalGrow = 0;
        for (int i = start; i < end; i++) {
            totalGrow += grow[i];
        }
        int shift = 0;
        float given = 0;
        for (int i = start; i < end; i++) {
            Rect frame = frames.get(i);
            int extra = 0;
            if (free > 0 && totalGrow > 0 && grow[i] > 0) {
                // Rounded by running total, so the row ends exactly at the right edge.
                float before = given;
                given += free * grow[i] / totalGrow;
                extra = Math.round(given) - Math.round(before);
            }
            frame.set(frame.left + shift, frame.top, frame.right + shift + extra, frame.top + rowHeight);
            shift += extra;
        }
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Attaches the items that are in view and recycles the ones that left it. */
    private void fill(RecyclerView.Recycler recycler) {
        int top = scrollOffset;
        int bottom = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : scrollOffset + visibleHeight();

        boolean[] attached = new boolean[frames.size()];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < 0 || position >= frames.size() || !inView(frames.get(position), top, bottom)) {
                removeAndRecycleView(child, recycler);
            } else {
                attached[position] = true;
            }
        }

        Rect insets = new Rect();
        for (int position = 0; position < frames.size(); position++) {
            Rect frame = frames.get(position);
            if (attached[position] || !inView(frame, top, bottom)) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, insets);
            int width = frame.width() - lp.leftMargin - lp.rightMargin - insets.left - insets.right;
            int height = frame.height() - lp.topMargin - lp.bottomMargin - insets.top - insets.bottom;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + frame.left;
            int frameTop = getPaddingTop() + frame.top - scrollOffset;
            layoutDecoratedWithMargins(view, left, frameTop, left + frame.width(), frameTop + frame.height());
        }
    }

    private static boolean inView(Rect frame, int top, int bottom) {
        return frame.bottom > top && frame.top < bottom;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + dy, contentHeight - visibleHeight()));
        int consumed = target - scrollOffset;
        if (consumed == 0) {
            return 0;
        }
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        fill(recycler);
        return consumed;
    }

    /**
     * Before the first layout, or for a position out of range, this does nothing. The library
     * keeps the requested position and applies it at the next layout.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < frames.size()) {
            scrollOffset = frames.get(position).top;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    /** Item layout parameters with the flex grow factor (0: keep the measured width). */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        private float flexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public float getFlexGrow() {
            return flexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
