/*
 * Runnable that reports a focus change to the controller's focus listener, and does nothing if
 * that weak reference is unset or its target has already been collected.
 */
package unnamed;

public class FocusNotifyTask implements Runnable {

    public final ActivityController igniteReason;
    public final boolean isFocused;

    public FocusNotifyTask(ActivityController controller, boolean focused) {
        this.igniteReason = controller;
        this.isFocused = focused;
    }

    @Override
    public void run() {
        if (this.igniteReason.focusListener != null && this.igniteReason.focusListener.get() != null) {
            this.igniteReason.focusListener.get().onFocusChanged(this.isFocused);
        }
    }
}
