package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AdMob's AdRequest and its builder: holds the network extras and the
 * child-directed flag that AppUtils.buildAdRequest sets. No ad service reads it.
 */
public final class AdRequestSpec {

    public static final class Config {
        /** -1 while unset, 1 when the request is tagged for child-directed treatment. */
        public int childDirectedTreatment = -1;
        public final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    }

    public final Config config;

    AdRequestSpec(Config config) {
        this.config = config;
    }

    public static final class Builder {

        public final Config config = new Config();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            config.networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequestSpec build() {
            return new AdRequestSpec(config);
        }
    }
}
