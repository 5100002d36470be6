/*
 * Applies one choice from the scoring and microphone dialogs, then calls onDone. Microphone
 * choices are written to mic_settings. A pitch-detection reset clears score_settings keys and
 * reloads PitchSettings. Rule changes go through MivoTroUtil's load, sync and save calls. Kind 4
 * changes nothing itself and only opens a follow-up dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivotro.android.SettingsActivity;

import java.util.List;

/**
 * Buttons and lists of the scoring and microphone dialogs; kind picks the action, then onDone
 * runs. 0: Mic Capture Engine pick. 1: Mic Audio Source pick. 3: Pitch Detection defaults.
 * 4: More, which offers the built-in rules. 5: Sync now (scoring rules file). 6: back to the
 * built-in rules.
 */
public final class ScoringRulesListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final Runnable onDone;
    public final int kind;

    public ScoringRulesListener(SettingsActivity activity, Runnable onDone, int kind) {
        this.activity = activity;
        this.onDone = onDone;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity act = this.activity;
        switch (kind) {
            case 0:
                // The tapped row's position is stored unchanged as the mode, and the log names it
                // by that same position in CAPTURE_ENGINE_NAMES.
                act.getSharedPreferences("mic_settings", 0).edit().putInt("mic_capture_mode", which).apply();
                Logger.log(act, "capture engine: " + MicOptions.CAPTURE_ENGINE_NAMES[which]);
                Toast.makeText(act, "Applies the next time the microphone starts", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Unlike kind 0, the row position is mapped through AUDIO_SOURCE_CODES, so the
                // stored value is a source code rather than a row index.
                act.getSharedPreferences("mic_settings", 0).edit().putInt("mic_audio_source", MicOptions.AUDIO_SOURCE_CODES[which]).apply();
                Logger.log(act, "audio source: " + MivoTroUtil.audioSourceName(MicOptions.AUDIO_SOURCE_CODES[which]));
                break;
            case 3: {
                // Removing the keys brings back every default the getters fall back to.
                SharedPreferences.Editor editor = act.getSharedPreferences("score_settings", 0).edit();
                for (String key : PitchSettings.prefKeys) {
                    editor.remove(key);
                }
                editor.apply();
                // Reloads so that the values held in memory drop the removed keys before onDone
                // runs.
                PitchSettings.loadSettings(act);
                break;
            }
            case 4: {
                AlertDialog.Builder builder = Utils.createTitledBuilder(act, "Built-in Scoring Rules");
                builder.setMessage(MivoTroUtil.loadRules(act).applied
                        ? "Stop using your custom rules and go back to the built-in rules? Your files in the scoring folder are kept; Sync now loads them again."
                        : "The built-in rules are in use. Export writes them to the scoring folder so you can edit them.");
                // loadRules is read a second time here; applied being true means custom rules are
                // active, so only then is there something to switch back from.
                if (MivoTroUtil.loadRules(act).applied) {
                    builder.setPositiveButton("Use built-in rules", new ScoringRulesListener(act, onDone, 6));
                    builder.setNegativeButton("Cancel", null);
                } else {
                    builder.setPositiveButton("OK", null);
                }
                builder.show();
                // Returns early, so onDone is skipped here; it runs later only through the kind 6
                // listener when the user confirms, and not at all on Cancel or OK.
                return;
            }
            case 5: {
                NoteCatalog result = MivoTroUtil.syncRulesFile(act, true);
                // extra holds the error list; it is only read in the last branch, where value is
                // shown as the name that failed.
                List errors = (List) result.extra;
                if (result.applied) {
                    Toast.makeText(act, "Applied " + result.value + ": "
                            + ((List) MivoTroUtil.loadRules(act).value).size() + " difficulties", Toast.LENGTH_LONG).show();
                } else if (result.value == null) {
                    Toast.makeText(act, "No scoring_rules.json or scoring_rules.csv in " + MivoTroUtil.getScoringFolder(act)
                            + ". Press Export first.", Toast.LENGTH_LONG).show();
                } else {
                    StringBuilder message = new StringBuilder();
                    for (Object error : errors) {
                        message.append("- ").append(error).append('\n');
                    }
                    AlertDialog.Builder builder = Utils.createTitledBuilder(act, result.value + " was not applied");
                    builder.setMessage(message.toString());
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                break;
            }
            // Kind 6, from the confirm button built by kind 4, ends here, as would any other kind
            // not listed above.
            default: {
                // Not applied: saveRules drops the stored copy and caches the defaults.
                MivoTroUtil.saveRules(act, MivoTroUtil.defaultRules());
                Toast.makeText(act, "The built-in scoring rules are in use", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        onDone.run();
    }
}
