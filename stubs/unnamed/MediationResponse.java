package unnamed;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Stand-in for AdMob's mediation result: the ad server's response and the mediation adapter
 * that filled it. No ad service fills it.
 */
public final class MediationResponse {

    /** The parts of the ad server's response that AppUtils reads. */
    public static final class Response {
        public List<String> templateIds;
        public String templateId;
        public String html;
        public String baseUrl;
    }

    /** Stand-in for AdMob's IMediationAdapter. */
    public interface Adapter {

        IObjectWrapper getAdView() throws RemoteException;

        InstallAdMapper getInstallAdMapper() throws RemoteException;

        ContentAdMapper getContentAdMapper() throws RemoteException;
    }

    public Response response;
    public Adapter adapter;
}
