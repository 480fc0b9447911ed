/*
 * Keeps one uniformly chosen sample of all strings added during a period. The chosen value, the
 * count seen and the period start are stored in shared preferences under keys prefixed by the
 * name. A period starts on the first add when no start time is stored, and startPeriod resets the
 * count and the value.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.UUID;

public final class ReservoirSampler {
    public final String name;
    public final long interval;
    public final SamplingStore store;

    public ReservoirSampler(SamplingStore store, String str, long j, Ata ata) {
        this.store = store;
        AppUtils.checkNotEmptyString(str);
        AppUtils.checkArgumentFlag(j > 0L);
        this.name = str;
        this.interval = j;
    }

    public final void startPeriod() {
        long now = ((TimeSource) this.store.service.clock).currentTime();
        SharedPreferences.Editor edit = this.store.preferences.edit();
        edit.remove(getCountKey());
        edit.remove(getValueKey());
        edit.putLong(String.valueOf(this.name).concat(":start"), now);
        edit.commit();
    }

    public final long getStartTime() {
        return this.store.preferences.getLong(String.valueOf(this.name).concat(":start"), 0L);
    }

    public final String getCountKey() {
        return String.valueOf(this.name).concat(":count");
    }

    public final String getValueKey() {
        return String.valueOf(this.name).concat(":value");
    }

    public final void add(String str) {
        // A stored start of 0 means no period has begun yet.
        if (getStartTime() == 0L) {
            startPeriod();
        }
        if (str == null) {
            str = "";
        }
        synchronized (this) {
            long j = this.store.preferences.getLong(getCountKey(), 0L);
            // The first value of a period is always kept.
            if (j <= 0L) {
                SharedPreferences.Editor edit = this.store.preferences.edit();
                edit.putString(getValueKey(), str);
                edit.putLong(getCountKey(), 1L);
                edit.apply();
                return;
            }
            // j becomes the count including the new value, and the mask gives a random
            // non-negative 63-bit number. With 3 values already seen, j is 4 and the new value
            // replaces the sample when that number is below Long.MAX_VALUE / 4, about one chance
            // in four.
            j++;
            // Reservoir sampling: keep the new value with probability 1 / count.
            boolean replace = (UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE) < Long.MAX_VALUE / j;
            SharedPreferences.Editor edit2 = this.store.preferences.edit();
            if (replace) {
                edit2.putString(getValueKey(), str);
            }
            edit2.putLong(getCountKey(), j);
            edit2.apply();
        }
    }
}
