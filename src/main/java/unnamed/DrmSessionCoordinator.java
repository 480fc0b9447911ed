package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the open DRM sessions and coordinates their provisioning.
 */
@TargetApi(18)
public class DrmSessionCoordinator<T extends StateBase> implements DrmSessionProvider<T>, MediaDrmSession.ProvisioningCallback<T> {


    /**
     * Thrown when the media does not support the given uuid.
     */
    public static final class UnsupportedUuidException extends Exception {

        public UnsupportedUuidException(UUID uuid, DrmPlugin plugin) {
            super(StringUtils.concat("Media does not support uuid: ", uuid));
        }
    }

    public UUID uuid;
    public boolean multiSession;
    public List<MediaDrmSession<T>> sessions;
    public byte[] initData;
    public List<MediaDrmSession<T>> provisioningSessions;

    public Looper playbackLooper;

    public volatile DrmSessionCoordinator<T>.DrmEventHandler handler;
    public int openCount;
    public int sessionMode;
    public HashMap<String, String> requestProperties;


    @Override
    public void releaseSession(StateHolder<T> session) {

        // ObjectParser sessions are not counted here, so releasing one changes nothing.
        if (session instanceof ObjectParser) {
            return;
        }

        MediaDrmSession drmSession = (MediaDrmSession) session;

        boolean lastClosedSession = true;
        // Reference counted: only the last release tears the session down.
        if (--drmSession.referenceCount == 0) {
            // This was the last open session.
            drmSession.state = 0;
            // Pending messages are removed before the handler is cleared, so none run on a
            // released session.
            drmSession.eventHandler.removeCallbacksAndMessages(null);
            drmSession.responseHandler.removeCallbacksAndMessages(null);
            drmSession.responseHandler = null;
            drmSession.requestThread.quit();
            drmSession.requestThread = null;
            drmSession.mediaCrypto = null;
            drmSession.lastException = null;
            drmSession.currentKeyRequest = null;
            drmSession.currentProvisionRequest = null;
            if (drmSession.sessionId != null) {
                throw null;
            }
        } else {
            lastClosedSession = false;
        }

        if (lastClosedSession) {
            // A fully closed session leaves both the open list and the provisioning queue.
            sessions.remove(drmSession);
            // When the head of the queue closes while others wait, the next one starts
            // provisioning.
            if (provisioningSessions.size() > 1 && provisioningSessions.get(0) == drmSession) {
                provisioningSessions.get(1).provision();
                throw null;
            }
            provisioningSessions.remove(drmSession);

        }

    }

    public void addSession(MediaDrmSession<T> drmSession) {
        provisioningSessions.add(drmSession);
        // Only the head of the queue provisions. Later sessions wait behind it.
        if (provisioningSessions.size() == 1) {
            drmSession.provision();
            throw null;
        }

    }

    public void provisioningFailed(Exception e) {
        Iterator<MediaDrmSession<T>> iterator = provisioningSessions.iterator();
        while (iterator.hasNext()) {
            iterator.next().onError(e);
        }
        provisioningSessions.clear();
    }


    /**
     * Selects the entry of {@code data} to use for {@code uuid}.
     * <p>
     * An entry matches if it matches {@code uuid}, or if {@code uuid} is the ClearKey scheme and the
     * entry matches the common scheme, and it has data or {@code allowMissingData} is set.
     * For Widevine, a matching entry whose PSSH version is 0 (before API 23) or 1 (API 23 and later)
     * is preferred; otherwise the first matching entry is returned.
     *
     * @param data The protection data.
     * @param uuid The {@link UUID} of the content protection scheme.
     * @param allowMissingData Whether an entry can be selected if it doesn't contain data.
     * @return The selected entry, or null if no entry matches.
     */
    public static ProtectionData.Entry selectSchemeData(
            ProtectionData data, UUID uuid, boolean allowMissingData) {
        List<ProtectionData.Entry> matchingSchemeDatas = new ArrayList<>(data.entryCount);
        for (int i = 0; i < data.entryCount; i++) {
            ProtectionData.Entry schemeData = data.entries[i];
            // A ClearKey request also accepts entries for the common scheme.
            boolean uuidMatches = schemeData.matches(uuid)
                    || (DrmSchemes.CLEARKEY_UUID.equals(uuid) && schemeData.matches(DrmSchemes.COMMON_UUID));
            // Entries without data count only when allowMissingData is set.
            if (uuidMatches && (schemeData.data != null || allowMissingData)) {
                matchingSchemeDatas.add(schemeData);
            }
        }
        if (matchingSchemeDatas.isEmpty()) {
            return null;
        }
        if (DrmSchemes.WIDEVINE_UUID.equals(uuid)) {
            for (int i = 0; i < matchingSchemeDatas.size(); ++i) {
                ProtectionData.Entry schemeData = matchingSchemeDatas.get(i);
                // Stays -1 when there is no data or the box cannot be parsed, so such entries are
                // never preferred.
                int psshVersion = -1;
                if (schemeData.data != null) {
                    PsshInfo parsedPsshData = AppUtils.parsePsshBox(schemeData.data);
                    if (parsedPsshData != null) {
                        psshVersion = parsedPsshData.version;
                    }
                }
                if (DeviceInfo.SDK_INT < 23 && psshVersion == 0) {
                    return schemeData;
                } else if (DeviceInfo.SDK_INT >= 23 && psshVersion == 1) {
                    return schemeData;
                }
            }
        }
        // Without a preferred Widevine entry, the first match in data order is used.
        return matchingSchemeDatas.get(0);
    }

    public final void addListener(Handler eventHandler, DrmEventListener eventListener) {
        throw null;
    }

    @SuppressLint("HandlerLeak")
    class DrmEventHandler extends Handler {

        public DrmEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message carries the session id, matched by content with Arrays.equals.
            byte[] sessionId = (byte[]) msg.obj;
            for (MediaDrmSession<T> session : sessions) {
                if (!Arrays.equals(session.sessionId, sessionId)) {
                    continue;
                }
                int what = msg.what;
                // Messages for sessions that are not open are ignored. The loop stops at the first
                // session with a matching id.
                if (session.isOpen()) {
                    switch (what) {
                        case 1:
                            session.state = 3;
                            ((DrmSessionCoordinator) session.provisioningCallback).addSession(session);
                            break;
                        case 2:
                            session.requestKeys(false);
                            break;
                        case 3:
                            // Only a session in state 4 is moved back to state 3 and given a
                            // KeyExpiredException.
                            if (session.state == 4) {
                                session.state = 3;
                                session.onError(new KeyExpiredException());
                                throw null;
                            }
                            break;
                        default:
                    }
                }
                break;
            }
        }
    }
}
