/*
 * Fills a string-keyed map once, at construction, with fields of the given DeviceInfo plus the
 * Build model, manufacturer and product, and also keeps the source in a field.
 */
package unnamed;

import android.os.Build;

import java.util.HashMap;

public class DeviceInfoMap extends HashMap<String, Object> {
    public final DeviceInfo source;

    public DeviceInfoMap(DeviceInfo source) {
        super();
        this.source = source;
        this.put("arch", source.arch);
        this.put("build_model", Build.MODEL);
        this.put("available_processors", source.availableProcessors);
        this.put("total_ram", source.totalRam);
        this.put("disk_space", source.diskSpace);
        this.put("is_emulator", source.isEmulator);
        this.put("ids", source.ids);
        this.put("state", source.state);
        this.put("build_manufacturer", Build.MANUFACTURER);
        this.put("build_product", Build.PRODUCT);
    }
}
