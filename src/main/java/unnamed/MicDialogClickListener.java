/*
 * Handles two microphone settings dialogs, with the path chosen by kind. Kind 0 stores an input
 * key picked from a list. Kind 1 stores an input gain read from a seek bar. Each path saves the
 * choice, writes a log line and then runs the onDone callback.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mivotro.android.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class MicDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Object payload;
    public final Runnable onDone;
    public final int kind;

    public MicDialogClickListener(SettingsActivity act, ArrayList keys, SettingsListener1 ctx) {
        this.kind = 0;
        this.activity = act;
        this.payload = keys;
        this.onDone = ctx;
    }

    public MicDialogClickListener(SeekBar seek, SettingsActivity act, SettingsListener1 ctx) {
        this.kind = 1;
        this.activity = act;
        this.payload = seek;
        this.onDone = ctx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity2 = this.activity;
        Object obj = this.payload;
        Runnable runnable = this.onDone;

        switch (kind) {
            case 1: {
                // Maps seek bar steps to a percentage in steps of 25 starting at 25, so progress 3
                // gives 3*25+25 = 100.
                int value = ((SeekBar) obj).getProgress() * 25 + 25;
                MivoTroUtil.setMicInputGain(activity2, value);
                Logger.log(activity2, "input gain: " + value + "%");
                runnable.run();
                return;
            }
            default: {
                // which is the tapped row and indexes the keys list; an empty key is logged as
                // automatic, and mode 0 opens the preferences privately.
                activity2.getSharedPreferences("mic_settings", 0).edit().putString("mic_input_key", (String) ((List<?>) obj).get(which)).apply();
                Logger.log(activity2, "input chosen: " + (((String) ((List<?>) obj).get(which)).length() == 0 ? "automatic" : (String) ((List<?>) obj).get(which)));
                runnable.run();
                // The toast uses duration 0, the short length, and only tells the user that the
                // saved choice takes effect on the next microphone start.
                Toast.makeText(activity2, "Applies the next time the microphone starts", 0).show();
                return;
            }
        }
    }
}
