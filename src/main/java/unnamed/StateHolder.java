/*
 * Holder exposing a value, a state code and a wrapped exception, targeted at API 16.
 */
package unnamed;

import android.annotation.TargetApi;

@TargetApi(16)
public interface StateHolder<T extends StateBase> {
    T getValue();

    StateHolder.StateException getException();

    int getState();

    public static class StateException extends Exception {
        public StateException(Throwable cause) {
            super(cause);
        }
    }
}
