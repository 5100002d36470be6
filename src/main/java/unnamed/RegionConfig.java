/*
 * Builds a fixed set of region-dependent limits from the device's country when constructed. The
 * country comes from the mobile network and falls back to the default locale. Its normalized code
 * selects one index per table in RegionTables, and those entries fill the limits map alongside a
 * fixed timeout, policy and enabled flag.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class RegionConfig {

    public final Context appContext;

    public final HashMap limits;

    public final int timeoutMs;

    public final RetryPolicy policy;

    public final boolean enabled;

    public RegionConfig(Context context) {
        // A null context is accepted: appContext stays null and the country comes from the locale.
        this.appContext = context == null ? null : context.getApplicationContext();

        String countryCode;
        TelephonyManager tm;
        String networkCountryIso;
        // "phone" is the telephony service. A missing service or an empty network country, for
        // example with no mobile network, falls back to the locale below.
        if (context != null && (tm = (TelephonyManager) context.getSystemService("phone")) != null
                && !TextUtils.isEmpty(networkCountryIso = tm.getNetworkCountryIso())) {
            countryCode = Assertions.normalizeCountryCode(networkCountryIso);
        } else {
            String c = Locale.getDefault().getCountry();
            countryCode = Assertions.normalizeCountryCode(c);
        }
        // Must return at least six indices, one for each table read below.
        int[] regionIndices = RegionTables.regionIndices(countryCode);

        HashMap hashMap = new HashMap(8);
        // Key 0 is 1000000 for every region, and keys 1, 6 and 8 are never set.
        hashMap.put(0, 1000000L);

        DefaultSettings defaultSettings = RegionTables.firstTable;
        hashMap.put(2, defaultSettings.get(regionIndices[0]));
        hashMap.put(3, RegionTables.secondTable.get(regionIndices[1]));
        hashMap.put(4, RegionTables.thirdTable.get(regionIndices[2]));
        hashMap.put(5, RegionTables.fourthTable.get(regionIndices[3]));
        hashMap.put(10, RegionTables.fifthTable.get(regionIndices[4]));
        hashMap.put(9, RegionTables.sixthTable.get(regionIndices[5]));
        // Key 7 reads the same first-table entry as key 2, so the two always match.
        hashMap.put(7, defaultSettings.get(regionIndices[0]));
        this.limits = hashMap;
        this.timeoutMs = 2000;
        this.policy = Allocator.DEFAULT;
        this.enabled = true;
    }
}
