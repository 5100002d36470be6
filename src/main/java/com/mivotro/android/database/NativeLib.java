/*
 * Declares native functions implemented in the native library that the static initializer loads
 * when the class is first initialized; the class holds no Java logic.
 */
package com.mivotro.android.database;

public final class NativeLib {

    static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError and the first use of
        // the class fails.
        System.loadLibrary("Mewtwo");
    }

    public static native String setCustomMode(String key, boolean enable);
    public static native boolean verifyLicenseKey(String key, String time);
    public static native boolean verifyDiagnosticPassword(String password);
    public static native boolean isActivated();
    public static native boolean isCustomMode();
    public static native boolean restoreCustom(String key);
    public static native int validateIdx(String key);
    public static native String getDeviceIdHash(String fid);
    public static native byte[] processMidiData(byte[] data, boolean strict);
    public static native void approveUpdate(String path);
}
