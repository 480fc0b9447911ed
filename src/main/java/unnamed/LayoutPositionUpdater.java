/*
 * Runnable that completes a pending view swap on a DynamicPosLayout, passing the current
 * animation's from and to views and indexes to finishSwap; it does nothing when no animation is
 * pending.
 */
package unnamed;

import com.norvotix.base.ui.components.DynamicPosLayout;

public class LayoutPositionUpdater implements Runnable {
    public final DynamicPosLayout layout;

    public LayoutPositionUpdater(DynamicPosLayout layout) {
        this.layout = layout;
    }

    public void run() {
        if (DynamicPosLayout.getCurrentAnimation(this.layout) != null) {
            DynamicPosLayout.finishSwap(
                    this.layout,
                    DynamicPosLayout.getCurrentAnimation(this.layout).fromView,
                    DynamicPosLayout.getCurrentAnimation(this.layout).fromIndex,
                    DynamicPosLayout.getCurrentAnimation(this.layout).toView,
                    DynamicPosLayout.getCurrentAnimation(this.layout).toIndex);
            // Clearing the animation afterwards makes a repeated run do nothing.
            DynamicPosLayout.setCurrentAnimation(this.layout, null);
        }
    }
}
