/*
 * Measures RecyclerView children along one axis; createHelper returns the horizontal subclass for
 * orientation 0 and the vertical one for 1. Subclasses supply every measurement and child offset.
 * The base keeps only the layout manager, a scratch Rect and lastTotalSpace, which
 * getTotalSpaceChange compares against the current total space.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OrientationHelper {

    /**
     * Integer.MIN_VALUE means no total space has been recorded yet.
     */
    public int lastTotalSpace;
    public final RecyclerView.LayoutManager layoutManager;
    public final Rect tmpRect;

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementEnd(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getEndAfterPadding();

    public abstract int getEndMargin();

    public abstract int getMarginEnd(View view);

    public abstract int getMarginStart(View view);

    public abstract int getMeasurementEnd();

    public abstract int getMode();

    public abstract int getStartAfterPadding();

    public abstract int getStartMargin();

    public abstract int getTotalSpace();

    public abstract void offsetChildren(int i);

    public OrientationHelper(RecyclerView.LayoutManager layoutManager, HorizontalHelper marker) {
        this.lastTotalSpace = Integer.MIN_VALUE;
        this.tmpRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public int getTotalSpaceChange() {
        // With nothing recorded the change is 0; otherwise, for example, lastTotalSpace 500 and a
        // current total space of 620 give 120.
        return Integer.MIN_VALUE == this.lastTotalSpace ? 0 : getTotalSpace() - this.lastTotalSpace;
    }

    public static OrientationHelper createHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        switch (orientation) {
            case 0:
                return new HorizontalHelper(layoutManager);
            case 1:
                return new VerticalHelper(layoutManager);
            default:
                // Any orientation other than 0 or 1 throws IllegalArgumentException.
                throw new IllegalArgumentException("invalid orientation");
        }
    }
}
