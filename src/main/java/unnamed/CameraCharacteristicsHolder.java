/*
 * Wraps one camera's CameraCharacteristics and reads single values from it; get passes the key
 * straight to the wrapped characteristics and returns its result.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/** Reads values of one camera's characteristics. */
public final class CameraCharacteristicsHolder {
    public final CameraCharacteristics characteristics;

    public CameraCharacteristicsHolder(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public final <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
