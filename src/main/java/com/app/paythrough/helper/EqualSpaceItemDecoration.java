package com.app.paythrough.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same gap, in pixels, on all four sides of every item, so the cells of a grid are
 * evenly spaced.
 */
public class EqualSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public EqualSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
        outRect.bottom = space;
    }
}
