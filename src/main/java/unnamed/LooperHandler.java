/*
 * Handler bound to a given Looper, optionally with a Callback; it adds nothing to Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper loop) {
        super(loop);
    }

    public LooperHandler(Looper loop, Callback cb) {
        super(loop, cb);
    }
}
