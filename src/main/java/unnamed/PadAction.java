package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves a soundboard pad from its dialogs. With files: the picked file of the assets folder
 * becomes the pad's sound. With editText: Save stores the label (AppUtils keeps 20 characters).
 */
public final class PadAction implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final ArrayList files;
    public final int padIndex;
    public final EditText editText;

    public PadAction(SettingsActivity activity, ArrayList files, int padIndex) {
        this.activity = activity;
        this.files = files;
        this.padIndex = padIndex;
        this.editText = null;
    }

    public PadAction(SettingsActivity activity, int padIndex, EditText editText) {
        this.activity = activity;
        this.files = null;
        this.padIndex = padIndex;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (editText != null) {
            AppUtils.setPadLabel(padIndex, activity, editText.getText().toString());
        } else {
            File file = (File) files.get(which);
            AppUtils.savePadSound(activity, padIndex, file, file.getName());
        }
        activity.refreshSettings();
    }
}
