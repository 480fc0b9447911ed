package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URI;

/**
 * Checks for a working internet connection. check resolves a host name on a background thread and
 * reports the answer on the main thread to the registered NetworkListener, which is held weakly:
 * a recreated activity registers again with listen, and unregister drops it.
 */
public class NetworkChecker {

    public interface NetworkListener {
        void onInternetChecked(boolean hasInternet);

        static void listen(NetworkListener listener) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    public static WeakReference<NetworkListener> listenerRef;

    public static void check(NetworkListener listener, final String host) {
        NetworkListener.listen(listener);
        final Context context = listener instanceof Context ? ((Context) listener).getApplicationContext() : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean online;
                try {
                    // The server setting (AppConfig.serverUrl) points the check at the servers' host.
                    String checked = URI.create(AppConfig.serverUrl("https://" + host + "/")).getHost();
                    online = (context == null || isConnected(context)) && InetAddress.getByName(checked) != null;
                } catch (Exception e) {
                    online = false;
                }
                final boolean result = online;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkListener l = listenerRef == null ? null : listenerRef.get();
                        if (l != null) {
                            listenerRef = null;
                            l.onInternetChecked(result);
                        }
                    }
                });
            }
        }).start();
    }

    public static void unregister(NetworkListener listener) {
        if (listenerRef != null && listenerRef.get() == listener) {
            listenerRef = null;
        }
    }

    /** Whether the device has an active, connected network. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
