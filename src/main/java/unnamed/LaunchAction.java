/*
 * Starts a registered activity-result request and can unregister it. Kind 0 and every other kind
 * run the same steps, differing only in the explicit return. launch2 looks up an Integer request
 * code under the string key held in the field named input. It adds that key to d before calling b,
 * and removes it again if that call throws. unregister passes the same key to f.
 */
package unnamed;

import android.content.Intent;

public final class LaunchAction extends ActivityLauncherBase
{
    public final int kind;
    public final androidx.activity.result.a launcher;
    public final String input;
    public final ActivityContract contract;

    public LaunchAction(androidx.activity.result.a launcher, String input, ActivityContract contract, int kind)
    {
        this.kind = kind;
        this.launcher = launcher;
        this.input = input;
        this.contract = contract;
    }

    /**
     * The Intent parameter shares the key field's name. The key is read from this.input first,
     * while the Intent is what gets passed on and printed in the error.
     */
    public final void launch2(Intent input)
    {
        final ActivityContract contract = this.contract;
        final String key = this.input;
        final androidx.activity.result.a activity = this.launcher;
        switch (kind)
        {
            case 0:

                Integer requestCode = (Integer) activity.b.get(key);
                // A missing code throws before d is changed, so a failed lookup leaves no stale
                // key.
                if (requestCode == null)
                {
                    throw new IllegalStateException("Attempting to launch an unregistered "
                            + "ActivityResultLauncher with contract " + contract + " and input "
                            + input + ". You must ensure the"
                            + " ActivityResultLauncher is registered before"
                            + " calling launch().");
                }

                activity.d.add(key);
                try
                {
                    activity.b(requestCode, contract, input);
                } catch (Exception e)
                {
                    // Undoing the add keeps d free of a key whose dispatch failed. The original
                    // exception is rethrown unchanged.
                    activity.d.remove(key);
                    throw e;
                }
                return;
            default:
                Integer requestCode2 = (Integer) activity.b.get(key);
                if (requestCode2 == null)
                {
                    throw new IllegalStateException("Attempting to launch an unregistered "
                            + "ActivityResultLauncher with contract " + contract + " and input "
                            + input + ". You must ensure the"
                            + " ActivityResultLauncher is registered before"
                            + " calling launch().");
                }

                activity.d.add(key);
                try
                {
                    activity.b(requestCode2, contract, input);
                } catch (Exception e)
                {
                    activity.d.remove(key);
                    throw e;
                }
        }
    }

    public final void unregister()
    {
        String key = this.input;
        androidx.activity.result.a activity = this.launcher;
        switch (kind)
        {
            case 0:
            default:
                activity.f(key);
        }
    }
}
