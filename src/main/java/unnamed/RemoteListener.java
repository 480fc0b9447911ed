/*
 * Declares a binder interface that receives a RemotePayload through onMessage.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteListener extends IInterface {
   void onMessage(RemotePayload payload);
}
