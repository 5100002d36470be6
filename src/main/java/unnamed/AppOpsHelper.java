/*
 * Static pass-throughs to Context.getSystemService by class and to AppOpsManager's proxy-op noting
 * and permission-to-op lookup, adding no logic of their own.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsHelper {

   public static <T> T getSystemServiceOf(Context context, Class<T> type) {
      return context.getSystemService(type);
   }

   public static int noteProxyOp(AppOpsManager appOpsManager, String op, String proxiedPackageName) {
      return appOpsManager.noteProxyOp(op, proxiedPackageName);
   }

   /**
    * Same call as noteProxyOp, but the platform reports a denied op as a returned mode instead of
    * throwing.
    */
   public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String proxiedPackageName) {
      return appOpsManager.noteProxyOpNoThrow(op, proxiedPackageName);
   }

   public static String permissionToOp(String permission) {
      return AppOpsManager.permissionToOp(permission);
   }
}
