/*
 * Binder interface declaring nothing beyond what IInterface requires.
 */
package unnamed;

import android.os.IInterface;

public interface BinderMarker extends IInterface {}
