/*
 * Lazily works out, once, whether automatic locale storage is on by reading the "autoStoreLocales"
 * boolean from the manifest meta-data of AutoStoreLocalesService, then caches the answer in a
 * static field. It also keeps a static list of weak references to active delegates, which
 * removeActiveDelegate edits only while holding sActiveDelegatesLock. Subclasses supply the
 * window, content and lifecycle behaviour through the abstract methods.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_UNSET = -100;
    public static LocaleListCompat sRequestedAppLocales = null;
    public static LocaleListCompat sStoredAppLocales = null;
    /**
     * Null means not looked up yet; isAutoStoreLocalesEnabled sets it to true or false on its
     * first call and returns the cached value on every later call.
     */
    public static Boolean sIsAutoStoreLocalesEnabled = null;
    public static boolean sLocalesStored = false;
    public static final SynchronizedWeakDelegateList sActiveDelegates = new SynchronizedWeakDelegateList(0);
    public static final Object sActiveDelegatesLock = new Object();
    public static final Object sStoredLocalesLock = new Object();


    public static final LocaleRegistry sLocaleStorage = new LocaleRegistry(new DirectOrThreadExecutor(1));
    public static boolean isAutoStoreLocalesEnabled(Context context) {
        if (sIsAutoStoreLocalesEnabled == null) {
            try {
                int autoStorageServiceId = AutoStoreLocalesService.SERVICE_ID;
                int packageManagerFlags = PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS;

                if (Build.VERSION.SDK_INT >= 24) {
                    // On API 24 and above the flags are replaced, so GET_DISABLED_COMPONENTS
                    // applies only if ServiceFlags.getFlags() includes it.
                    packageManagerFlags = ServiceFlags.getFlags() | PackageManager.GET_META_DATA;
                }

                ServiceInfo autoStoreLocalesServiceInfo = context.getPackageManager().getServiceInfo(
                        new ComponentName(context, AutoStoreLocalesService.class),
                        packageManagerFlags);

                // A service declared without any meta-data counts as disabled.
                if (autoStoreLocalesServiceInfo.metaData != null) {
                    // Bundle.getBoolean returns false when the key is absent, so only an explicit
                    // true turns the feature on.
                    sIsAutoStoreLocalesEnabled = autoStoreLocalesServiceInfo.metaData.getBoolean(
                            "autoStoreLocales");
                } else {
                    sIsAutoStoreLocalesEnabled = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A service missing from the manifest is treated as disabled and cached, so the
                // lookup is not repeated.
                sIsAutoStoreLocalesEnabled = false;
            }
        }
        // Unboxing cannot fail here, because every path above assigns a non-null Boolean.
        return sIsAutoStoreLocalesEnabled;
    }
    public abstract boolean requestFeature(int featureId);

    public abstract void setTheme(int themeResId);

    public abstract void setTitle(CharSequence title);

    public abstract void setContentView(View v);

    public abstract void addContentView(View v, ViewGroup.LayoutParams lp);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();
    public static void removeActiveDelegate(final AppCompatDelegate toRemove) {
        synchronized (sActiveDelegatesLock) {
            SynchronizedWeakDelegateList synchronizedWeakDelegateList = sActiveDelegates;
            WeakDelegateIterator weakIterator = new WeakDelegateIterator(synchronizedWeakDelegateList);

            while (weakIterator.hasNext()) {
                AppCompatDelegate activeDelegate = (AppCompatDelegate) ((WeakReference) weakIterator.next()).get();
                // Entries whose delegate has been garbage-collected are pruned in the same pass,
                // so the list does not keep growing with dead references.
                if (activeDelegate == toRemove || activeDelegate == null) {
                    weakIterator.remove();
                }
            }
        }
    }
}
