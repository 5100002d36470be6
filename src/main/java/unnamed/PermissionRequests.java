/*
 * Requests runtime permissions through ActivityCompat after dropping the notification permission
 * on devices below API 33, and rejects null or empty entries.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PermissionRequests extends ActivityCompat {
   public static final int DEFAULT_FLAGS;

   public static void requestPermissionsSkippingNotifications(Activity activity, String[] permissions, int requestCode) {
      HashSet<Integer> indicesToRemove = new HashSet<>();
      int index = 0;
      for (int i = 0; i < permissions.length; ++i) {
         if (TextUtils.isEmpty(permissions[i])) {
            // Thrown before anything is requested, naming the whole array.
            throw new IllegalArgumentException("Permission request for permissions "
                  + Arrays.toString(permissions) + " must not contain null or empty values");
         }

         // the notification permission only exists from API 33 on
         if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
            indicesToRemove.add(i);
         }
      }

      int removeCount = indicesToRemove.size();
      // When nothing is removed, the caller's array is passed on unchanged.
      String[] remaining = removeCount > 0 ? new String[permissions.length - removeCount] : permissions;

      if (removeCount > 0) {
         // If every entry was the notification permission, no request is made at all.
         if (removeCount == permissions.length) {
            return;
         }

         int next = 0;
         // Example on API 30: [CAMERA, POST_NOTIFICATIONS, RECORD_AUDIO] marks index 1, so the new
         // array of length 2 holds CAMERA and RECORD_AUDIO in their original order.
         for (; index < permissions.length; ++index) {
            if (!indicesToRemove.contains(index)) {
               remaining[next] = permissions[index];
               ++next;
            }
         }
      }

      ActivityCompat.requestPermissions(activity, remaining, requestCode);
   }

   static {
      DEFAULT_FLAGS = 0;
   }
}
