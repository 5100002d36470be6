/*
 * Decides whether audio goes to a Bluetooth device by matching device type codes against a set
 * that is rebuilt on every call, with more codes added on newer API levels.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class AudioOutputChecker {

   // AudioDeviceInfo types of Bluetooth outputs; newer types are added by API level
   private static ReadOnlySet createBluetoothDeviceTypes() {
      SetBuilder builder = new SetBuilder();
      // Types 8 and 7 are copied straight into the builder's backing array after a null-element
      // check and a capacity check, then size is advanced by hand.
      Integer[] types = new Integer[]{8, 7};
      AppUtils.checkNotNullElements(2, types);
      builder.ensureCapacity(builder.size + 2);
      System.arraycopy(types, 0, builder.elements, builder.size, 2);
      builder.size += 2;
      if (MathUtil.API_LEVEL >= 31) {
         types = new Integer[]{26, 27};
         AppUtils.checkNotNullElements(2, types);
         builder.ensureCapacity(builder.size + 2);
         System.arraycopy(types, 0, builder.elements, builder.size, 2);
         builder.size += 2;
      }

      if (MathUtil.API_LEVEL >= 33) {
         builder.add(30);
      }

      return builder.build();
   }

   public static boolean isBluetoothOutput(AudioManager audioManager, AudioDeviceRef audioDeviceInfoWrapper) {
      AudioDeviceInfo[] devices;
      // A null wrapper means every device from getDevices(2) is checked; otherwise only the
      // wrapped device is.
      if (audioDeviceInfoWrapper == null) {
         devices = audioManager.getDevices(2);
      } else {
         devices = new AudioDeviceInfo[1];
         devices[0] = audioDeviceInfoWrapper.device;
      }

      ReadOnlyCollection deviceTypes = createBluetoothDeviceTypes();
      int count = devices.length;

      // Returns true on the first matching type; an empty device array yields false.
      for(int i = 0; i < count; ++i) {
         if (deviceTypes.contains(devices[i].getType())) {
            return true;
         }
      }

      return false;
   }
}
