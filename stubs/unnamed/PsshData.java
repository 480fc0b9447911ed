package unnamed;

import java.util.UUID;

/** Stand-in for ExoPlayer's parsed PSSH box: DRM system id, box version and scheme data. */
public final class PsshData {

    public final UUID uuid;
    public final int version;
    public final byte[] schemeData;

    public PsshData(UUID uuid, int version, byte[] schemeData) {
        this.uuid = uuid;
        this.version = version;
        this.schemeData = schemeData;
    }
}
