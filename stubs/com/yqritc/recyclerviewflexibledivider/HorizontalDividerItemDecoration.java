/*
 * Replacement for the recyclerview-flexibledivider library, which no package registry serves:
 * draws a one-pixel divider line under each row, inset on both sides by the given margin. Only the
 * members that the app calls.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_SIZE = 1;

    private final int mMargin;
    private final Paint mPaint = new Paint();

    private HorizontalDividerItemDecoration(int margin) {
        mMargin = margin;
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, DIVIDER_SIZE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - mMargin;
        // Every child, the last row included, gets a gap and a light-gray one-pixel line, whereas
        // the library by default draws the theme's list divider and skips the last row.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + DIVIDER_SIZE, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mMargin;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder marginResId(int marginResId) {
            mMargin = mContext.getResources().getDimensionPixelSize(marginResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(mMargin);
        }
    }
}
