/*
 * Decides whether audio can reach a device whose type is in a fixed set of type codes. It checks
 * either the one given device or every device the AudioManager lists for flag 2.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class AudioDeviceSupport {
	
	/**
	 * The set is rebuilt on each call: codes 8 and 7 always, 26 and 27 from SDK 31, and 30 from
	 * SDK 33, so an SDK 33 device yields five codes.
	 */
	private static SetSource buildPreferredTypes()
	{
		ImmutableListBuilder setBuilder1 = new ImmutableListBuilder();
		Integer[] integerArr = new Integer[]{8, 7};
		DeviceUtil.checkElementsNotNull(2, integerArr);
		// Appends by hand, so size must grow only after the copy; otherwise the next append would
		// land on the wrong slots.
		setBuilder1.ensureCapacity(setBuilder1.size + 2);
		System.arraycopy(integerArr, 0, setBuilder1.contents, setBuilder1.size, 2);
		setBuilder1.size += 2;
		if ((MediaUtil.SDK_INT >= 31))
		{
			Integer[] integerArr2 = new Integer[]{26, 27};
			DeviceUtil.checkElementsNotNull(2, integerArr2);
			setBuilder1.ensureCapacity(setBuilder1.size + 2);
			System.arraycopy(integerArr2, 0, setBuilder1.contents, setBuilder1.size, 2);
			setBuilder1.size += 2;
		}
		if((MediaUtil.SDK_INT >= 33))
		{
			setBuilder1.addElement(30);
		}
		return setBuilder1.build();
	}
	
	public static boolean hasPreferredDevice(AudioManager audioManager, AudioDeviceWrapper audioDeviceInfo)
	{
		AudioDeviceInfo[] audioDeviceInfoArr;
		if (audioDeviceInfo == null)
		{
			audioDeviceInfoArr = audioManager.getDevices(2);
		}
		else
		{
			audioDeviceInfoArr = new AudioDeviceInfo[]{audioDeviceInfo.device};
		}
		ReadOnlyCollection setBuf = buildPreferredTypes();
		// Stops at the first device whose type is in the set; an empty device array returns false.
		for (AudioDeviceInfo audioDeviceInfo2 : audioDeviceInfoArr)
		{
			if (setBuf.contains(audioDeviceInfo2.getType()))
			{
				return true;
			}
		}
		return false;
	}

}
