package unnamed;

import android.content.DialogInterface;

import com.mivotro.android.SettingsActivity;

/**
 * Closing the Pitch Detection dialog hands the stored settings to the detector, then runs onDone.
 */
public final class PitchDismissListener implements DialogInterface.OnDismissListener {
    public final SettingsActivity activity;
    public final Runnable onDone;

    public PitchDismissListener(SettingsActivity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PitchSettings.loadSettings(activity);
        onDone.run();
    }
}
