/*
 * Calls invoke on the target's remote object when run, and logs a RemoteException instead of
 * letting it escape the runnable.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallRunnable implements Runnable {
    public final RemoteCallOwner target;

    public RemoteCallRunnable(RemoteCallOwner target) {
        this.target = target;
    }

    public final void run() {
        try {
            this.target.remote.invoke();
        } catch (RemoteException error) {
            Logger.error("#007 Could not call remote method.", error);
        }
    }
}
