package unnamed;

import android.content.Context;

/** Hands a context to the tasks that work for its implementer. */
public interface ContextProvider {
    Context getContext();
}
