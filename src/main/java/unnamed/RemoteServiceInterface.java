/*
 * Binder interface for a remote service that declares nothing beyond IInterface.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteServiceInterface extends IInterface {
}
