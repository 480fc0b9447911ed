package unnamed;

import android.support.v7.widget.TooltipCompat;
import android.view.View;

/**
 * Stand-in for the support library's tooltip handler below API 26. The anchor is handed on to
 * TooltipCompat, which shows the tooltip on long click and hover; hide hands it a null text.
 */
public final class TooltipHandler {

    public static TooltipHandler pendingHandler;
    public static TooltipHandler activeHandler;

    public final View anchor;

    public TooltipHandler(View anchor, CharSequence text) {
        this.anchor = anchor;
        TooltipCompat.setTooltipText(anchor, text);
        activeHandler = this;
    }

    public static void setPendingHandler(TooltipHandler handler) {
        pendingHandler = handler;
    }

    public void hide() {
        TooltipCompat.setTooltipText(anchor, null);
        if (activeHandler == this) {
            activeHandler = null;
        }
    }
}
