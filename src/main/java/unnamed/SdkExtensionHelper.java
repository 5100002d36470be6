/*
 * Singleton that returns SdkExtensions.getExtensionVersion for the requested extension.
 */
package unnamed;

import android.os.ext.SdkExtensions;

public final class SdkExtensionHelper {
   public static final SdkExtensionHelper INSTANCE = new SdkExtensionHelper();

   public final int getVersion(int extension) {
      return SdkExtensions.getExtensionVersion(extension);
   }
}
