package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.mivotro.android.database.NativeLib;

/**
 * Licence state of this device. Every decision is taken by the native library: the device ID is
 * its hash of ANDROID_ID, and a key counts only when the native verifier accepts it.
 */
public final class LicenseManager {
    private static LicenseManager instance;

    public final Context context;
    public final SharedPreferences prefs;

    private LicenseManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("license_settings", Context.MODE_PRIVATE);
    }

    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the native library reports activation, or when the key saved by activateLicense
     * still passes the native check.
     */
    public boolean isActivated() {
        if (NativeLib.isActivated()) {
            return true;
        }
        String key = prefs.getString("license_key", null);
        return key != null && validateLicenseKey(key);
    }

    public String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return NativeLib.getDeviceIdHash(androidId != null ? androidId : "");
    }

    /**
     * The key is checked against the current time, in milliseconds, by the native verifier.
     */
    public boolean validateLicenseKey(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        return NativeLib.verifyLicenseKey(key, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Saves a key that validateLicenseKey accepted, so isActivated checks it again on later starts.
     */
    public void activateLicense(String key) {
        prefs.edit().putString("license_key", key).apply();
    }
}
