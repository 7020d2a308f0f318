/*
 * Chooses, after a scroll, which laid-out child to settle on and how far to move it, measuring
 * from the padded start or end edge rather than the centre. findSnapView scans the children for
 * the one whose edge is nearest that edge, and calculateDistanceToFinalSnap turns the chosen child
 * into an x/y offset. Both go through distance, which reads the gravity fixed in the constructor.
 * The two OrientationHelpers are cached and rebuilt whenever the layout manager passed in changes.
 */
package com.app.paythrough.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * A snap helper that lines the nearest item up with the list's start edge (Gravity.START or
 * Gravity.TOP) or end edge (Gravity.END or Gravity.BOTTOM) instead of its centre, in whichever
 * direction the layout scrolls. Once the list is scrolled fully to that side it does not snap, so
 * the last items stay reachable.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * Any value other than END, BOTTOM or RIGHT, including START, TOP and LEFT, snaps to the start
     * edge.
     */
    private final int gravity;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    private boolean snapToEnd() {
        return gravity == Gravity.END || gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 is x and index 1 is y; an axis the layout cannot scroll stays 0, so a horizontal
        // list is never moved vertically.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper;
        // When both axes scroll, only the horizontal one is used to pick the child.
        if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
        } else if (layoutManager.canScrollVertically()) {
            helper = getVerticalHelper(layoutManager);
        } else {
            return null;
        }
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            // No laid-out children, as with an empty adapter or before the first layout, means
            // nothing to snap to.
            return null;
        }
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        boolean firstShown = false, lastShown = false;
        int itemCount = layoutManager.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            // whole means fully inside the padded area, so a partly clipped first or last item
            // does not count as shown.
            boolean whole = helper.getDecoratedStart(child) >= helper.getStartAfterPadding()
                    && helper.getDecoratedEnd(child) <= helper.getEndAfterPadding();
            // With a single item, position 0 is also itemCount - 1, so a fully shown single item
            // sets both flags and snapping stops for either gravity.
            if (position == 0 && whole) {
                firstShown = true;
            }
            if (position == itemCount - 1 && whole) {
                lastShown = true;
            }
            // abs because distance is signed: with START and padding 16, a child starting at 40
            // gives 24 and one starting at -30 gives -46, so the first child wins at 24.
            int d = Math.abs(distance(child, helper));
            // Strict < keeps the earlier child on a tie.
            if (d < closestDistance) {
                closestDistance = d;
                closest = child;
            }
        }
        // Scrolled fully to the far side: snapping would pull the last items out of view again.
        if (snapToEnd() ? firstShown : lastShown) {
            return null;
        }
        return closest;
    }

    /**
     * Signed pixels to scroll so the view's edge meets the padded edge: with END, a child ending
     * at 1000 where the end after padding is 1080 gives -80, a scroll that moves the child 80
     * pixels toward the end.
     */
    private int distance(View view, OrientationHelper helper) {
        if (snapToEnd()) {
            return helper.getDecoratedEnd(view) - helper.getEndAfterPadding();
        }
        return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when the RecyclerView gets another layout manager, because an OrientationHelper
        // measures through the one it was created with.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
