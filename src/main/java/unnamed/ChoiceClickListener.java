package unnamed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.SettingsActivity;

/**
 * A choice row of the Pitch Detection dialog: a click lists the labels with the stored one
 * checked, and the pick is stored in score_settings under key (a boolean for
 * pitch_strict_octave), handed to the detector and shown on the rows.
 */
public final class ChoiceClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final String title;
    public final String[] labels;
    public final String key;

    public ChoiceClickListener(SettingsActivity activity, String title, String[] labels, String key) {
        this.activity = activity;
        this.title = title;
        this.labels = labels;
        this.key = key;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setTitle(title);
        builder.setSingleChoiceItems(labels, SettingsViews.getChoiceIndex(activity, key), this);
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (key.equals("pitch_strict_octave")) {
            activity.getSharedPreferences("score_settings", 0).edit().putBoolean(key, which == 1).apply();
        } else {
            activity.getSharedPreferences("score_settings", 0).edit().putInt(key, which).apply();
        }
        dialog.dismiss();
        PitchSettings.loadSettings(activity);
        for (Object binding : SettingsViews.choiceBindings) {
            ((Runnable) binding).run();
        }
    }
}
