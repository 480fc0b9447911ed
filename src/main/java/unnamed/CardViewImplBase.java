/*
 * Card delegate that passes the corner-overlap setting and the content padding through to the
 * CardView it was built with.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;

public class CardViewImplBase implements CardDelegate {
    public final CardView cardView;
    public Drawable background;

    public CardViewImplBase(CardView cardView) {
        this.cardView = cardView;
    }

    public boolean getPreventCornerOverlap() {
        return this.cardView.getPreventCornerOverlap();
    }

    /**
     * Stores the four values in h. Then each value is added to the matching edge of g and the sums
     * go to CardView.a; for example, g.left 4 and left 8 give 12.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        CardView mCardView = this.cardView;
        mCardView.h.set(left, top, right, bottom);
        Rect frame = mCardView.g;
        CardView.a(
                mCardView,
                frame.left + left,
                frame.top + top,
                frame.right + right,
                frame.bottom + bottom);
    }
}
